/*
 * Maps one row of jeus_role_permission: a permission id, a role, actions, a permission class name
 * and the excluded and unchecked flags. The vendor constructor fills in the inherited metadata
 * before initSQLBuilder. getObject turns the current ResultSet row into a new instance, and
 * execInsertQuery and execUpdateQuery pair the inherited statements with this instance's values.
 * The flags travel as "true" and "false" strings.
 */
package jeus.security.impl.aznrep.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import jeus.security.util.DBRepositoryTable;

public class RolePermissionTable extends DBRepositoryTable {

	String rolePermissionId;
	String role;
	String actions;
	String classname;
	boolean excluded;
	boolean unchecked;
	
	public RolePermissionTable(String vendor) {
		super();
		table = "jeus_role_permission";
		columns = new String[] {"rolepermissionid", "role", "actions", "classname", "excluded", "unchecked"};
		columnsType = new String[] {"varchar2(30)", "varchar2(30)", "varchar2(100)", "varchar2(100)", "varchar2(5)", "varchar2(5)"};
		// These lists run parallel to columns, same order and lengths; varchar(5) holds "false",
		// the longest flag text.
		otherColumnsType = new String[] {"varchar(30)", "varchar(30)", "varchar(100)", "varchar(100)", "varchar(5)", "varchar(5)"};
		whereColumns = new String[] {"rolepermissionid"};
		// Rows are unique per id and role pair, so one id can name several roles.
		primaryKeyColumns = new String[] {"rolepermissionid", "role"};
		super.initSQLBuilder(vendor);
	}
	
	public RolePermissionTable() {
	}
	
	/**
	 * Unlike the resource-side table, a null id is returned as null, not as "default".
	 */
	public String getRolePermissionId() {
		return rolePermissionId;
	}

	public void setRolePermissionId(String rolePermissionId) {
		this.rolePermissionId = rolePermissionId;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getActions() {
		return actions;
	}

	public void setActions(String actions) {
		this.actions = actions;
	}

	public String getClassname() {
		// Class name used when none is set or the column was null.
		if(classname == null)
			return "jeus.security.resource.RolePermission";
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public boolean isUnchecked() {
		return unchecked;
	}

	public void setUnchecked(boolean unchecked) {
		this.unchecked = unchecked;
	}

	public boolean isExcluded() {
		return excluded;
	}

	public void setExcluded(boolean excluded) {
		this.excluded = excluded;
	}

	public RolePermissionTable getObject(ResultSet rs) throws SQLException {
		if(rs != null) {
			RolePermissionTable obj = new RolePermissionTable();
			obj.setRolePermissionId(rs.getString(this.columns[0]));
			obj.setRole(rs.getString(this.columns[1]));
			obj.setActions(rs.getString(this.columns[2]));
			obj.setClassname(rs.getString(this.columns[3]));
			// Boolean.valueOf is true only for "true" in any letter case; a null or any other
			// column text gives false.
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
		return new String[] {insertquery, getRolePermissionId(), getRole(), getActions(), getClassname(),
				String.valueOf(isExcluded()), String.valueOf(isUnchecked())};
	}
	
	/**
	 * The update statement and its values, which go in as parameters. It is keyed by id and role, the
	 * primary key, so the other rows under the same id stay as they are.
	 */
	public String[] execUpdateQuery() {
		// The array has eight entries: the SQL, then role, actions, classname, excluded and
		// unchecked, then id and role for the two key conditions.
		return new String[] {updatequery + " and role = ?", getRole(), getActions(), getClassname(),
				String.valueOf(isExcluded()), String.valueOf(isUnchecked()), getRolePermissionId(), getRole()};
	}
	
	@Override
	protected void initQuery() {
		// Seed row: id '0' names the 'administrator' role, with SQL null actions, so getObject
		// gives null actions for it.
		list.add("insert into " + table + " values('0', 'administrator', null, 'jeus.security.resource.RolePermission', 'false', 'false')");
	}
}
