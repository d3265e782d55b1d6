/* A small stand-in for part of the server's util module, which is not part of this project. */
package jeus.util.security.encrypt;

public class EncryptionException extends Exception {
	public EncryptionException(String message, Throwable cause) {
		super(message, cause);
	}
}
