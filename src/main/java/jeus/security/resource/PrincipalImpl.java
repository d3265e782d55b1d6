package jeus.security.resource;

import java.io.Serializable;
import java.security.Principal;

/**
 * A principal known by its name; principals of the same name are equal.
 */
public class PrincipalImpl implements Principal, Serializable {

	private final String name;

	public PrincipalImpl(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object anotherObject) {
		return anotherObject instanceof PrincipalImpl && name.equals(((PrincipalImpl) anotherObject).name);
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
