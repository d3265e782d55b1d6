/*
 * Saves Policy objects through the database converter and loads them back, each test instance
 * using a fresh in-memory H2 database. samplePolicy builds three roles and resources in two
 * contexts, and the database policy tests use it as well. expectedAfterSave adds the administrator
 * role held by jeus and the jeus.* grant in the default context, which loads show beside the saved
 * data. The tests cover re-saving, revoking, separate domains, loading one context, quoted names,
 * and saves over rows that were already in the tables. rows counts a table's rows directly through
 * JDBC.
 */
package jeus.security.impl.aznrep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

import jeus.security.base.PermissionMap;
import jeus.security.base.Policy;
import jeus.security.resource.PrincipalImpl;
import jeus.security.resource.ResourcePermission;
import jeus.security.resource.RoleImpl;
import jeus.security.resource.RolePermission;

public class CustomJeusDBPoliciesConverterTest {

	private static int databases;

	/**
	 * The static counter gives each test instance its own database, such as policies0 and then
	 * policies1, because JUnit creates a new instance for every test.
	 */
	private final String url = "jdbc:h2:mem:policies" + databases++ + ";DB_CLOSE_DELAY=-1";

	private CustomJeusDBPoliciesConverter converter(String domain, String policyClassName) throws Exception {
		// Every converter in a test shares the instance's URL, the user sa and an empty password;
		// only the domain and the optional policy class vary.
		return new CustomJeusDBPoliciesConverter(domain, "h2", "org.h2.Driver", url, "sa", "", policyClassName);
	}

	/**
	 * Three roles (manager excluded, clerk unchecked) with principals, and resources in two contexts
	 * mapped to them.
	 */
	public static Policy samplePolicy() {
		Policy policy = new Policy();
		// The third argument marks manager excluded and the fourth marks clerk unchecked; auditor
		// has neither flag.
		policy.getRolePolicy().addPermission(new RolePermission("manager"),
				new Object[]{new PrincipalImpl("alice"), new PrincipalImpl("bob")}, true, false);
		policy.getRolePolicy().addPermission(new RolePermission("clerk"), new Object[]{new PrincipalImpl("carol")}, false, true);
		policy.getRolePolicy().addPermission(new RolePermission("auditor"), new Object[]{new PrincipalImpl("dave")}, false, false);
		// app.orders carries two actions, read,write; app.admin uses the * action, and
		// app.reports.* has a wildcard name.
		policy.getResourcePolicy("ctx", true).addPermission(new ResourcePermission("app.orders", "read,write"),
				new Object[]{new RoleImpl("auditor")}, false, false);
		policy.getResourcePolicy("ctx", true).addPermission(new ResourcePermission("app.admin", "*"),
				new Object[]{new RoleImpl("manager")}, false, false);
		policy.getResourcePolicy("ctx", true).addPermission(new ResourcePermission("app.desk", "read"),
				new Object[]{new RoleImpl("clerk")}, false, false);
		policy.getResourcePolicy("ctx2", true).addPermission(new ResourcePermission("app.reports.*", "read"),
				new Object[]{new RoleImpl("auditor")}, false, false);
		return policy;
	}

	/** The sample policy plus the seed rows. */
	private static Policy expectedAfterSave(Policy saved) {
		Policy expected = new Policy();
		// Copies the saved roles and then adds administrator held by jeus; contexts are copied one
		// at a time, and default gains jeus.* for administrator.
		expected.getRolePolicy().add(saved.getRolePolicy());
		expected.getRolePolicy().addPermission(new RolePermission("administrator"), new Object[]{new PrincipalImpl("jeus")}, false, false);
		for (String contextId : saved.getResourcePolicyIds())
			expected.getResourcePolicy(contextId, true).add(saved.getResourcePolicy(contextId));
		expected.getResourcePolicy("default", true).addPermission(new ResourcePermission("jeus.*", "*"),
				new Object[]{new RoleImpl("administrator")}, false, false);
		return expected;
	}

	private static void assertPolicyEquals(Policy expected, Policy actual) {
		assertEquals(expected.getRolePolicy(), actual.getRolePolicy());
		// The context ids are compared first, so a missing or extra context fails before the
		// comparison of each context, which uses the context id as its message.
		assertEquals(expected.getResourcePolicyIds(), actual.getResourcePolicyIds());
		for (String contextId : expected.getResourcePolicyIds())
			assertEquals(contextId, expected.getResourcePolicy(contextId), actual.getResourcePolicy(contextId));
	}

	private int rows(String table) throws Exception {
		try (Connection connection = DriverManager.getConnection(url, "sa", "");
				ResultSet count = connection.createStatement().executeQuery("select count(*) from " + table)) {
			count.next();
			return count.getInt(1);
		}
	}

	@Test
	public void savesAPolicyAndLoadsItBack() throws Exception {
		Policy policy = samplePolicy();
		CustomJeusDBPoliciesConverter converter = converter("SYSTEM_DOMAIN", null);
		converter.save(new Policy[]{policy});

		Policy[] loaded = (Policy[]) converter.load();
		assertEquals(1, loaded.length);
		assertPolicyEquals(expectedAfterSave(policy), loaded[0]);
		// The converter's own getRolePolicy must also match the expected roles after the load.
		assertEquals(expectedAfterSave(policy).getRolePolicy(), converter.getRolePolicy());

		// save(load()) through a second converter over the existing tables
		CustomJeusDBPoliciesConverter second = converter("SYSTEM_DOMAIN", null);
		// Saving what was just loaded, through a new converter over the existing tables, must
		// leave the content as it was, with the seed rows not doubled.
		second.save(second.load());
		assertPolicyEquals(expectedAfterSave(policy), ((Policy[]) second.load())[0]);
	}

	@Test
	public void reSavingDoublesNothingAndARevokedPrincipalIsGone() throws Exception {
		Policy policy = samplePolicy();
		CustomJeusDBPoliciesConverter converter = converter("SYSTEM_DOMAIN", null);
		converter.save(new Policy[]{policy});
		// Two identical saves must not duplicate rows: 4 role permissions are manager, clerk,
		// auditor and administrator; 5 resource permissions are app.orders, app.admin, app.desk,
		// app.reports.* and jeus.*, each mapped to one role, which gives 5 resource-role rows.
		converter.save(new Policy[]{policy});
		assertEquals(4, rows("jeus_role_permission"));
		assertEquals(5, rows("jeus_resource_permission"));
		assertEquals(5, rows("jeus_resource_role"));

		// Revoking bob and clearing the excluded set leaves manager a plain checked role held only
		// by alice, so 4 principal rows remain: alice, carol, dave and jeus.
		policy.getRolePolicy().getCheckedPermissionOwners(new RolePermission("manager")).remove(new PrincipalImpl("bob"));
		policy.getRolePolicy().getExcludedPermissions().clear();
		converter.save(new Policy[]{policy});
		Policy loaded = ((Policy[]) converter.load())[0];
		assertPolicyEquals(expectedAfterSave(policy), loaded);
		// With no principal given, a checked role is now DENIED rather than EXCLUDED.
		assertEquals(PermissionMap.DENIED, loaded.getRolePolicy().checkPermission(new RolePermission("manager")));
		assertEquals(4, rows("jeus_role_principal"));
	}

	@Test
	public void anotherDomainKeepsItsOwnRows() throws Exception {
		converter("SYSTEM_DOMAIN", null).save(new Policy[]{samplePolicy()});
		Policy other = new Policy();
		// OTHER_DOMAIN reuses role and context names from SYSTEM_DOMAIN in the same database, and
		// each domain's load must return only that domain's rows.
		other.getRolePolicy().addPermission(new RolePermission("manager"), new Object[]{new PrincipalImpl("erin")}, false, false);
		other.getResourcePolicy("ctx", true).addPermission(new ResourcePermission("app.orders", "read"),
				new Object[]{new RoleImpl("manager")}, false, false);
		CustomJeusDBPoliciesConverter otherConverter = converter("OTHER_DOMAIN", null);
		otherConverter.save(new Policy[]{other});

		assertPolicyEquals(expectedAfterSave(samplePolicy()), ((Policy[]) converter("SYSTEM_DOMAIN", null).load())[0]);
		// The other domain loads back equal to its own policy, with no administrator or jeus.*
		// rows.
		assertPolicyEquals(other, ((Policy[]) otherConverter.load())[0]);
	}

	@Test
	public void loadsOneContext() throws Exception {
		Policy policy = samplePolicy();
		CustomJeusDBPoliciesConverter converter = converter("SYSTEM_DOMAIN", null);
		converter.save(new Policy[]{policy});

		// Loading by context id returns a Policy holding only that context's resources, while its
		// role policy still holds every role, administrator included.
		Policy context = (Policy) converter.load("ctx2");
		assertEquals(1, context.getResourcePolicyIds().size());
		assertEquals(policy.getResourcePolicy("ctx2"), context.getResourcePolicy("ctx2"));
		assertNull(context.getResourcePolicy("ctx"));
		assertEquals(expectedAfterSave(policy).getRolePolicy(), context.getRolePolicy());
	}

	@Test
	public void storesQuotesAndEachPermissionsOwnActionsAndFlags() throws Exception {
		Policy first = new Policy();
		// Single quotes in the role, principal, resource and domain names must survive a save and
		// a load.
		first.getRolePolicy().addPermission(new RolePermission("o'clock"), new Object[]{new PrincipalImpl("o'brien")}, false, false);
		first.getResourcePolicy("ctx", true).addPermission(new ResourcePermission("app.o'neil", "read"),
				new Object[]{new RoleImpl("o'clock")}, true, false);
		Policy second = new Policy();
		// A second policy with a null action and no owners checks that each permission keeps its
		// own actions and flags when two policies are saved together.
		second.getResourcePolicy("ctx", true).addPermission(new ResourcePermission("app.any", null), new Object[0], false, false);
		CustomJeusDBPoliciesConverter converter = converter("O'HARA", null);
		converter.save(new Policy[]{first, second});

		// The load yields one policy, so the expected result is first with second's ctx
		// permissions added to it.
		first.getResourcePolicy("ctx").add(second.getResourcePolicy("ctx"));
		assertPolicyEquals(first, ((Policy[]) converter.load())[0]);
	}

	@Test
	public void anUpdateLeavesTheOtherRowsOfItsIdAlone() throws Exception {
		CustomJeusDBPoliciesConverter converter = converter("SYSTEM_DOMAIN", null);
		try (Connection connection = DriverManager.getConnection(url, "sa", "")) {
			// Rows for guest and jeus.admin are inserted directly, outside the converter, before
			// its first save.
			connection.createStatement().executeUpdate("insert into jeus_role_permission values('0', 'guest', null, "
					+ "'jeus.security.resource.RolePermission', 'false', 'false')");
			connection.createStatement().executeUpdate("insert into jeus_resource_permission values('0', 'jeus.admin', '*', "
					+ "'jeus.security.resource.ResourcePermission', 'false', 'false')");
		}
		Policy policy = new Policy();
		policy.getRolePolicy().addPermission(new RolePermission("administrator"), new Object[]{new PrincipalImpl("jeus")}, true, false);
		policy.getResourcePolicy("default", true).addPermission(new ResourcePermission("jeus.*", "read"),
				new Object[]{new RoleImpl("administrator")}, false, false);
		converter.save(new Policy[]{policy});

		Policy loaded = ((Policy[]) converter.load())[0];
		// administrator keeps the excluded flag of the saved policy; guest stays a permission with
		// no owners, so its check is DENIED.
		assertEquals(PermissionMap.EXCLUDED, loaded.getRolePolicy().checkPermission(new RolePermission("administrator")));
		assertEquals(PermissionMap.DENIED, loaded.getRolePolicy().checkPermission(new RolePermission("guest")));
		assertTrue(loaded.getRolePolicy().getAllPermissions().contains(new RolePermission("guest")));
		// default must hold both jeus.* with the saved read action and the pre-inserted
		// jeus.admin.
		assertTrue(loaded.getResourcePolicy("default").getAllPermissions().contains(new ResourcePermission("jeus.*", "read")));
		assertTrue(loaded.getResourcePolicy("default").getAllPermissions().contains(new ResourcePermission("jeus.admin", "*")));
	}
}
