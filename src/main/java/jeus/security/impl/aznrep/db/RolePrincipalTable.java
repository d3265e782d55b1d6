/*
 * Maps one row of jeus_role_principal, which assigns a user name to a role permission id within a
 * domain. The vendor constructor keeps the domain, sets the inherited metadata and calls
 * initSQLBuilder. getObject reads rows back by column name, and execInsertQuery pairs the
 * inherited insert statement with the three values in column order.
 */
package jeus.security.impl.aznrep.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import jeus.security.util.DBRepositoryTable;

public class RolePrincipalTable extends DBRepositoryTable {

	String domain;
	String rolePermissionId;
	String username;
	
	public RolePrincipalTable(String vendor, String domain) {
		super();
		this.domain = domain;
		table = "jeus_role_principal";
		columns = new String[] {"domain", "rolepermissionid", "username"};
		columnsType = new String[] {"varchar2(30)", "varchar2(30)", "varchar2(30)"};
		otherColumnsType = new String[] {"varchar(30)", "varchar(30)", "varchar(30)"};
		// The where condition uses domain and role permission id together, so one match can cover
		// several users.
		whereColumns = new String[] {"domain", "rolepermissionid"};
		// The whole triple is the key, so a user is assigned to a given role id once per domain.
		primaryKeyColumns = new String[] {"domain", "rolepermissionid", "username"};
		super.initSQLBuilder(vendor);
	}
	
	public RolePrincipalTable() {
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

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public RolePrincipalTable getObject(ResultSet rs) throws SQLException {
		// A null ResultSet gives null; otherwise the caller's current row is read.
		if(rs != null) {
			RolePrincipalTable obj = new RolePrincipalTable();
			obj.setDomain(rs.getString(this.columns[0]));
			obj.setRolePermissionId(rs.getString(this.columns[1]));
			obj.setUsername(rs.getString(this.columns[2]));
			return obj;
		}
		return null;
	}
	
	/**
	 * The insert statement and its values, which go in as parameters in column order.
	 */
	public String[] execInsertQuery()   {
		return new String[] {insertquery, getDomain(), getRolePermissionId(), getUsername()};
	}	

	@Override
	protected void initQuery() {
		// Seed row assigning user 'jeus' to role permission id '0', whose seed row names the
		// 'administrator' role.
		list.add("insert into " + table + " values('SYSTEM_DOMAIN', '0', 'jeus')");
	}
}
