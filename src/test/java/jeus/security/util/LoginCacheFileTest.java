/*
 * Checks a file of cached logins keyed by domain and user name, both at an explicit path and at
 * the default path under user.home. Entries are added, read back as username and password pairs,
 * and removed; removing an unknown entry raises an IOException naming domain:user. The
 * default-path test also checks that clearing deletes the file.
 */
package jeus.security.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class LoginCacheFileTest {

	private static File home;

	@BeforeClass
	public static void pointUserHomeAtATemporaryFolder() throws IOException {
		// before LoginCacheFile is loaded, so that its default path lies there
		home = Files.createTempDirectory("login-cache-home").toFile();
		System.setProperty("user.home", home.getPath());
	}

	@Test
	public void addsGetsAndRemovesLogins() throws Exception {
		String path = new File(Files.createTempDirectory("login-cache").toFile(), "cache").getPath();
		// A space and a colon in the password, and later a space in the user name, must read back
		// unchanged.
		LoginCacheFile.add(path, "domain1", "alice", "pass word:1");
		LoginCacheFile.add(path, "domain1", "bob", "secret2");

		assertEquals("alice", LoginCacheFile.get(path, "domain1", "alice").getUsername());
		assertEquals("pass word:1", LoginCacheFile.get(path, "domain1", "alice").getPassword());
		assertEquals("secret2", LoginCacheFile.get(path, "domain1", "bob").getPassword());
		List<String> lines = Files.readAllLines(new File(path).toPath());
		assertTrue(lines.get(0).startsWith("#"));
		// The file holds a header line starting with # plus one line per entry, so two entries
		// give three lines.
		assertEquals(3, lines.size());
		LoginCacheFile.add(path, "domain1", "mary ann", "secret4");
		assertEquals("secret4", LoginCacheFile.get(path, "domain1", "mary ann").getPassword());

		LoginCacheFile.remove(path, "domain1", "bob");
		assertNull(LoginCacheFile.get(path, "domain1", "bob"));
		assertEquals("alice", LoginCacheFile.get(path, "domain1", "alice").getUsername());
		try {
			LoginCacheFile.remove(path, "domain2", "alice");
			fail("an unknown entry was removed");
		} catch (IOException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("domain2:alice"));
		}
	}

	@Test
	public void defaultPathHoldsGetAllAndClear() throws Exception {
		LoginCacheFile.add("domain1", "carol", "secret3");
		assertTrue(new File(LoginCacheFile.DEFAULT_CACHE_FILE_PATH).getPath().startsWith(home.getPath()));
		assertEquals("secret3", LoginCacheFile.get("domain1", "carol").getPassword());
		// getAll counts only carol, because the other test writes to its own path.
		assertEquals(1, LoginCacheFile.getAll().size());

		LoginCacheFile.clear();
		assertFalse(new File(LoginCacheFile.DEFAULT_CACHE_FILE_PATH).exists());
		assertTrue(LoginCacheFile.getAll().isEmpty());
	}
}
