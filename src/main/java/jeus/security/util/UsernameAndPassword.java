/*
 * An immutable pair of a user name and a password, set once by the constructor and read through
 * two getters.
 */
package jeus.security.util;

public class UsernameAndPassword {
	private final String username;
	private final String password;

	public UsernameAndPassword(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
