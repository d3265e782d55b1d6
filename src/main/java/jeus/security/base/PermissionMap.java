/*
 * Stores each permission with the set of principals or roles that own it, plus two flag sets
 * marking permissions as excluded or unchecked. Policy checks a map in two steps. The flag check
 * comes first. Only if that gives DENIED does it look at which owner holds an implying permission.
 * Maps merge and subtract through add and remove, which keep the flags tied to the owners.
 */
package jeus.security.base;

import java.io.Serializable;
import java.security.Permission;
import java.security.Principal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds permissions with their owners (principals or roles), and which of them are excluded or
 * unchecked.
 */
public class PermissionMap implements Serializable {

	/**
	 * DENIED and EXCLUDED both refuse but stay unequal, so callers can tell an explicit exclusion
	 * from a simple absence.
	 */
	public static final CheckResult GRANTED = new CheckResult("GRANTED", true);
	public static final CheckResult DENIED = new CheckResult("DENIED", false);
	public static final CheckResult EXCLUDED = new CheckResult("EXCLUDED", false);
	/**
	 * UNCHECKED grants without any owner being looked at.
	 */
	public static final CheckResult UNCHECKED = new CheckResult("UNCHECKED", true);

	/**
	 * The outcome of a permission check.
	 */
	public static final class CheckResult implements Serializable {
		private final String name;
		private final boolean granted;

		private CheckResult(String name, boolean granted) {
			this.name = name;
			this.granted = granted;
		}

		public boolean isGranted() {
			return granted;
		}

		/**
		 * Equality goes by name only, which is why the four constants act as the only values.
		 */
		@Override
		public boolean equals(Object anotherObject) {
			return anotherObject instanceof CheckResult && name.equals(((CheckResult) anotherObject).name);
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

	/**
	 * Every flagged permission is also a key here, since addPermission always creates the owner
	 * set first.
	 */
	private final Map<Permission, Set<Object>> permissions = new HashMap<Permission, Set<Object>>();
	private final Set<Permission> excludedPermissions = new HashSet<Permission>();
	private final Set<Permission> uncheckedPermissions = new HashSet<Permission>();

	public void addPermission(Permission permission, Object[] owners, boolean excluded, boolean unchecked) {
		// Null owners still register the permission with an empty owner set. Duplicate owners
		// collapse in the set.
		Set<Object> permissionOwners = permissions.computeIfAbsent(permission, p -> new HashSet<Object>());
		if (owners != null) {
			for (Object owner : owners)
				permissionOwners.add(owner);
		}
		if (excluded)
			excludedPermissions.add(permission);
		if (unchecked)
			uncheckedPermissions.add(permission);
	}

	public void add(PermissionMap otherMap) {
		for (Map.Entry<Permission, Set<Object>> entry : otherMap.permissions.entrySet()) {
			Permission permission = entry.getKey();
			// Flags are carried over per permission along with a copy of its owners.
			addPermission(permission, entry.getValue().toArray(), otherMap.excludedPermissions.contains(permission),
					otherMap.uncheckedPermissions.contains(permission));
		}
	}

	/**
	 * Takes away the other map's owners and flags; a permission left with no owner is dropped.
	 */
	public void remove(PermissionMap otherMap) {
		for (Map.Entry<Permission, Set<Object>> entry : otherMap.permissions.entrySet()) {
			Permission permission = entry.getKey();
			Set<Object> owners = permissions.get(permission);
			if (owners == null)
				continue;
			// Example: owners {scott, tiger} minus {scott} leaves {tiger}. The excluded flag is
			// dropped only if the other map flags it too.
			owners.removeAll(entry.getValue());
			// A permission added with no owners is empty here, so even an ownerless removal drops
			// it.
			if (owners.isEmpty())
				permissions.remove(permission);
			if (owners.isEmpty() || otherMap.excludedPermissions.contains(permission))
				excludedPermissions.remove(permission);
			if (owners.isEmpty() || otherMap.uncheckedPermissions.contains(permission))
				uncheckedPermissions.remove(permission);
		}
	}

	public void clear() {
		permissions.clear();
		excludedPermissions.clear();
		uncheckedPermissions.clear();
	}

	/**
	 * EXCLUDED if an excluded permission implies the permission, else UNCHECKED if an unchecked
	 * one does, else DENIED.
	 */
	public CheckResult checkPermission(Permission permission) {
		// Exclusion is checked first, so it wins over an unchecked permission that also implies
		// the request.
		if (implies(excludedPermissions, permission))
			return EXCLUDED;
		if (implies(uncheckedPermissions, permission))
			return UNCHECKED;
		return DENIED;
	}

	/**
	 * GRANTED if a permission owned by the principal implies the permission, else DENIED.
	 */
	public CheckResult checkPermission(Principal principal, Permission permission) {
		// Ignores the excluded and unchecked flags. Policy reaches this only after the flag check
		// returned DENIED.
		for (Map.Entry<Permission, Set<Object>> entry : permissions.entrySet()) {
			if (entry.getValue().contains(principal) && entry.getKey().implies(permission))
				return GRANTED;
		}
		return DENIED;
	}

	private static boolean implies(Set<Permission> held, Permission permission) {
		for (Permission p : held) {
			if (p.implies(permission))
				return true;
		}
		return false;
	}

	/**
	 * Returns the owners of the permissions that imply the given one.
	 */
	public Set<Object> getCheckedReversePermissionImplies(Permission permission) {
		// Policy uses these owners as the roles to follow from a resource permission to the role
		// policy.
		Set<Object> owners = new HashSet<Object>();
		for (Map.Entry<Permission, Set<Object>> entry : permissions.entrySet()) {
			if (entry.getKey().implies(permission))
				owners.addAll(entry.getValue());
		}
		return owners;
	}

	public Set<Permission> getAllPermissions() {
		// This is the map's live key view, so removing from it removes entries.
		return permissions.keySet();
	}

	public Set<Permission> getExcludedPermissions() {
		return excludedPermissions;
	}

	public Set<Permission> getUncheckedPermissions() {
		return uncheckedPermissions;
	}

	public Set<Object> getCheckedPermissionOwners(Permission permission) {
		Set<Object> owners = permissions.get(permission);
		// For an absent permission this returns a new empty set that is not stored, so adding to
		// it changes nothing.
		return owners == null ? new HashSet<Object>() : owners;
	}

	@Override
	public boolean equals(Object anotherObject) {
		if (!(anotherObject instanceof PermissionMap))
			return false;
		PermissionMap otherMap = (PermissionMap) anotherObject;
		return permissions.equals(otherMap.permissions) && excludedPermissions.equals(otherMap.excludedPermissions)
				&& uncheckedPermissions.equals(otherMap.uncheckedPermissions);
	}

	@Override
	public int hashCode() {
		// Hashes only the owner map, which is consistent with equals, since equal maps always have
		// equal owner maps.
		return permissions.hashCode();
	}

	@Override
	public String toString() {
		return "permissions=" + permissions + ", excluded=" + excludedPermissions + ", unchecked="
				+ uncheckedPermissions;
	}
}
