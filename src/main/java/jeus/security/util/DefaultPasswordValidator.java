/*
 * Checks a candidate password against configurable rules: required special characters, capitals,
 * lowercase letters and digits, a ban on containing the user id, and minimum and maximum length.
 * validatePassword counts character classes and collects one message per broken rule. If any rule
 * failed, it stores the combined text for getFailReason to return.
 */
package jeus.security.util;

import jeus.util.PasswordValidator;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Security;

public class DefaultPasswordValidator implements PasswordValidator {
	private int minLength;
	private int maxLength;
	private boolean forceSpecialChar;
	private boolean forceCapitalLetter;
	private boolean forceSmallLetter;
	private boolean forceNumber;
	private boolean denyUsername;
	/**
	 * Holds the text of the most recent failed validation; a passing call leaves it unchanged.
	 */
	private String failReason = "";

	public DefaultPasswordValidator(boolean forceSChar, boolean forceCLetter, boolean forceSLetter,
			boolean forceN, boolean denyID, int min, int max) {
		forceSpecialChar = forceSChar;
		forceCapitalLetter = forceCLetter;
		forceSmallLetter = forceSLetter;
		forceNumber = forceN;
		denyUsername = denyID;
		minLength = min;
		maxLength = max;
	}

	@Override
	public boolean validatePassword(String id, String password) {
		boolean result = false;
		int numOfSpecial = 0;
		int numOfUpperLetters = 0;
		int numOfLowerLetters = 0;
		int numOfDigits = 0;

		// count character classes over the printable ASCII range
		byte[] bytes = password.getBytes();
		// Counts bytes of the platform default encoding, not chars; bytes beyond ASCII are
		// negative, so they never fall in the punctuation ranges, which cover printable ASCII
		// except letters and digits.
		for (byte tempByte : bytes) {
			if (tempByte >= 0x21 && tempByte <= 0x2F || tempByte >= 0x3A && tempByte <= 0x40
					|| tempByte >= 0x5B && tempByte <= 0x60 || tempByte >= 0x7B && tempByte <= 0x7E)
				numOfSpecial++;

			char tempChar = (char) tempByte;

			if (Character.isDigit(tempChar))
				numOfDigits++;

			if (Character.isUpperCase(tempChar))
				numOfUpperLetters++;

			if (Character.isLowerCase(tempChar))
				numOfLowerLetters++;
		}

		// Every rule is checked independently, so all failures are reported together, one per
		// line.
		StringBuilder errorMessage = new StringBuilder();

		if (forceSpecialChar && numOfSpecial == 0)
			errorMessage.append(JeusMessageBundles.getMessage(JeusMessage_Security._301)).append("\n");

		if (forceCapitalLetter && numOfUpperLetters == 0)
			errorMessage.append(JeusMessageBundles.getMessage(JeusMessage_Security._302)).append("\n");

		if (forceSmallLetter && numOfLowerLetters == 0)
			errorMessage.append(JeusMessageBundles.getMessage(JeusMessage_Security._303)).append("\n");

		if (denyUsername && password.contains(id))
			errorMessage.append(JeusMessageBundles.getMessage(JeusMessage_Security._304)).append("\n");

		if (forceNumber && numOfDigits == 0)
			errorMessage.append(JeusMessageBundles.getMessage(JeusMessage_Security._305)).append("\n");

		// Lengths are measured in chars, unlike the byte-based counts above; with min 8, a
		// five-char password fails here with 8 filled into the message.
		if (password.length() < minLength)
			errorMessage.append(JeusMessageBundles.getMessage(JeusMessage_Security._306,
					new Object[]{minLength}))
					.append("\n");

		if (password.length() > maxLength)
			errorMessage.append(JeusMessageBundles.getMessage(JeusMessage_Security._307,
					new Object[]{maxLength}))
					.append("\n");

		if (errorMessage.length() == 0)
			result = true;
		else {
			// The general message comes first, then the per-rule lines, each ending in a newline.
			failReason = JeusMessageBundles.getMessage(JeusMessage_Security._300) + errorMessage.toString();
		}

		return result;
	}

	// jeus.util.PasswordValidator
	@Override
	public String getFailReason() {
		return failReason;
	}
}
