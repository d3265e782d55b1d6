/*
 * Checks a password validator built with five rule flags and an allowed length of 8 to 12. A valid
 * password passes, and a refusal's reason gives one line for each broken rule. The length bounds
 * are inclusive, and two validators keep separate settings.
 */
package jeus.security.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DefaultPasswordValidatorTest {

	private final DefaultPasswordValidator validator = new DefaultPasswordValidator(true, true, true, true, true, 8, 12);

	@Test
	public void acceptsAPasswordThatMeetsEveryRule() {
		assertTrue(validator.validatePassword("alice", "Secret#42x"));
	}

	@Test
	public void refusalNamesEachBrokenRule() {
		assertFalse(validator.validatePassword("alice", "alice#X"));
		String reason = validator.getFailReason();
		assertTrue(reason, reason.startsWith("The password breaks the password rules:"));
		assertTrue(reason, reason.contains("It must contain a digit."));
		assertTrue(reason, reason.contains("It must be at least 8 characters long."));
		assertTrue(reason, reason.contains("It must not contain the user id."));
		assertFalse(reason, reason.contains("special character"));
		assertFalse(reason, reason.contains("capital letter"));
		assertFalse(reason, reason.contains("small letter"));
		// The four lines are the heading plus the three broken rules, digit, length and user id; #
		// and X and the small letters meet the other rules.
		assertEquals(reason, 4, reason.split("\n").length);
	}

	@Test
	public void lengthBoundsAreInclusive() {
		// Abcde#12 has 8 characters and Abcdefg#1234 has 12, so both pass, while one character
		// fewer or one more fails.
		assertTrue(validator.validatePassword("bob", "Abcde#12"));
		assertFalse(validator.validatePassword("bob", "Abcd#12"));
		assertTrue(validator.validatePassword("bob", "Abcdefg#1234"));
		assertFalse(validator.validatePassword("bob", "Abcdefgh#1234"));
		assertTrue(validator.getFailReason(), validator.getFailReason().contains("at most 12 characters"));
	}

	@Test
	public void eachValidatorKeepsItsOwnRules() {
		DefaultPasswordValidator lenient = new DefaultPasswordValidator(false, false, false, false, false, 1, 100);
		assertFalse(validator.validatePassword("alice", "password"));
		assertTrue(lenient.validatePassword("alice", "password"));
	}
}
