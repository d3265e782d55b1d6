package jeus.security.util;

import java.security.Permission;

public class PermissionMaker {
	/**
	 * Makes a permission of the named class through its (name, actions) constructor, else its
	 * (name) constructor.
	 */
	public static Permission makePermission(String className, String name, String actions) throws Exception {
		Class<?> permissionClass = Class.forName(className);
		try {
			return (Permission) permissionClass.getConstructor(String.class, String.class).newInstance(name, actions);
		} catch (NoSuchMethodException e) {
			return (Permission) permissionClass.getConstructor(String.class).newInstance(name);
		}
	}
}
