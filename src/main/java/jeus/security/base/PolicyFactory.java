package jeus.security.base;

public class PolicyFactory {
	/**
	 * Returns a new Policy of the named class, a plain Policy when the name is null.
	 */
	public static Policy getPolicyFactory(String className) throws Exception {
		if (className == null)
			return new Policy();
		return (Policy) Class.forName(className).getDeclaredConstructor().newInstance();
	}
}
