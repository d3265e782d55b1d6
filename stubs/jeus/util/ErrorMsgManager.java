/* A small stand-in for part of the server's util module, which is not part of this project. */
package jeus.util;

import jeus.util.message.JeusMessageBundles;

public class ErrorMsgManager {
	public static String getErrorStringMessage(String pattern, Object... arguments) {
		return JeusMessageBundles.getMessage(pattern, arguments);
	}
}
