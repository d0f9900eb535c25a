/*
 * Factory for the agent's Logger, tagging each one with the simple name of the given class.
 */
package com.ixdara.drmagent1;

/**
 * Makes the loggers of the DRM agent.
 */
public class LogConfig {

	public static Logger createLogger(Class cls) {
		return new Logger(cls.getSimpleName());
	}
}
