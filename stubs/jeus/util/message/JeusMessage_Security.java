/* A small stand-in for part of the server's util module, which is not part of this project. */
package jeus.util.message;

import java.util.logging.Level;

public class JeusMessage_Security {
	public static final String _74 = "No reply came from the security peer in time.";
	public static final Level _74_LEVEL = Level.WARNING;
	public static final String _75 = "Failed to write a security message to the connection.";
	public static final Level _75_LEVEL = Level.WARNING;
	public static final String _76 = "Sending the security message again over the connection to {0}.";
	public static final Level _76_LEVEL = Level.INFO;
	public static final String _77 = "Failed to write the login cache file {0}.";
	public static final Level _77_LEVEL = Level.SEVERE;
	public static final String _78 = "Failed to read the login cache file {0}.";
	public static final Level _78_LEVEL = Level.SEVERE;
	public static final String _238 = "# Login cache file: one line per domain:user with its encoded login information";
	public static final String _300 = "The password breaks the password rules:\n";
	public static final String _301 = "It must contain a special character.";
	public static final String _302 = "It must contain a capital letter.";
	public static final String _303 = "It must contain a small letter.";
	public static final String _304 = "It must not contain the user id.";
	public static final String _305 = "It must contain a digit.";
	public static final String _306 = "It must be at least {0} characters long.";
	public static final String _307 = "It must be at most {0} characters long.";
}
