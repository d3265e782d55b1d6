/* A small stand-in for part of the server's util module, which is not part of this project. */
package jeus.util.security;

import java.io.File;

public class SecurityConstants {
	public static final String DEFAULT_CACHE_FILE_PATH = System.getProperty("user.home") + File.separator + ".jeus"
			+ File.separator + "login-cache";
}
