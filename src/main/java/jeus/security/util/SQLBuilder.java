/*
 * Builds SQL text in one reused buffer. An init method clears the buffer and writes the statement
 * keyword. The begin methods open a clause and choose the separator. The add methods append items,
 * putting the separator between them. The finish methods close brackets where the clause has any.
 * Calls must come in SQL order, because everything is appended and nothing is checked.
 */
package jeus.security.util;

import java.util.Arrays;
import java.util.List;

/**
 * Builds one SQL statement at a time, step by step: an init call starts a statement, the other
 * calls add its parts in order, and getSQL returns it.
 */
public class SQLBuilder {
	/**
	 * The vendor is matched case-insensitively, but the builder writes the same text for every
	 * vendor listed.
	 */
	private static final List<String> VENDORS = Arrays.asList("oracle", "postgresql", "h2");

	private final StringBuilder sql = new StringBuilder();
	private String separator;
	/**
	 * True until the first item of the current list is written, so the separator goes only between
	 * items.
	 */
	private boolean firstItem;

	public static SQLBuilder createSQLBuilder(String vendor) throws SQLGeneratorException {
		if (vendor == null || !VENDORS.contains(vendor.toLowerCase()))
			throw new SQLGeneratorException("Unknown database vendor: " + vendor);
		return new SQLBuilder();
	}

	private void init(String keyword) {
		// Clearing here lets one builder produce several statements, each starting fresh.
		sql.setLength(0);
		sql.append(keyword);
		beginList(", ");
	}

	private void beginList(String listSeparator) {
		separator = listSeparator;
		firstItem = true;
	}

	private void addItem(String item) {
		if (!firstItem)
			sql.append(separator);
		sql.append(item);
		firstItem = false;
	}

	public void initCreateTableSQL() {
		init("create table ");
	}

	public void initInsertSQL() {
		init("insert into ");
	}

	public void initSelectSQL() {
		init("select ");
	}

	public void initDeleteTableSQL() {
		init("drop table ");
	}

	public void initUpdateSQL() {
		init("update ");
	}

	public void initDeleteSQL() {
		init("delete from ");
	}

	public void setTableName(String tableName) {
		sql.append(tableName);
	}

	public void beginColumnDeclaration() {
		sql.append(" (");
		beginList(", ");
	}

	public void addColumnDeclaration(String column, String type) {
		addItem(column + " " + type);
	}

	/**
	 * Appends right after the last declared column, so it must follow that column's
	 * addColumnDeclaration.
	 */
	public void addNotNullConstraint() {
		sql.append(" not null");
	}

	/**
	 * Opens inside the column list, so it comes before finishColumnDeclaration. Example: "create
	 * table t (a varchar(10) not null, primary key (a))".
	 */
	public void beginPrimaryKeyConstraint() {
		sql.append(", primary key (");
		beginList(", ");
	}

	public void finishPrimaryKeyConstraint() {
		sql.append(")");
	}

	public void finishColumnDeclaration() {
		sql.append(")");
	}

	public void beginColumnName() {
		sql.append(" (");
		beginList(", ");
	}

	public void addColumnName(String column) {
		addItem(column);
	}

	public void addColumnName(String[] columns) {
		for (String column : columns)
			addItem(column);
	}

	public void finishColumnName() {
		sql.append(")");
	}

	public void beginValues() {
		sql.append(" values (");
		beginList(", ");
	}

	/**
	 * addValueList(3, "?") writes "?, ?, ?", one placeholder per column.
	 */
	public void addValueList(int count, String value) {
		for (int i = 0; i < count; i++)
			addItem(value.trim());
	}

	public void finishValues() {
		sql.append(")");
	}

	public void beginFromClause() {
		sql.append(" from ");
	}

	public void finishFromClause() {
		// the table name ends the from clause: nothing closes it
	}

	public void beginWhereClause() {
		sql.append(" where ");
		// Conditions join with " and ": addWhereQuestion({"a", "b"}) gives "a = ? and b = ?".
		beginList(" and ");
	}

	public void addWhereQuestion(String[] columns) {
		for (String column : columns)
			addItem(column + " = ?");
	}

	public void finishWhereClause() {
		// the last condition ends the where clause: nothing closes it
	}

	public void addString(String string) {
		// The leading space keeps the appended text apart from what precedes it.
		sql.append(" ").append(string);
	}

	public void beginSetClause() {
		sql.append(" set ");
		beginList(", ");
	}

	public void addSetColumn(String column) {
		addItem(column + " = ?");
	}

	public void finishSetClause() {
		// the last column ends the set clause: nothing closes it
	}

	public String getSQL() {
		return sql.toString();
	}
}
