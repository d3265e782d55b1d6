/*
 * Maps one row of jeus_resource_role, which links a resource permission id to a role permission id
 * within a domain. The vendor constructor stores the domain, fills in the inherited metadata and
 * calls initSQLBuilder. getObject reads rows back by column name, and execInsertQuery pairs the
 * inherited insert statement with the three values in column order.
 */
package jeus.security.impl.aznrep.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import jeus.security.util.DBRepositoryTable;

public class ResourceRoleTable extends DBRepositoryTable {

	String domain;
	String resourcePermissionId;
	String rolePermissionId;
	
	public ResourceRoleTable(String vendor, String domain) {
		super();
		this.domain = domain;
		table = "jeus_resource_role";
		columns = new String[] {"domain", "resourcepermissionid", "rolepermissionid"};
		columnsType = new String[] {"varchar2(30)", "varchar2(30)", "varchar2(30)"};
		otherColumnsType = new String[] {"varchar(30)", "varchar(30)", "varchar(30)"};
		// The where condition uses both domain and resource permission id, so one match can span
		// several role permission ids.
		whereColumns = new String[] {"domain", "resourcepermissionid"};
		// The full triple is the key, so the same link cannot be stored twice.
		primaryKeyColumns = new String[] {"domain", "resourcepermissionid", "rolepermissionid"};
		super.initSQLBuilder(vendor);
	}
	
	public ResourceRoleTable() {
	}
	
	public String getDomain() {
		return domain;
	}
	
	public void setDomain(String domain) {
		this.domain = domain;
	}
	
	public String getResourcePermissionId() {
		return resourcePermissionId;
	}

	public void setResourcePermissionId(String resourcePermissionId) {
		this.resourcePermissionId = resourcePermissionId;
	}

	public String getRolePermissionId() {
		return rolePermissionId;
	}

	public void setRolePermissionId(String rolePermissionId) {
		this.rolePermissionId = rolePermissionId;
	}

	public ResourceRoleTable getObject(ResultSet rs) throws SQLException {
		// A null ResultSet gives null. Otherwise the current row is read into a bare instance made
		// with the no-argument constructor.
		if(rs != null) {
			ResourceRoleTable obj = new ResourceRoleTable();
			obj.setDomain(rs.getString(this.columns[0]));
			obj.setResourcePermissionId(rs.getString(this.columns[1]));
			obj.setRolePermissionId(rs.getString(this.columns[2]));
		
			return obj;
		}
		return null;
	}
	
	/**
	 * The insert statement and its values, which go in as parameters in column order.
	 */
	public String[] execInsertQuery()   {
		return new String[] {insertquery, getDomain(), getResourcePermissionId(), getRolePermissionId()};
	}	
	
	@Override
	protected void initQuery() {
		// Seed row linking resource permission '0' to role permission '0' in SYSTEM_DOMAIN; both
		// ids match the seed rows of those tables.
		list.add("insert into " + table + " values('SYSTEM_DOMAIN', '0', '0')");
	}
}
