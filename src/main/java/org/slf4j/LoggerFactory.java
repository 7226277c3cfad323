/*
 * Hands out loggers from a single IpppLoggerFactory created when the class loads. Both getLogger
 * overloads delegate to it, the Class form using the class's fully qualified name. If that
 * constructor throws an Exception, it is swallowed and the field stays null.
 */
package org.slf4j;

import net.rim.ippp.base.logging.adapter.IpppLoggerFactory;

public final class LoggerFactory
{
    public static ILoggerFactory a;
    
    static {
        try {
            LoggerFactory.a = new IpppLoggerFactory();
        }
        catch (Exception ex) {}
    }
    
    private LoggerFactory() {
    }
    
    public static Logger getLogger(final String name) {
        return LoggerFactory.a.getLogger(name);
    }
    
    public static Logger getLogger(final Class clazz) {
        return LoggerFactory.a.getLogger(clazz.getName());
    }
    
    public static ILoggerFactory getILoggerFactory() {
        return LoggerFactory.a;
    }
}
