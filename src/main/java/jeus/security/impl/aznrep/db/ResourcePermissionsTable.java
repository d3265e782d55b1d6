/*
 * Maps one row of jeus_resource_permissions, which ties a domain and a context id to a resource
 * permission id and a description. The vendor constructor also keeps the domain, and domain is the
 * only where column, so lookups are per domain. getObject rebuilds rows from a ResultSet, and
 * execInsertQuery pairs the inherited insert statement with this instance's values.
 */
package jeus.security.impl.aznrep.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import jeus.security.util.DBRepositoryTable;

public class ResourcePermissionsTable extends DBRepositoryTable {

	String domain;
	String contextId;
	String resourcePermissionId;
	String description;
	
	public ResourcePermissionsTable(String vendor, String domain) {
		super();
		this.domain = domain;
		table = "jeus_resource_permissions";
		columns = new String[] {"domain", "contextid", "resourcepermissionid", "description"};
		columnsType = new String[] {"varchar2(30)", "varchar2(30)", "varchar2(30)", "varchar2(100)"};
		otherColumnsType = new String[] {"varchar(30)", "varchar(30)", "varchar(30)", "varchar(100)"};
		whereColumns = new String[] {"domain"};
		// One domain and context may list several permission ids, but each triple only once.
		primaryKeyColumns = new String[] {"domain", "contextid", "resourcepermissionid"};
		super.initSQLBuilder(vendor);
	}
	
	public ResourcePermissionsTable() {
	}
	
	public String getDomain() {
		return domain;
	}
	
	public void setDomain(String domain) {
		this.domain = domain;
	}
	
	public String getContextId() {
		// A null context reads as "default", the context id of the seed row, and is stored that
		// way on insert.
		if(contextId == null)
			return "default";
		return contextId;
	}
	
	public void setContextId(String contextId) {
		this.contextId = contextId;
	}
	
	public String getResourcePermissionId() {
		return resourcePermissionId;
	}

	public void setResourcePermissionId(String resourcePermissionId) {
		this.resourcePermissionId = resourcePermissionId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ResourcePermissionsTable getObject(ResultSet rs) throws SQLException {
		// A null ResultSet gives null. Otherwise the current row is read by column name, with the
		// cursor already placed by the caller.
		if(rs != null) {
			ResourcePermissionsTable obj = new ResourcePermissionsTable();
			obj.setDomain(rs.getString(this.columns[0]));
			obj.setContextId(rs.getString(this.columns[1]));
			obj.setResourcePermissionId(rs.getString(this.columns[2]));
			obj.setDescription(rs.getString(this.columns[3]));
			return obj;
		}
		return null;
	}
	
	/**
	 * The insert statement and its values, which go in as parameters in column order.
	 */
	public String[] execInsertQuery()   {
		return new String[] {insertquery, getDomain(), getContextId(), getResourcePermissionId(), getDescription()};
	}	

	@Override
	protected void initQuery() {
		// Seed row linking SYSTEM_DOMAIN's default context to resource permission id '0', the seed
		// id of jeus_resource_permission.
		list.add("insert into " + table + " values('SYSTEM_DOMAIN', 'default', '0', 'Default Resource Permissions')");
	}
}
