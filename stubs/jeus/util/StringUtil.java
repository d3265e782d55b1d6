/* A small stand-in for part of the server's util module, which is not part of this project. */
package jeus.util;

import java.util.StringTokenizer;

public class StringUtil {
	public static final String lineSeparator = System.lineSeparator();

	/** Splits the string on any of the delimiter characters, dropping empty tokens. */
	public static String[] getTokenizedStringArray(String string, String delimiters) {
		StringTokenizer tokenizer = new StringTokenizer(string, delimiters);
		String[] tokens = new String[tokenizer.countTokens()];
		for (int i = 0; i < tokens.length; i++)
			tokens[i] = tokenizer.nextToken();
		return tokens;
	}
}
