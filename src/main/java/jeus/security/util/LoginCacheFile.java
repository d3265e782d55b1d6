/*
 * Stores cached user names and passwords in a text file keyed by a prefix and postfix pair, and
 * lets callers read, add, remove or clear entries. Every static helper creates a fresh instance
 * for a path, loads the whole file into a map with load, changes the map, and rewrites the whole
 * file with write. Lines are written as key, one space and the encoded login info, which is the
 * shape load parses back. An empty map deletes the file instead.
 */
package jeus.security.util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jeus.util.ErrorMsgManager;
import jeus.util.JeusRuntimeException;
import jeus.util.StringUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Security;
import jeus.util.message.JeusMessage_Security_Exception;
import jeus.util.security.SecurityConstants;
import jeus.util.security.encrypt.DecryptionException;
import jeus.util.security.encrypt.EncryptionException;

/**
 * Reads and writes cached login information in a file, one entry per key.
 */
public final class LoginCacheFile {
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.security");

	public static final String ENCRYPTION_ALGORITHM = "base64";
	private static final String FIRST_LINE = JeusMessageBundles.getMessage(JeusMessage_Security._238);

	public static final String DEFAULT_CACHE_FILE_PATH = SecurityConstants.DEFAULT_CACHE_FILE_PATH;

	private File cacheFile;
	/**
	 * Compared with the file's modification time in load; it starts at zero, and load reads the
	 * file only when the times differ.
	 */
	private long lastModified;

	public String getPath() {
		return cacheFile.getAbsolutePath();
	}

	public LoginCacheFile() throws IOException {
		this(DEFAULT_CACHE_FILE_PATH);
	}

	public LoginCacheFile(String path) {
		cacheFile = new File(path);
	}

	/**
	 * Lines starting with '#' are skipped. Every other line holds
	 * "prefix:postfix" followed by whitespace and the encoded login info, its last token; the
	 * postfix may hold whitespace.
	 */
	private Map<LoginCacheKey, LoginInfo> load() throws IOException {
		Map<LoginCacheKey, LoginInfo> loginInfoMap = new HashMap<LoginCacheKey, LoginInfo>();

		BufferedReader reader = null;
		// A missing file, or one whose modification time equals lastModified, yields an empty map
		// rather than an error.
		if (cacheFile.exists() && cacheFile.lastModified() != lastModified) {
			try {
				reader = new BufferedReader(new FileReader(cacheFile));
				String line = reader.readLine();

				/* parse every line */
				while (line != null) {
					if (line.startsWith("#")) { // read next line
						line = reader.readLine();
						continue;
					}

					String[] targetAndInfo = new String[2];

					// Example: the line 'dom:user name ENC' tokenizes to three tokens; the last,
					// ENC, is the login info, and the trimmed text before its last occurrence,
					// 'dom:user name', is the key.
					String[] whiteSpaceToken = StringUtil.getTokenizedStringArray(line, "\t ");
					// A single token, including a blank line reached before the first entry, is
					// rejected as malformed.
					if (whiteSpaceToken.length < 2) {
						throw new IOException(ErrorMsgManager
								.getErrorStringMessage(JeusMessage_Security_Exception._116, line));
					}

					targetAndInfo[1] = whiteSpaceToken[whiteSpaceToken.length - 1].trim();
					targetAndInfo[0] = line.substring(0, line.lastIndexOf(targetAndInfo[1])).trim();

					String targetString = targetAndInfo[0];
					// Splits at the last colon, so the prefix may contain colons but the postfix
					// may not; in the example above the prefix is dom and the postfix is 'user
					// name'. A key without any colon makes substring throw
					// StringIndexOutOfBoundsException, which the IOException handler does not
					// catch.
					int targetSeparate = targetString.lastIndexOf(":");
					String prefix = targetString.substring(0, targetSeparate);
					String postfix = targetString.substring(targetSeparate+1);

					LoginCacheKey target = new LoginCacheKey(prefix, postfix);

					LoginInfo loginInfo = new LoginInfo(targetAndInfo[1]);

					// A repeated key replaces the earlier entry, so the last line for a key wins.
					loginInfoMap.put(target, loginInfo);

					// After each entry a blank line ends parsing, so entries below it are ignored;
					// comment lines skip this check.
					line = reader.readLine();
					// stop at end of file or at a blank line
					if ((line == null) || (line.trim().equals("")))
						break;
				}
			} catch (IOException e) {
				if (logger.isLoggable(JeusMessage_Security._78_LEVEL)) {
					logger.log(JeusMessage_Security._78_LEVEL, JeusMessage_Security._78,
							cacheFile.getAbsolutePath(), e);
				}
				// Logged and rethrown so callers still see the failure; the finally block closes
				// the reader either way.
				throw e;
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception ignore) {
					}
				}
			}
		}

		return loginInfoMap;
	}
	
	public UsernameAndPassword getUsernamePassword(LoginCacheKey target) throws DecryptionException {
		Map<LoginCacheKey, LoginInfo> loginInfoMap;
		try {
			loginInfoMap = load();
		} catch (IOException e) {
			// Read failures become an unchecked JeusRuntimeException, so callers only declare
			// DecryptionException; a missing key returns null.
			throw new JeusRuntimeException(ErrorMsgManager
					.getErrorStringMessage(JeusMessage_Security_Exception._117), e);
		}
		LoginInfo loginInfo = loginInfoMap.get(target);
		if (loginInfo != null) {
			return loginInfo.getUsernamePassword();
		}
		return null;
	}

	private void write(Map<LoginCacheKey, LoginInfo> loginInfoMap) throws IOException {
		if (loginInfoMap == null) {
			return;
		} 
		
		// An empty map removes the file instead of leaving a header-only file; clear and a remove
		// of the last entry rely on this.
		if (loginInfoMap.isEmpty()){
			cacheFile.delete();
			return;
		}

		// Creates missing parent directories and the file before opening it.
		if (!cacheFile.getAbsoluteFile().getParentFile().exists())
			cacheFile.getAbsoluteFile().getParentFile().mkdirs();

		if (!cacheFile.exists())
			cacheFile.createNewFile();

		OutputStream output = null;
		try {
			// FileOutputStream truncates the file, so the whole map is rewritten each time, header
			// line first.
			output = new BufferedOutputStream(new FileOutputStream(cacheFile));
			StringBuilder builder = new StringBuilder();
			builder.append(FIRST_LINE).append(StringUtil.lineSeparator);
			
			if (loginInfoMap != null && !loginInfoMap.isEmpty()) {
				Set<LoginCacheKey> keySet = loginInfoMap.keySet();
				for (LoginCacheKey target : keySet) {
					builder.append(target.getKeyPrefix()).append(":").append(target.getKeyPostfix());
					// The single space before the encoded info matches load, which takes the last
					// whitespace token as the info.
					builder.append(" ");
					builder.append(loginInfoMap.get(target).getEncryptedUsernamePassword());
					builder.append(StringUtil.lineSeparator);
				}
			}

			// Encoded with the platform default charset.
			output.write(builder.toString().getBytes());
			output.flush();
		} catch (IOException e) {
			if (logger.isLoggable(JeusMessage_Security._77_LEVEL)) {
				logger.log(JeusMessage_Security._77_LEVEL, JeusMessage_Security._77,
						cacheFile.getAbsoluteFile(), e);
			}
			throw e;
		} finally {
			try {
				if (output != null)
					output.close();
			} catch (Throwable ignore) {
			}
		}
	}

	// static methods

	public static Map<LoginCacheKey, LoginInfo> getAll() throws DecryptionException, IOException {
		// Reads the default path; because a fresh instance's lastModified is zero, any existing
		// file is parsed.
		LoginCacheFile cacheFile = new LoginCacheFile(DEFAULT_CACHE_FILE_PATH);
		return cacheFile.load();
	}

	public static void clear() throws IOException {
		LoginCacheFile cacheFile = new LoginCacheFile(DEFAULT_CACHE_FILE_PATH);
		// Writing an empty map deletes the default cache file.
		cacheFile.write(Collections.<LoginCacheKey, LoginInfo>emptyMap());
	}

	public static UsernameAndPassword get(String domainName, String userName) throws DecryptionException {
		return get(DEFAULT_CACHE_FILE_PATH, domainName, userName);
	}
	
	public static UsernameAndPassword get(String path, String domainName, String userName) throws DecryptionException {
		return get(path, new LoginCacheKey(domainName, userName));
	}
	
	private static UsernameAndPassword get(String path, LoginCacheKey target) throws DecryptionException {
		LoginCacheFile cacheFile = new LoginCacheFile(path);
		return cacheFile.getUsernamePassword(target);
	}

	public static void add(String domainName, String username, String password) throws EncryptionException,
			IOException {
		add(DEFAULT_CACHE_FILE_PATH, domainName, username, password);
	}
	
	public static void add(String path, String domainName, String username, String password) throws EncryptionException,
	IOException {
		// The key's postfix is the user name, so each domain and user pair has one entry.
		add(path, new LoginCacheKey(domainName, username), username, password);
	}

	private static void add(String path, LoginCacheKey target, String username, String password) throws EncryptionException,
	IOException {

		LoginCacheFile cacheFile = new LoginCacheFile(path);

		LoginInfo loginInfo = new LoginInfo(username, password);

		// Reads the current entries, replaces or adds this one, and rewrites the file; a parse
		// failure throws before anything is written.
		Map<LoginCacheKey, LoginInfo> loginInfoMap = cacheFile.load();

		loginInfoMap.put(target, loginInfo);
		cacheFile.write(loginInfoMap);
	}

	public static void remove(String domainName, String userName) throws IOException {
		remove(DEFAULT_CACHE_FILE_PATH, domainName, userName);
	}
	
	public static void remove(String path, String domainName, String userName) throws IOException {
		remove(path, new LoginCacheKey(domainName, userName));
	}

	private static void remove(String path, LoginCacheKey target) throws IOException {
		LoginCacheFile cacheFile = new LoginCacheFile(path);
		Map<LoginCacheKey, LoginInfo> loginInfoMap = cacheFile.load();
		// A missing key throws an IOException naming the key and path, and the file is left
		// untouched.
		if (loginInfoMap.get(target) != null) {
			loginInfoMap.remove(target);
		} else {
			throw new IOException(ErrorMsgManager
					.getErrorStringMessage(JeusMessage_Security_Exception._118,
							new Object[]{target.toString(), cacheFile.getPath()}));
		}

		cacheFile.write(loginInfoMap);
	}
}
