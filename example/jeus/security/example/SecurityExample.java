/*
 * Runs a sample host in one VM: it installs security with a localhost Environment on the listen
 * port, exports the security network service, checks two candidate passwords, writes and edits a
 * login cache file, then saves a policy to a database and reads it back. The policy has two
 * levels. The role policy gives role operator to principal scott, and the resource policy of
 * context shop gives order access to operator. Only the reloaded policy is checked, so the result
 * depends on what the database round trip keeps.
 */
package jeus.security.example;

import java.io.File;
import java.nio.file.Files;

import jeus.security.base.Environment;
import jeus.security.base.JeusDBPolicyImpl;
import jeus.security.base.Policy;
import jeus.security.base.SecurityNetworkServer;
import jeus.security.impl.aznrep.CustomJeusDBPoliciesConverter;
import jeus.security.resource.PrincipalImpl;
import jeus.security.resource.ResourcePermission;
import jeus.security.resource.RoleImpl;
import jeus.security.resource.RolePermission;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.DefaultPasswordValidator;
import jeus.security.util.LoginCacheFile;
import jeus.security.util.UsernameAndPassword;
import jeus.util.server.JeusEnvironment;

/**
 * Does the host's part: installs security, exports the security network service, and calls each
 * job once. Arguments: [driver url user password] [login cache folder]; without them H2 in memory
 * and a temporary folder. The listen port is the system property jeus.listenport.
 */
public class SecurityExample {
	public static void main(String[] args) throws Exception {
		boolean database = args.length >= 4;
		String driver = database ? args[0] : "org.h2.Driver";
		String url = database ? args[1] : "jdbc:h2:mem:example;DB_CLOSE_DELAY=-1";
		String user = database ? args[2] : "sa";
		String password = database ? args[3] : "";
		// With 1 or 5 arguments the last one is the cache folder, so 5 arguments give both a
		// database and a folder. With 0 or 4 arguments a new temporary folder is made.
		File folder = args.length % 4 == 1 ? new File(args[args.length - 1]) : Files.createTempDirectory("login-cache").toFile();

		int port = JeusEnvironment.getListenPort();
		// Installs this VM as a server (client false) reached at localhost on the listen port,
		// with the global password that connecting peers must send.
		SecurityInstaller.installSecurity(new Environment(false, new String[]{"localhost"}, new int[]{port}), "global-secret");
		SecurityNetworkServer.getNetworkService().export();
		System.out.println("Security network service on port " + port + ", peers: "
				+ SecurityNetworkServer.getRemoteEnvironments().length);

		DefaultPasswordValidator validator = new DefaultPasswordValidator(true, true, true, true, true, 8, 20);
		for (String candidate : new String[]{"Tiger#2026", "scott1"}) {
			boolean accepted = validator.validatePassword("scott", candidate);
			System.out.println("Password " + candidate + ": " + (accepted ? "accepted" : "refused. " + validator.getFailReason()));
		}

		String cache = new File(folder, "login-cache").getPath();
		LoginCacheFile.add(cache, "SYSTEM_DOMAIN", "administrator", "Admin#2026");
		LoginCacheFile.add(cache, "SYSTEM_DOMAIN", "scott", "Tiger#2026");
		UsernameAndPassword login = LoginCacheFile.get(cache, "SYSTEM_DOMAIN", "scott");
		System.out.println("Login cache " + cache + " gives " + login.getUsername() + " / " + login.getPassword());
		// Only scott's entry should remain, which the next line shows by printing the raw file.
		LoginCacheFile.remove(cache, "SYSTEM_DOMAIN", "administrator");
		System.out.println("After removing administrator it holds: " + new String(Files.readAllBytes(new File(cache).toPath())).trim());

		Policy policy = new Policy();
		policy.getRolePolicy().addPermission(new RolePermission("operator"), new Object[]{new PrincipalImpl("scott")}, false, false);
		policy.getResourcePolicy("shop", true).addPermission(new ResourcePermission("shop.orders.*", "read,write"),
				new Object[]{new RoleImpl("operator")}, false, false);
		// The vendor is the second colon-separated field of the URL: jdbc:h2:mem:example gives h2.
		CustomJeusDBPoliciesConverter converter = new CustomJeusDBPoliciesConverter("SYSTEM_DOMAIN", url.split(":")[1], driver,
				url, user, password, JeusDBPolicyImpl.class.getName());
		converter.save(new Policy[]{policy});
		JeusDBPolicyImpl loaded = (JeusDBPolicyImpl) ((Policy[]) converter.load())[0];
		ResourcePermission readOrder = new ResourcePermission("shop.orders.42", "read");
		// Under Policy.checkPermission, scott reaches the read through role operator, whose
		// shop.orders.* read,write implies shop.orders.42 read. tiger holds no role, so tiger is
		// denied.
		for (String name : new String[]{"scott", "tiger"})
			System.out.println(name + " reads shop.orders.42: " + loaded.checkPermission("shop", new PrincipalImpl(name), readOrder));
	}
}
