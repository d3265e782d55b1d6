/*
 * A checked exception that carries only a text message.
 */
package jeus.security.util;

public class SQLGeneratorException extends Exception {
	public SQLGeneratorException(String message) {
		super(message);
	}
}
