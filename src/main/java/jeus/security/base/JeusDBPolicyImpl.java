/*
 * Answers permission checks from two sources: a role policy fetched from a
 * CustomJeusDBPoliciesConverter on every call, and per-context resource policies held in the
 * inherited roleResourcePolicy map. A RolePermission is judged against the role policy alone. Any
 * other permission is first looked up in its context's resource map, and each role that map links
 * to it is then checked against the role policy for the principal. Until setConv is called,
 * getRolePolicy returns null.
 */
package jeus.security.base;

import java.security.Permission;
import java.security.Principal;
import java.util.Set;

import jeus.security.impl.aznrep.CustomJeusDBPoliciesConverter;
import jeus.security.resource.RolePermission;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Security_NoLevel;

public class JeusDBPolicyImpl extends Policy {

	/**
	 * Source of the role policy, asked again on each getRolePolicy call; clone hands the same
	 * instance to the copy.
	 */
	private CustomJeusDBPoliciesConverter conv;

	public CustomJeusDBPoliciesConverter getConv() {
	    return conv;
    }

	public void setConv(CustomJeusDBPoliciesConverter conv) {
	    this.conv = conv;
    }

	// The role policy is obtained from the converter; null if that fails.
	@Override
	public PermissionMap getRolePolicy() {
		// Any exception from the converter, including the NullPointerException of an unset
		// converter, is printed to standard error and yields null.
		try {
			return conv.getRolePolicy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Gets the resource policy of the context, 
	 * which if not exists before, is created when the given boolean value is true.
	 * @return PermissionMap
	 */
	@Override
	public PermissionMap getResourcePolicy(String contextId, boolean create) {
		// A missing context stays absent unless create is true; then an empty map is stored under
		// contextId so later add calls can merge into it.
		PermissionMap pm = roleResourcePolicy.get(contextId);
		if (pm == null && create) {
			pm = new PermissionMap();
			roleResourcePolicy.put(contextId, pm);
		}
		return pm;
	}

	/**
	 * Gets the resource policy of the context.
	 * @return PermissionMap
	 */
	@Override
	public PermissionMap getResourcePolicy(String contextId) {
		return getResourcePolicy(contextId, false);
	}

	/**
	 * Removes resource policy of the context.
	 */
	@Override
	public void removeResourcePolicy(String contextId) {
		roleResourcePolicy.remove(contextId);
	}

	/**
	 * Returns the set of context ids, which are configured in this policy.
	 * @return a set of String
	 */
	@Override
	public Set<String> getResourcePolicyIds() {
		return roleResourcePolicy.keySet();
	}

	/**
	 * Adds the other policy to this instance.
	 * @param otherPolicy
	 * @return this instance
	 */
	public JeusDBPolicyImpl add(JeusDBPolicyImpl otherPolicy) {
		// Skipping self avoids merging a policy into itself. Contexts that only the other policy
		// has get a fresh map here through getResourcePolicy(id, true).
		if (otherPolicy != null && otherPolicy != this) {
			// add role policy
			getRolePolicy().add(otherPolicy.getRolePolicy());

			// add resource policy
			for (String id : otherPolicy.getResourcePolicyIds()) {
				getResourcePolicy(id, true).add(otherPolicy.getResourcePolicy(id));
			}
		}
		return this;
	}

	/**
	 * Removes the policy from this instance.
	 * @param otherPolicy
	 * @return this instance
	 */
	public JeusDBPolicyImpl remove(JeusDBPolicyImpl otherPolicy) {
		// A null argument leaves this policy unchanged; passing this policy itself empties the
		// role policy and drops every context.
		if (otherPolicy == null) {
			return this;
		} else if (otherPolicy == this) {
			getRolePolicy().clear();
			roleResourcePolicy.clear();
		} else {
			// remove role policy from this instance.
			getRolePolicy().remove(otherPolicy.getRolePolicy());

			// remove resource policy
			for (String id : otherPolicy.getResourcePolicyIds()) {
				// Only contexts already present are touched, and their entries stay in the map
				// after removal, so getResourcePolicyIds still lists them.
				PermissionMap pm = getResourcePolicy(id);
				if (pm != null) {
					pm.remove(otherPolicy.getResourcePolicy(id));
				}
			}
		}
		return this;
	}

	@Override
	public PermissionMap.CheckResult checkPermission(String contextId, Permission permission) {
		return checkPermission(contextId, (Principal) null, permission);
	}

	@Override
	public PermissionMap.CheckResult checkPermission(Permission permission) {
		// Checks made without a context use the context id "default", so their resource
		// permissions are looked up in that context's map.
		return checkPermission("default", (Principal) null, permission);
	}

	@Override
	public PermissionMap.CheckResult checkPermission(Principal principal, Permission permission) {
		return checkPermission("default", principal, permission);
	}

	@Override
	public PermissionMap.CheckResult checkPermission(String contextId, Principal principal, Permission permission) {

		// Example: a non-role permission in context "app" whose map links it to roles A and then
		// B. Role A is checked first, and if the role policy marks A EXCLUDED, that result is
		// returned even if the principal holds B.
		PermissionMap principalRolePolicy = getRolePolicy();
		PermissionMap.CheckResult result;
		// Role Policy Check
		if (permission instanceof RolePermission) {
			result = principalRolePolicy.checkPermission(permission);
			// EXCLUDED and UNCHECKED apply regardless of the principal, so they are returned
			// before the principal is consulted.
			if (result.equals(PermissionMap.EXCLUDED) || result.equals(PermissionMap.UNCHECKED)) {
				return result;
			}

			result = principalRolePolicy.checkPermission(principal, permission);
			if (result.isGranted()) {
				return PermissionMap.GRANTED;
			}
		}
		// Resource Policy Check
		else {
			PermissionMap map = getResourcePolicy(contextId);
			if (map == null) {
				return PermissionMap.DENIED;
			}

			result = map.checkPermission(permission);
			if (result.equals(PermissionMap.EXCLUDED) || result.equals(PermissionMap.UNCHECKED)) {
				return result;
			}

			// Each entry the map returns for the permission is cast to Role and wrapped in a
			// RolePermission, which then goes through the same two-step role check. The first
			// grant wins, and running out of roles ends in DENIED.
			for (Object o : map.getCheckedReversePermissionImplies(permission)) {
				Role role = (Role) o;
				RolePermission rolePermission = new RolePermission(role);

				result = principalRolePolicy.checkPermission(rolePermission);
				if (result.equals(PermissionMap.EXCLUDED) || result.equals(PermissionMap.UNCHECKED)) {
					return result;
				}
				
				result = principalRolePolicy.checkPermission(principal, rolePermission);
				if (result.isGranted()) {
					return PermissionMap.GRANTED;
				}
			}
		}

		return PermissionMap.DENIED;
	}

	@Override
	public PermissionMap.CheckResult checkPermission(String contextID, Principal[] principals, Permission permission) {

		// Same lookup as the single-principal overload, except that a grant to any one of the
		// principals is enough; an empty array can only yield EXCLUDED, UNCHECKED or DENIED.
		PermissionMap principalRolePolicy = getRolePolicy();
		PermissionMap.CheckResult result;

		// Role Policy Look-Up
		if (permission instanceof RolePermission) {

			result = principalRolePolicy.checkPermission(permission);
			if (result.equals(PermissionMap.EXCLUDED) || result.equals(PermissionMap.UNCHECKED)) {
				return result;
			}

			for (Principal p : principals) {
				result = principalRolePolicy.checkPermission(p, permission);
				if (result.isGranted()) {
					return PermissionMap.GRANTED;
				}
			}
		}
		// Resource Policy Look-Up
		else {

			PermissionMap map = getResourcePolicy(contextID);
			if (map == null) {
				return PermissionMap.DENIED;
			}

			result = map.checkPermission(permission);
			if (result.equals(PermissionMap.EXCLUDED) || result.equals(PermissionMap.UNCHECKED)) {
				return result;
			}

			for (Object o : map.getCheckedReversePermissionImplies(permission)) {
				Role role = (Role) o;
				RolePermission rolePermission = new RolePermission(role);

				result = principalRolePolicy.checkPermission(rolePermission);
				if (result.equals(PermissionMap.EXCLUDED) || result.equals(PermissionMap.UNCHECKED)) {
					return result;
				}
				
				for (Principal p : principals) {
					result = principalRolePolicy.checkPermission(p, rolePermission);
					if (result.isGranted()) {
						return PermissionMap.GRANTED;
					}
				}
			}
		}

		return PermissionMap.DENIED;
	}

	/**
	 * prints fields.
	 */
	@Override
	public String toString() {
		// Renders the role policy and then each context id followed by its resource map, under
		// localized headings.
		StringBuilder builder = new StringBuilder();
		
		builder.append(JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5041));

		// print role policy
		builder.append(JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5042)).append(getRolePolicy()).append("\n");

		// print resource policy
		builder.append(JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5043));

		PermissionMap pm;
		for (String id : getResourcePolicyIds()) {
			pm = getResourcePolicy(id);
			builder.append(JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5044)).append(id).append("\n").append(pm).append("\n\n");
		}
		return builder.toString();
	}

	/**
	 * Equals method
	 * 
	 * @param anotherObject
	 * @return if the anotherObject has the same policies
	 */
	@Override
	public boolean equals(Object anotherObject) {
		if (this == anotherObject) {
			return true;
		} else if (anotherObject == null) {
			return false;
		} else if (anotherObject instanceof JeusDBPolicyImpl) {
			JeusDBPolicyImpl dpc = (JeusDBPolicyImpl) anotherObject;
			// Equality and hashCode both combine the converter's role policy with the resource
			// maps.
			return getRolePolicy().equals(dpc.getRolePolicy()) && roleResourcePolicy.equals(dpc.roleResourcePolicy);
		} else {
			return false;
		}
	}

	/**
	 * hashCode method
	 * 
	 * @return int
	 */
	@Override
	public int hashCode() {
		return getRolePolicy().hashCode() + roleResourcePolicy.hashCode();
	}

	/**
	 * Clone method
	 * 
	 * @return Object
	 */
	@Override
	public Object clone() {
		// The copy shares this instance's converter and receives its resource policies through
		// add, which creates a new map per context and merges this policy's entries into it.
		JeusDBPolicyImpl newDPC = new JeusDBPolicyImpl();
		newDPC.setConv(conv);
		newDPC.add(this);
		return newDPC;
	}
	
}
