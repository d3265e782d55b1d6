/* A small stand-in for part of the server's util module, which is not part of this project. */
package jeus.util;

public class JeusRuntimeException extends RuntimeException {
	public JeusRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
