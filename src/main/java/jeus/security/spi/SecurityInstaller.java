package jeus.security.spi;

import jeus.security.base.Environment;

/**
 * Holds what the host gives when it installs security in this VM: the VM's Environment and the
 * domain's global password.
 */
public class SecurityInstaller {
	private static Environment environment;
	private static String globalPassword;

	public static synchronized void installSecurity(Environment environment, String globalPassword) {
		SecurityInstaller.environment = environment;
		SecurityInstaller.globalPassword = globalPassword;
	}

	public static synchronized Environment getEnvironment() {
		return environment;
	}

	public static synchronized String getGlobalPassword() {
		return globalPassword;
	}

	public static synchronized boolean isSecurityInstalled() {
		return environment != null;
	}
}
