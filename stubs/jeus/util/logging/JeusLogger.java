/* A small stand-in for part of the server's util module, which is not part of this project. */
package jeus.util.logging;

import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class JeusLogger extends Logger {
	protected JeusLogger(String name) {
		super(name, null);
	}

	public static synchronized JeusLogger getLogger(String name) {
		Logger logger = LogManager.getLogManager().getLogger(name);
		if (logger instanceof JeusLogger)
			return (JeusLogger) logger;
		JeusLogger jeusLogger = new JeusLogger(name);
		if (!LogManager.getLogManager().addLogger(jeusLogger))
			jeusLogger.setParent(Logger.getLogger(""));
		return jeusLogger;
	}

	public void log(Level level, String message, Object parameter, Throwable thrown) {
		if (!isLoggable(level))
			return;
		LogRecord record = new LogRecord(level, message);
		record.setLoggerName(getName());
		record.setParameters(new Object[]{parameter});
		record.setThrown(thrown);
		log(record);
	}
}
