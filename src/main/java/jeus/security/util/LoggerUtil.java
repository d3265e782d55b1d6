/*
 * Exposes one shared logger for security code, looked up by the jeus.security name when the class
 * loads.
 */
package jeus.security.util;

import jeus.util.logging.JeusLogger;

public class LoggerUtil {
	public static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.security");
}
