/*
 * Defines the calls LogFacade makes on a logger: a threshold query, a way to raise the threshold,
 * and one output method per priority.
 */
package com.lorvatix.mobile.pdfreader.util.logging;

public interface Logger {
	
	public void verbose(String name, String msg);
	
	public void errorWithCause(String name, String msg, Throwable error);
	
	public boolean isLoggable(int level);
	
	public void disable();
	
	public void debug(String name, String msg);

	public void warn(String name, String msg);

	public void error(String name, String msg);
}
