/*
 * Sends log lines to Android's Log.println, with a tag prefixed to each name. A single shared
 * instance keeps a threshold that LogFacade checks before each call. The threshold starts at WARN,
 * and disable raises it to ERROR. The print methods don't check it themselves, so filtering
 * happens only in callers that ask isLoggable first.
 */
package com.lorvatix.mobile.pdfreader.util.logging;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class AndroidLogger implements Logger {
	public static final AndroidLogger INSTANCE = new AndroidLogger();
	private String tag = "unknown";
	/**
	 * Through LogFacade only warn and error pass until the threshold changes.
	 */
	private int level = Log.WARN;
	
	public static AndroidLogger getInstance() {		
		return INSTANCE;
	}
	
	private AndroidLogger() {
		
	}
	
	/**
	 * With tag "unknown" and name "Reader" the result is "unknown:Reader"; a null tag would leave
	 * the name unchanged.
	 */
	private String withTag(String name){
        if(tag != null) {
            name = tag + ":" + name;
        }
        return name;
    }

	private void printLine(int level, String name, String msg) {
        Log.println(level, withTag(name), msg);
    }

    @Override
    public void verbose(String name, String msg) {
        printLine(Log.VERBOSE, name, msg);
    }

    /**
     * The stack trace, if any, follows the message after a newline; a null error still logs the
     * message with a trailing newline.
     */
    @Override
    public void errorWithCause(String name, String msg, Throwable error) {
        name = withTag(name);
        String errStr;
        if(error == null) {
            errStr = "";
        } else {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            error.printStackTrace(printWriter);
            errStr = writer.toString();
        }
        Log.println(Log.ERROR, name, msg + '\n' + errStr);
    }

    /**
     * Android priorities rise from VERBOSE to ERROR, so with the threshold at WARN (5) a DEBUG
     * check (3) fails and an ERROR check (6) passes.
     */
    @Override
    public boolean isLoggable(int level) {
        return this.level <= level;
    }

    @Override
    public void disable() {
        // Only error and errorWithCause still pass.
        this.level = Log.ERROR;
    }

    @Override
    public void debug(String name, String msg) {
        printLine(Log.DEBUG, name, msg);
    }

    @Override
    public void warn(String name, String msg) {
        printLine(Log.WARN, name, msg);
    }

    @Override
    public void error(String name, String msg) {
        printLine(Log.ERROR, name, msg);
    }
}
