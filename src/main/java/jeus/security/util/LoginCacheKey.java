package jeus.security.util;

import java.util.Objects;

/**
 * Names one login cache entry: a prefix such as the domain, and a postfix such as the user name.
 */
public class LoginCacheKey {
	private final String keyPrefix;
	private final String keyPostfix;

	public LoginCacheKey(String keyPrefix, String keyPostfix) {
		this.keyPrefix = keyPrefix;
		this.keyPostfix = keyPostfix;
	}

	public String getKeyPrefix() {
		return keyPrefix;
	}

	public String getKeyPostfix() {
		return keyPostfix;
	}

	@Override
	public boolean equals(Object anotherObject) {
		return anotherObject instanceof LoginCacheKey && Objects.equals(keyPrefix, ((LoginCacheKey) anotherObject).keyPrefix)
				&& Objects.equals(keyPostfix, ((LoginCacheKey) anotherObject).keyPostfix);
	}

	@Override
	public int hashCode() {
		return Objects.hash(keyPrefix, keyPostfix);
	}

	@Override
	public String toString() {
		return keyPrefix + ":" + keyPostfix;
	}
}
