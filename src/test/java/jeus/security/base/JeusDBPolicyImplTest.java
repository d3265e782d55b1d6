/*
 * Checks the permission decisions of a policy that the converter loads as the database-backed
 * class, after a plain policy has been saved into an in-memory H2 database. Class setup saves the
 * sample policy, plus an excluded app.secret permission, through a converter with no policy class.
 * It then keeps a second converter over the same database that loads JeusDBPolicyImpl instances.
 * Each test loads a policy from that converter and asserts GRANTED, DENIED, EXCLUDED or UNCHECKED
 * by context, by principal or by principal array. The last test uses its own database to show that
 * an already loaded policy follows later saves through the converter that produced it.
 */
package jeus.security.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.security.Principal;

import org.junit.BeforeClass;
import org.junit.Test;

import jeus.security.impl.aznrep.CustomJeusDBPoliciesConverter;
import jeus.security.impl.aznrep.CustomJeusDBPoliciesConverterTest;
import jeus.security.resource.PrincipalImpl;
import jeus.security.resource.ResourcePermission;
import jeus.security.resource.RolePermission;

public class JeusDBPolicyImplTest {

	private static final Principal ALICE = new PrincipalImpl("alice");
	private static final Principal CAROL = new PrincipalImpl("carol");
	private static final Principal DAVE = new PrincipalImpl("dave");
	private static final ResourcePermission READ_ORDERS = new ResourcePermission("app.orders", "read");

	private static CustomJeusDBPoliciesConverter converter;

	@BeforeClass
	public static void savePlainPolicyAndLoadItAsDatabasePolicy() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the saving connection closes,
		// so the later loads still see the saved rows.
		String url = "jdbc:h2:mem:decisions;DB_CLOSE_DELAY=-1";
		Policy plain = CustomJeusDBPoliciesConverterTest.samplePolicy();
		// app.secret gets no owners and the excluded flag, so its check is expected to be EXCLUDED
		// even for dave, who holds auditor.
		plain.getResourcePolicy("ctx").addPermission(new ResourcePermission("app.secret", "read"), new Object[0], true, false);
		// This converter only writes the rows; the one built next, over the same URL and naming
		// the policy class, is the one every test loads from.
		new CustomJeusDBPoliciesConverter("SYSTEM_DOMAIN", "h2", "org.h2.Driver", url, "sa", "", null)
				.save(new Policy[]{plain});
		converter = new CustomJeusDBPoliciesConverter("SYSTEM_DOMAIN", "h2", "org.h2.Driver", url, "sa", "",
				JeusDBPolicyImpl.class.getName());
	}

	private static JeusDBPolicyImpl load() throws Exception {
		// With a policy class name given, load returns an Object array, and its first element is
		// the database-backed policy.
		return (JeusDBPolicyImpl) ((Object[]) converter.load())[0];
	}

	@Test
	public void decidesFromTheDatabase() throws Exception {
		JeusDBPolicyImpl policy = load();
		// dave holds auditor, and auditor maps to app.orders read,write in ctx, so both the role
		// and the read are GRANTED; in ctx2 the name app.reports.* covers app.reports.daily.
		assertEquals(PermissionMap.GRANTED, policy.checkPermission("ctx", DAVE, new RolePermission("auditor")));
		assertEquals(PermissionMap.GRANTED, policy.checkPermission("ctx", DAVE, READ_ORDERS));
		assertEquals(PermissionMap.GRANTED, policy.checkPermission("ctx2", DAVE, new ResourcePermission("app.reports.daily", "read")));
		// carol holds only clerk, so auditor and the resources mapped to it are DENIED to her.
		assertEquals(PermissionMap.DENIED, policy.checkPermission("ctx", CAROL, new RolePermission("auditor")));
		assertEquals(PermissionMap.DENIED, policy.checkPermission("ctx", CAROL, READ_ORDERS));
		// the seeded user jeus holds administrator, which holds jeus.* in the context default
		assertEquals(PermissionMap.GRANTED, policy.checkPermission(new PrincipalImpl("jeus"), new ResourcePermission("jeus.server", "start")));
		// The form without a context is checked against the seeded jeus.* grant, which needs
		// administrator, and dave lacks that role.
		assertEquals(PermissionMap.DENIED, policy.checkPermission(DAVE, new ResourcePermission("jeus.server", "start")));
		// administrator appears only through the seed rows, so finding it in the text shows that
		// the seeded data was loaded.
		assertTrue(policy.toString(), policy.toString().contains("administrator"));
	}

	@Test
	public void excludedAndUncheckedEndTheCheck() throws Exception {
		JeusDBPolicyImpl policy = load();
		// manager was saved excluded, so even a role check with no principal returns EXCLUDED.
		assertEquals(PermissionMap.EXCLUDED, policy.checkPermission(new RolePermission("manager")));
		// app.admin is mapped only to the excluded manager role, and the expected EXCLUDED holds
		// even for alice, who is one of manager's principals.
		assertEquals(PermissionMap.EXCLUDED, policy.checkPermission("ctx", ALICE, new ResourcePermission("app.admin", "delete")));
		assertEquals(PermissionMap.EXCLUDED, policy.checkPermission("ctx", DAVE, new ResourcePermission("app.secret", "read")));
		// clerk was saved unchecked, so the role and app.desk, which is mapped to clerk, come out
		// UNCHECKED without any principal, while app.orders needs auditor and is DENIED without
		// one.
		assertEquals(PermissionMap.UNCHECKED, policy.checkPermission("ctx", new RolePermission("clerk")));
		assertEquals(PermissionMap.UNCHECKED, policy.checkPermission("ctx", new ResourcePermission("app.desk", "read")));
		assertEquals(PermissionMap.DENIED, policy.checkPermission("ctx", READ_ORDERS));
	}

	@Test
	public void unknownContextAndPrincipalArrays() throws Exception {
		JeusDBPolicyImpl policy = load();
		// A context id with no resource policy gives DENIED rather than an error, both for one
		// principal and for an array.
		assertEquals(PermissionMap.DENIED, policy.checkPermission("nowhere", DAVE, READ_ORDERS));
		assertEquals(PermissionMap.DENIED, policy.checkPermission("nowhere", new Principal[]{DAVE}, READ_ORDERS));
		// An array is GRANTED when any member qualifies: carol fails, but dave holds auditor.
		assertEquals(PermissionMap.GRANTED, policy.checkPermission("ctx", new Principal[]{CAROL, DAVE}, READ_ORDERS));
		assertEquals(PermissionMap.GRANTED, policy.checkPermission("ctx", new Principal[]{CAROL, DAVE}, new RolePermission("auditor")));
		assertEquals(PermissionMap.DENIED, policy.checkPermission("ctx", new Principal[]{CAROL, ALICE}, READ_ORDERS));
		// An empty array holds nobody, so even the auditor role is DENIED.
		assertEquals(PermissionMap.DENIED, policy.checkPermission("ctx", new Principal[0], new RolePermission("auditor")));
		// app.admin is reached only through the excluded manager role, so EXCLUDED wins even for
		// dave.
		assertEquals(PermissionMap.EXCLUDED, policy.checkPermission("ctx", new Principal[]{DAVE}, new ResourcePermission("app.admin", "read")));
	}

	@Test
	public void cloneEqualsAndRemoveTakesResourcesAway() throws Exception {
		JeusDBPolicyImpl policy = load();
		// The clone must be a distinct object that still compares equal to the original.
		Object copy = policy.clone();
		assertNotSame(policy, copy);
		assertEquals(policy, copy);

		// Removing the policy loaded for ctx2 alone takes ctx2's grant away and leaves ctx in
		// place; the earlier clone keeps its ctx2 grant, so the copy does not share that state.
		policy.remove((JeusDBPolicyImpl) converter.load("ctx2"));
		assertEquals(PermissionMap.DENIED, policy.checkPermission("ctx2", DAVE, new ResourcePermission("app.reports.daily", "read")));
		assertEquals(PermissionMap.GRANTED, policy.checkPermission("ctx", DAVE, READ_ORDERS));
		assertEquals(PermissionMap.GRANTED, ((JeusDBPolicyImpl) copy).checkPermission("ctx2", DAVE, new ResourcePermission("app.reports.daily", "read")));
	}

	@Test
	public void decisionsFollowASaveThroughTheSameConverter() throws Exception {
		// Uses a separate database, so the re-saves here leave the class-level rows alone.
		CustomJeusDBPoliciesConverter sameConverter = new CustomJeusDBPoliciesConverter("SYSTEM_DOMAIN", "h2", "org.h2.Driver",
				"jdbc:h2:mem:resave;DB_CLOSE_DELAY=-1", "sa", "", JeusDBPolicyImpl.class.getName());
		Policy plain = CustomJeusDBPoliciesConverterTest.samplePolicy();
		// alice is added as a second auditor, so the role still has a holder after dave is
		// revoked.
		plain.getRolePolicy().addPermission(new RolePermission("auditor"), new Object[]{ALICE}, false, false);
		sameConverter.save(new Policy[]{plain});
		JeusDBPolicyImpl policy = (JeusDBPolicyImpl) ((Object[]) sameConverter.load())[0];
		assertEquals(PermissionMap.GRANTED, policy.checkPermission("ctx", DAVE, READ_ORDERS));

		// dave is revoked in the plain policy and saved again through the same converter; the
		// policy loaded earlier must change its answers without being loaded again.
		plain.getRolePolicy().getCheckedPermissionOwners(new RolePermission("auditor")).remove(DAVE);
		sameConverter.save(new Policy[]{plain});
		assertEquals(PermissionMap.DENIED, policy.checkPermission("ctx", DAVE, READ_ORDERS));
		assertEquals(PermissionMap.GRANTED, policy.checkPermission("ctx", ALICE, READ_ORDERS));
	}
}
