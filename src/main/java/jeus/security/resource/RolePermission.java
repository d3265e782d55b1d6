package jeus.security.resource;

import java.security.Permission;

import jeus.security.base.Role;

/**
 * The permission to act in a role; it implies the role permission of the same name.
 */
public class RolePermission extends Permission {

	public RolePermission(Role role) {
		this(role.getName());
	}

	public RolePermission(String name) {
		super(name);
	}

	@Override
	public boolean implies(Permission permission) {
		return equals(permission);
	}

	@Override
	public boolean equals(Object anotherObject) {
		return anotherObject instanceof RolePermission && getName().equals(((RolePermission) anotherObject).getName());
	}

	@Override
	public int hashCode() {
		return getName().hashCode();
	}

	@Override
	public String getActions() {
		return null;
	}
}
