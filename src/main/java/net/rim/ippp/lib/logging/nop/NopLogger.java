/*
 * Discards every logging call. Each level's enabled check answers false, and every debug, info,
 * warn and error overload has an empty body, so messages and arguments are never formatted or
 * read. Because the logger keeps no state, the single shared INSTANCE can serve all callers. The
 * level methods are final, so a subclass cannot turn output back on, though getName can still be
 * overridden.
 */
package net.rim.ippp.lib.logging.nop;

/**
* Logger that ignores every call; a shared instance is {@link #INSTANCE}.
*/
public class NopLogger extends LoggerBase {

	/**
	 * Created once at class load and handed out for every logger name by NopLoggerFactory.
	 */
	public static final NopLogger INSTANCE = new NopLogger();
	
	/**
	 * This name is reported for every logger, whatever name was requested.
	 */
	@Override
	public String getName() { return "NOP"; };

	/**
	 * Callers that guard with isDebugEnabled skip building their messages entirely.
	 */
	@Override
	public final boolean isDebugEnabled() { return false; };
	@Override
	public final void debug(String s) { };
	@Override
	public final void debug(String s, Object o) { };
	@Override
	public final void debug(String s, Object o, Object o1) { };
	@Override
	public final void debug(String s, Object[] args) { };
	@Override
	public final void debug(String s, Throwable throwable) { };
	
	@Override
	public final boolean isInfoEnabled() { return false; };
	@Override
	public final void info(String s) { };
	@Override
	public final void info(String s, Object o) { };
	@Override
	public final void info(String s, Object o, Object o1) { };
	@Override
	public final void info(String s, Object[] args) { };
	@Override
	public final void info(String s, Throwable throwable) { };

	@Override
	public final boolean isWarnEnabled() { return false; };
	@Override
	public final void warn(String s) { };
	@Override
	public final void warn(String s, Object o) { };
	@Override
	public final void warn(String s, Object o ,Object o1) { };
	@Override
	public final void warn(String s, Object[] args) { };
	@Override
	public final void warn(String s, Throwable throwable) { };
	
	/**
	 * Because every is-enabled check is false, guarded logging code at any level does no work.
	 */
	@Override
	public final boolean isErrorEnabled() { return false; };
	@Override
	public final void error(String s) { };
	@Override
	public final void error(String s, Object o) { };
	@Override
	public final void error(String s, Object o ,Object o1) { };
	@Override
	public final void error(String s, Object[] args) { };
	@Override
	public final void error(String s, Throwable throwable) { };
	
}
