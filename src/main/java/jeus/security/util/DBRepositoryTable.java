/*
 * Builds the SQL text for one database table from column metadata that a subclass supplies, so
 * callers can fetch ready-made create, insert, select, update, delete, drop and check statements.
 * A subclass fills table, columns, columnsType, otherColumnsType, whereColumns and
 * primaryKeyColumns, then calls initSQLBuilder with a vendor name. That call picks the column
 * types, runs every make method against one shared SQLBuilder, and finally calls initQuery. The
 * getters only return what those steps stored, so they return null until initSQLBuilder has run.
 */
package jeus.security.util;

import java.util.ArrayList;
import java.util.List;

public abstract class DBRepositoryTable {
	protected SQLBuilder builder;
	protected String createquery;
	protected String insertquery;
	protected String selectquery;
	protected String dropquery;
	protected String updatequery;
	protected String deletequery;
	protected String checkquery;
	/**
	 * Returned as the same instance by getInitQuery, so anything added to it later is visible to
	 * callers.
	 */
	protected List<String> list = new ArrayList<String>();
	protected String table;
	protected String[] columns;
	protected String[] columnsType;
	/**
	 * Replaces columnsType for any vendor other than the exact, case-sensitive string oracle, and
	 * must line up index by index with columns.
	 */
	protected String[] otherColumnsType;
	protected String[] whereColumns;
	protected String[] primaryKeyColumns;

	protected String columnType_varchar2 = "varchar2";
	protected String columnType_varchar = "varchar";

	abstract protected void initQuery();

	protected String getColumnType() {
		return null;
	}

	protected void initSQLBuilder(String vendor) {

		try {
			this.builder = SQLBuilder.createSQLBuilder(vendor);
		} catch (SQLGeneratorException e) {
			e.printStackTrace();
		}

		// Runs before the make methods so that makeCreateQuery declares columns with the vendor's
		// types; the comparison is case-sensitive, so Oracle would take otherColumnsType.
		if (!vendor.equals("oracle"))
			this.columnsType = otherColumnsType;

		// Every make method reuses the one builder, starting with an init call and reading the
		// finished statement with getSQL, so they run one after another.
		makeCreateQuery();
		makeInsertQuery();
		makeSelectQuery();
		makeDropQuery();
		makeUpDateQuery();
		makeDeleteQuery();

		// Called after all statements are built, so a subclass implementation can read them.
		this.initQuery();

	}

	protected void makeCreateQuery() {
		builder.initCreateTableSQL();
		builder.setTableName(table);
		builder.beginColumnDeclaration();
		// Example: columns {domain, name} with primaryKeyColumns {domain} declares domain with a
		// not-null constraint and name without; columnsType needs at least as many entries as
		// columns.
		for (int i = 0; i < columns.length; i++) {
			builder.addColumnDeclaration(columns[i], columnsType[i]);
			for (String primaryKeyColumn : primaryKeyColumns) {
				if (columns[i].equals(primaryKeyColumn))
					builder.addNotNullConstraint();
			}

		}
		// The primary key constraint is added before finishColumnDeclaration, so it sits inside
		// the column list.
		builder.beginPrimaryKeyConstraint();
		for (String primaryKeyColumn : primaryKeyColumns) {
			builder.addColumnName(primaryKeyColumn);
		}
		builder.finishPrimaryKeyConstraint();
		builder.finishColumnDeclaration();
		this.createquery = builder.getSQL();
	}

	private void typeReplace(String vendor) {
		if (!vendor.equalsIgnoreCase("oracle")) {
			String[] newColumnsType = new String[this.columnsType.length];
			for (int i = 0; i < this.columnsType.length; i++) {
				String colums = this.columnsType[i];
				colums.replaceAll(columnType_varchar2, columnType_varchar);
				newColumnsType[i] = colums;
			}
			this.columnsType = newColumnsType;
		}
	}

	protected void makeInsertQuery() {
		builder.initInsertSQL();
		builder.setTableName(table);
		builder.beginColumnName();
		builder.addColumnName(columns);
		builder.finishColumnName();
		builder.beginValues();
		// One placeholder per column, bound in the same order as columns.
		builder.addValueList(columns.length, "? ");
		builder.finishValues();
		this.insertquery = builder.getSQL();
	}

	protected void makeSelectQuery() {
		builder.initSelectSQL();
		builder.addColumnName(columns);
		builder.beginFromClause();
		builder.setTableName(table);
		builder.finishFromClause();
		builder.beginWhereClause();
		// The select, update and delete statements share the same where columns, each bound
		// through a placeholder.
		builder.addWhereQuestion(whereColumns);
		builder.finishWhereClause();
		this.selectquery = builder.getSQL();
	}

	protected void makeDropQuery() {
		builder.initDeleteTableSQL();
		builder.setTableName(table);
		// Appends cascade constraints after the table name for every vendor.
		builder.addString("cascade constraints");
		this.dropquery = builder.getSQL();
	}

	protected void makeUpDateQuery() {
		builder.initUpdateSQL();
		builder.setTableName(table);
		builder.beginSetClause();
		// Starts at index 1, so the first column never appears in the SET clause; with columns
		// {domain, name, value} only name and value are set, and their placeholders come before
		// the where placeholders when binding.
		for (int i = 1; i < columns.length; i++)
			builder.addSetColumn(columns[i]);
		builder.finishSetClause();
		builder.beginWhereClause();
		builder.addWhereQuestion(whereColumns);
		builder.finishWhereClause();
		this.updatequery = builder.getSQL();
	}

	protected void makeDeleteQuery() {
		builder.initDeleteSQL();
		builder.setTableName(table);
		builder.beginWhereClause();
		builder.addWhereQuestion(whereColumns);
		builder.finishWhereClause();
		this.deletequery = builder.getSQL();
	}

	public String getCreateQuery() {
		return this.createquery;
	}

	public String getInsertQuery() {
		return this.insertquery;
	}

	public String getSelectQuery() {
		return this.selectquery;
	}

	public String getDropQuery() {
		return this.dropquery;
	}

	public String getUpdateQuery() {
		return this.updatequery;
	}

	public String getDeleteQuery() {
		return this.deletequery;
	}

	public List<String> getInitQuery() {
		return this.list;
	}

	/**
	 * Rebuilt on every call and bound by a single domain placeholder; it does not use the builder,
	 * so it works before initSQLBuilder, though table must already be set.
	 */
	public String getCheckquery() {
		checkquery = "select * from " + table
				+ " where domain = ?";
		return checkquery;
	}

}
