/*
 * A role known by its name, which RolePermission takes as its own name.
 */
package jeus.security.base;

public interface Role {
	String getName();
}
