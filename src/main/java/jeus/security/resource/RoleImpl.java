package jeus.security.resource;

import java.io.Serializable;

import jeus.security.base.Role;

/**
 * A role known by its name; roles of the same name are equal.
 */
public class RoleImpl implements Role, Serializable {

	private final String name;

	public RoleImpl(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object anotherObject) {
		return anotherObject instanceof RoleImpl && name.equals(((RoleImpl) anotherObject).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
