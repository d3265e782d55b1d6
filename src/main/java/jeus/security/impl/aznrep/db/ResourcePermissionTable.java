/*
 * Maps one row of jeus_resource_permission: a permission id, a resource, actions, a permission
 * class name and the excluded and unchecked flags. The vendor constructor fills in the inherited
 * table metadata and then hands the vendor to initSQLBuilder. getObject turns the current
 * ResultSet row into a new instance, and execInsertQuery and execUpdateQuery pair the inherited
 * statements with this instance's values. The two flags are stored as the strings "true" and
 * "false".
 */
package jeus.security.impl.aznrep.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import jeus.security.util.DBRepositoryTable;

public class ResourcePermissionTable extends DBRepositoryTable {

	String resourcePermissionId;
	String resource;
	String actions;
	String classname;
	boolean excluded;
	boolean unchecked;
	
	public ResourcePermissionTable(String vendor) {
		super();
		table = "jeus_resource_permission";
		// The column order fixes the order that getObject reads, that execInsertQuery passes
		// values in, and that the seed row in initQuery uses.
		columns = new String[] {"resourcepermissionid", "res", "actions", "classname", "excluded", "unchecked"};
		// Both type lists run parallel to columns, one Oracle-style (varchar2) and one plain.
		// varchar(5) fits "false", the longest text String.valueOf gives for a flag.
		columnsType = new String[] {"varchar2(30)", "varchar2(30)", "varchar2(100)", "varchar2(100)", "varchar2(5)", "varchar2(5)"};
		otherColumnsType = new String[] {"varchar(30)", "varchar(30)", "varchar(100)", "varchar(100)", "varchar(5)", "varchar(5)"};
		whereColumns = new String[] {"resourcepermissionid"};
		// Rows are unique per id and res pair, so one permission id can cover several resources.
		primaryKeyColumns = new String[] {"resourcepermissionid", "res"};
		// Every metadata field is assigned before this call, so it sees the final table name and
		// columns.
		super.initSQLBuilder(vendor);
	}
	
	/**
	 * Used by getObject; instances made this way carry no table metadata and only hold values.
	 */
	public ResourcePermissionTable() {
	}
	
	public String getResourcePermissionId() {
		// A null id reads as "default", so an insert with no id set stores "default".
		if(resourcePermissionId == null)
			return "default";
		return resourcePermissionId;
	}

	public void setResourcePermissionId(String resourcePermissionId) {
		this.resourcePermissionId = resourcePermissionId;
	}

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	public String getActions() {
		return actions;
	}

	public void setActions(String actions) {
		this.actions = actions;
	}

	public String getClassname() {
		if(classname == null)
			return "jeus.security.resource.ResourcePermission";
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public boolean isExcluded() {
		return excluded;
	}

	public void setExcluded(boolean excluded) {
		this.excluded = excluded;
	}

	public boolean isUnchecked() {
		return unchecked;
	}

	public void setUnchecked(boolean unchecked) {
		this.unchecked = unchecked;
	}

	public ResourcePermissionTable getObject(ResultSet rs) throws SQLException {
		// A null ResultSet gives null. Otherwise the current row is read by column name, so the
		// caller must already have moved the cursor onto a row.
		if(rs != null) {
			ResourcePermissionTable obj = new ResourcePermissionTable();
			obj.setResourcePermissionId(rs.getString(this.columns[0]));
			obj.setResource(rs.getString(this.columns[1]));
			obj.setActions(rs.getString(this.columns[2]));
			obj.setClassname(rs.getString(this.columns[3]));
			// Boolean.valueOf is true only for "true" in any letter case; null or any other text
			// gives false.
			obj.setExcluded(Boolean.valueOf(rs.getString(this.columns[4])));
			obj.setUnchecked(Boolean.valueOf(rs.getString(this.columns[5])));
			return obj;
		}
		return null;
	}
	
	/**
	 * The insert statement and its values, which go in as parameters in column order.
	 */
	public String[] execInsertQuery()   {
		return new String[] {insertquery, getResourcePermissionId(), getResource(), getActions(), getClassname(),
				String.valueOf(isExcluded()), String.valueOf(isUnchecked())};
	}
	
	/**
	 * The update statement and its values, which go in as parameters. It is keyed by id and res, the
	 * primary key, so the other rows under the same id stay as they are.
	 */
	public String[] execUpdateQuery() {
		// The array has eight entries: the SQL, then res, actions, classname, excluded and
		// unchecked, then id and res for the two key conditions.
		return new String[] {updatequery + " and res = ?", getResource(), getActions(), getClassname(),
				String.valueOf(isExcluded()), String.valueOf(isUnchecked()), getResourcePermissionId(), getResource()};
	}

	@Override
	protected void initQuery(){
		// Seed row, with values in column order: id '0', resource 'jeus.*', actions '*', the
		// default class, and both flags false. The other tables' seed rows use the same id '0'.
		list.add("insert into " + table + " values('0', 'jeus.*', '*', 'jeus.security.resource.ResourcePermission', 'false', 'false')");
	}
}
