/* A small stand-in for part of the server's util module, which is not part of this project. */
package jeus.util;

public interface PasswordValidator {
	boolean validatePassword(String id, String password);

	String getFailReason();
}
