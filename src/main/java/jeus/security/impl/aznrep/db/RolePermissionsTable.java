/*
 * Maps one row of jeus_role_permissions, which lists the role permission ids of a domain with a
 * description. The vendor constructor keeps the domain, which is the only where column, then calls
 * initSQLBuilder. getObject reads rows by column name, and execInsertQuery pairs the inherited
 * insert statement with the values in column order.
 */
package jeus.security.impl.aznrep.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import jeus.security.util.DBRepositoryTable;

public class RolePermissionsTable extends DBRepositoryTable{

	String domain;
	String rolePermissionId;
	/**
	 * Instances from either constructor start with this text. getObject overwrites it with the
	 * column value, even a null one.
	 */
	String description = "Default Role Permissions";
	
	public RolePermissionsTable(String vendor, String domain) {
		super();
		this.domain = domain;
		table = "jeus_role_permissions";
		columns = new String[] {"domain", "rolepermissionid", "description"};
		columnsType = new String[] {"varchar2(30)", "varchar2(30)", "varchar2(100)"};
		otherColumnsType = new String[] {"varchar(30)", "varchar(30)", "varchar(100)"};
		whereColumns = new String[] {"domain"};
		// A domain may list several role permission ids, each only once.
		primaryKeyColumns = new String[] {"domain", "rolepermissionid"};
		super.initSQLBuilder(vendor);
	}
	
	public RolePermissionsTable() {
	}
	
	public String getDomain() {
		return domain;
	}
	
	public void setDomain(String domain) {
		this.domain = domain;
	}
	
	public String getRolePermissionId() {
		return rolePermissionId;
	}

	public void setRolePermissionId(String rolePermissionId) {
		this.rolePermissionId = rolePermissionId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public RolePermissionsTable getObject(ResultSet rs) throws SQLException {
		// A null ResultSet gives null; the cursor must already sit on the row to read.
		if(rs != null) {
			RolePermissionsTable obj = new RolePermissionsTable();
			obj.setDomain(rs.getString(this.columns[0]));
			obj.setRolePermissionId(rs.getString(this.columns[1]));
			obj.setDescription(rs.getString(this.columns[2]));
			return obj;
		}
		return null;
	}
	
	/**
	 * The insert statement and its values, which go in as parameters in column order.
	 */
	public String[] execInsertQuery()   {
		return new String[] {insertquery, getDomain(), getRolePermissionId(), getDescription()};
	}	

	@Override
	protected void initQuery() {
		// Seed row giving SYSTEM_DOMAIN the role permission id '0', the id of the 'administrator'
		// seed row.
		list.add("insert into " + table + " values('SYSTEM_DOMAIN', '0', 'Default Role Permissions')");
	}
}
