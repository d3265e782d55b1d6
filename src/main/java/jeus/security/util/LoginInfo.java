/*
 * Turns a user name and password into one Base64 token and back. The token is built by writing
 * both strings with length prefixes, and getUsernamePassword reads them back in the same order.
 */
package jeus.security.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Base64;

import jeus.util.security.encrypt.DecryptionException;
import jeus.util.security.encrypt.EncryptionException;

/**
 * One user name and password as the login cache file stores them: encoded in
 * LoginCacheFile.ENCRYPTION_ALGORITHM as one token with no white space.
 */
public class LoginInfo {
	private final String encoded;

	public LoginInfo(String encoded) {
		this.encoded = encoded;
	}

	public LoginInfo(String username, String password) throws EncryptionException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(bytes);
			// Each writeUTF adds a length prefix, so a password containing any character still
			// splits back cleanly.
			output.writeUTF(username);
			output.writeUTF(password);
			output.flush();
			this.encoded = Base64.getEncoder().encodeToString(bytes.toByteArray());
		} catch (IOException e) {
			throw new EncryptionException("Cannot encode the login of " + username, e);
		}
	}

	public UsernameAndPassword getUsernamePassword() throws DecryptionException {
		try {
			// Reads the name first and the password second, mirroring the order of the writes.
			DataInputStream input = new DataInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(encoded)));
			return new UsernameAndPassword(input.readUTF(), input.readUTF());
		} catch (IOException | IllegalArgumentException e) {
			throw new DecryptionException("Cannot decode the login information", e);
		}
	}

	public String getEncryptedUsernamePassword() {
		return encoded;
	}
}
