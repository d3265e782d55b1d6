package jeus.security.base;

import java.security.Permission;
import java.security.Principal;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jeus.security.resource.RolePermission;

/**
 * The plain in-memory policy: a role policy that gives roles to principals, and per context id a
 * resource policy that gives resources to roles.
 */
public class Policy {

	protected PermissionMap principalRolePolicy = new PermissionMap();

	protected Map<String, PermissionMap> roleResourcePolicy = new HashMap<String, PermissionMap>();

	public PermissionMap getRolePolicy() {
		return principalRolePolicy;
	}

	/**
	 * Gets the resource policy of the context, created when missing and create is true.
	 */
	public PermissionMap getResourcePolicy(String contextId, boolean create) {
		if (create)
			return roleResourcePolicy.computeIfAbsent(contextId, id -> new PermissionMap());
		return roleResourcePolicy.get(contextId);
	}

	public PermissionMap getResourcePolicy(String contextId) {
		return getResourcePolicy(contextId, false);
	}

	public void removeResourcePolicy(String contextId) {
		roleResourcePolicy.remove(contextId);
	}

	public Set<String> getResourcePolicyIds() {
		return roleResourcePolicy.keySet();
	}

	public PermissionMap.CheckResult checkPermission(String contextId, Permission permission) {
		return checkPermission(contextId, (Principal) null, permission);
	}

	public PermissionMap.CheckResult checkPermission(Permission permission) {
		return checkPermission("default", (Principal) null, permission);
	}

	public PermissionMap.CheckResult checkPermission(Principal principal, Permission permission) {
		return checkPermission("default", principal, permission);
	}

	public PermissionMap.CheckResult checkPermission(String contextId, Principal principal, Permission permission) {
		return checkPermission(contextId, principal == null ? new Principal[0] : new Principal[]{principal},
				permission);
	}

	/**
	 * A role permission is checked in the role policy; a resource permission in the context's
	 * resource policy and then through each role that holds it.
	 */
	public PermissionMap.CheckResult checkPermission(String contextId, Principal[] principals, Permission permission) {
		boolean role = permission instanceof RolePermission;
		PermissionMap map = role ? getRolePolicy() : getResourcePolicy(contextId);
		if (map == null)
			return PermissionMap.DENIED;
		PermissionMap.CheckResult result = map.checkPermission(permission);
		if (!result.equals(PermissionMap.DENIED))
			return result;
		if (role) {
			for (Principal principal : principals) {
				if (map.checkPermission(principal, permission).isGranted())
					return PermissionMap.GRANTED;
			}
			return PermissionMap.DENIED;
		}
		for (Object owner : map.getCheckedReversePermissionImplies(permission)) {
			result = checkPermission(contextId, principals, new RolePermission((Role) owner));
			if (!result.equals(PermissionMap.DENIED))
				return result;
		}
		return PermissionMap.DENIED;
	}
}
