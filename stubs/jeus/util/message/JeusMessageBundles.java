/* A small stand-in for part of the server's util module, which is not part of this project. */
package jeus.util.message;

import java.text.MessageFormat;

public class JeusMessageBundles {
	public static String getMessage(String pattern, Object... arguments) {
		return MessageFormat.format(pattern, arguments);
	}
}
