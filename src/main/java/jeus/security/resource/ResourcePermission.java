/*
 * A named permission whose implies covers names by exact match or a trailing "*" prefix, and
 * covers actions by "*" or set inclusion.
 */
package jeus.security.resource;

import java.security.Permission;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * The permission to act on a named resource. A name ending in "*" covers the names it prefixes;
 * the actions are "*" for all, else a comma list.
 */
public class ResourcePermission extends Permission {

	private final String actions;

	public ResourcePermission(String name, String actions) {
		super(name);
		this.actions = actions;
	}

	@Override
	public boolean implies(Permission permission) {
		if (!(permission instanceof ResourcePermission))
			return false;
		String name = getName();
		// "shop.orders.*" covers "shop.orders.42" through the prefix "shop.orders.", but not
		// "shop", and a bare "*" covers every name.
		boolean nameCovered = name.endsWith("*")
				? permission.getName().startsWith(name.substring(0, name.length() - 1))
				: name.equals(permission.getName());
		List<String> heldActions = actionList(this);
		// Held "read,write" implies "read". A request with null actions gives an empty list, which
		// any covering name implies.
		return nameCovered && (heldActions.contains("*") || heldActions.containsAll(actionList(permission)));
	}

	private static List<String> actionList(Permission permission) {
		String actions = permission.getActions();
		// Spaces are removed first, so "read, write" yields [read, write].
		return actions == null ? Arrays.<String>asList() : Arrays.asList(actions.replace(" ", "").split(","));
	}

	@Override
	public boolean equals(Object anotherObject) {
		return anotherObject instanceof ResourcePermission && getName().equals(((ResourcePermission) anotherObject).getName())
				&& Objects.equals(actions, ((ResourcePermission) anotherObject).actions);
	}

	@Override
	public int hashCode() {
		// Hashing by name alone keeps equal permissions in one bucket, whatever their actions.
		return getName().hashCode();
	}

	@Override
	public String getActions() {
		return actions;
	}
}
