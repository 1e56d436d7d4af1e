/*
 * Wraps java.util.logging for the module: each instance fetches the Logger for the given name once
 * and forwards every message at the method's fixed level. Both throwing variants log at WARNING
 * with the throwable attached, so handlers print its stack trace.
 */
package com.me.opstor.common;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The module's logger, one per class name, on java.util.logging.
 */
public class SANLogger {

	private final Logger logger;

	public SANLogger(String name) {
		logger = Logger.getLogger(name);
	}

	public void info(String msg) {
		logger.info(msg);
	}

	public void fine(String msg) {
		logger.fine(msg);
	}

	public void warning(String msg) {
		logger.warning(msg);
	}

	public void throwing(Throwable t) {
		logger.log(Level.WARNING, String.valueOf(t), t);
	}

	/**
	 * The message is prefixed with class.method, so the line names where the error was caught.
	 */
	public void throwing(String sourceClass, String sourceMethod, Throwable t) {
		logger.log(Level.WARNING, sourceClass + "." + sourceMethod + ": " + t, t);
	}

	public void finer(String msg) {
		logger.finer(msg);
	}

	public void finest(String msg) {
		logger.finest(msg);
	}
}
