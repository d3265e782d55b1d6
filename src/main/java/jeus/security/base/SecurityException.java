package jeus.security.base;

/**
 * A checked security failure, apart from the ServiceException of a failed service.
 */
public class SecurityException extends Exception {
}
