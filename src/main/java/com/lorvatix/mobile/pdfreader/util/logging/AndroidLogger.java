package com.lorvatix.mobile.pdfreader.util.logging;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class AndroidLogger implements Logger {
	/**
	 * The only instance, since the constructor is private.
	 */
	public static final AndroidLogger INSTANCE = new AndroidLogger();
	private String tag = "unknown";
	/**
	 * Threshold 5 (Log.WARN). Through LogFacade only warn and error pass until it changes.
	 */
	private int level = 5;
	
	public static AndroidLogger getInstance() {		
		return INSTANCE;
	}
	
	private AndroidLogger() {
		
	}
	
	/**
	 * Gives "tag:name", e.g. "unknown:Parser" with the default tag.
	 */
	private String withTag(String name){
        if(tag != null) {
            name = tag + ":" + name;
        }
        return name;
    }

	/**
	 * Logs without checking the threshold. Filtering is left to callers such as LogFacade.
	 */
	private void printLine(int level, String name, String msg) {
        android.util.Log.println(level, withTag(name), msg);
    }

    @Override
    public void verbose(String name, String msg) {
        printLine(2, name, msg);
    }

    @Override
    public void errorWithCause(String name, String msg, Throwable error) {
        // The stack trace follows msg after a newline. A null cause leaves msg plus a trailing
        // newline.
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
        android.util.Log.println(6, name, msg + '\n' + errStr);
    }

    @Override
    public boolean isLoggable(int level) {
        // A priority passes when it is at or above the threshold.
        return this.level <= level;
    }

    @Override
    public void disable() {
        // 6 is Log.ERROR, so only error and errorWithCause still pass.
        this.level = 6;
    }

    @Override
    public void debug(String name, String msg) {
        printLine(3, name, msg);
    }

    @Override
    public void warn(String name, String msg) {
        printLine(5, name, msg);
    }

    @Override
    public void error(String name, String msg) {
        printLine(6, name, msg);
    }
}
