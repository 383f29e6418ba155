/*
 * Gives the app static logging calls that first ask the shared AndroidLogger whether a priority
 * passes its threshold, and only then pass the message on. Overloads that take a class use its
 * simple name as the log name. The format variants build their string only after the check passes,
 * so suppressed debug output costs no formatting.
 */
package com.lorvatix.mobile.pdfreader.util.logging;

import android.util.Log;

public final class LogFacade {

	/**
	 * Every method reads this one logger, so raising its threshold through disableLogging affects
	 * all later calls.
	 */
	private static Logger sLogger = AndroidLogger.getInstance();
	
	/**
	 * Raises the logger's threshold so that only errors still reach the device logger.
	 */
	public static void disableLogging(){
		sLogger.disable();
	}
	
	public static boolean isDebugEnabled(){
		return sLogger.isLoggable(Log.DEBUG);
	}
	
	public static void verbose(Class<?> clazz, String msg){
		if (sLogger.isLoggable(Log.VERBOSE)) {
			sLogger.verbose(clazz.getSimpleName(), msg);
		}
	}
	
	public static void debug(Class<?> clazz, String msg){
		if (sLogger.isLoggable(Log.DEBUG)) {
			sLogger.debug(clazz.getSimpleName(), msg);
		}
	}
	
	public static void debug(String name, String msg){
		if (sLogger.isLoggable(Log.DEBUG)) {
			sLogger.debug(name, msg);
		}
	}
	
	public static void warn(String name, String msg){
		if (sLogger.isLoggable(Log.WARN)) {
			sLogger.warn(name, msg);
		}
	}
	
	public static void error(Class<?> clazz, String msg){
		if (sLogger.isLoggable(Log.ERROR)) {
			sLogger.error(clazz.getSimpleName(), msg);
		}
	}
	
	public static void error(String name, String msg){
		if (sLogger.isLoggable(Log.ERROR)) {
			sLogger.error(name, msg);
		}
	}
	
	public static void errorWithCause(String name, String msg, Throwable e){
		if (sLogger.isLoggable(Log.ERROR)) {
			sLogger.errorWithCause(name, msg, e);
		}
	}

	/**
	 * A null Locale makes String.format apply no localization, so numbers format the same under
	 * every device setting.
	 */
	public static void debugFormat(String name, String format, Object arg0, Object arg1){
		if (sLogger.isLoggable(Log.DEBUG)) {
			sLogger.debug(name, String.format(null, format, new Object[]{arg0, arg1}));
		}
	}

	public static void debugFormat(String name, String format, Object arg0, Object arg1, Object arg2){
		if (sLogger.isLoggable(Log.DEBUG)) {
			sLogger.debug(name, String.format(null, format, new Object[]{arg0, arg1, arg2}));
		}
	}
}
