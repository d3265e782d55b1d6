/* A small stand-in for part of the server's util module, which is not part of this project. */
package jeus.util.security.encrypt;

public class DecryptionException extends Exception {
	public DecryptionException(String message, Throwable cause) {
		super(message, cause);
	}
}
