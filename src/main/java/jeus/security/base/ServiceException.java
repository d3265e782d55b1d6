/*
 * A checked exception for a failed service, carrying a message and optionally a cause.
 */
package jeus.security.base;

public class ServiceException extends Exception {
	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
