/* A small stand-in for part of the server's util module, which is not part of this project. */
package jeus.util;

/** Thrown when a reply does not come in time. */
public class WaitTimeoutException extends Exception {
	public WaitTimeoutException(String message) {
		super(message);
	}
}
