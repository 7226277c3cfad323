package net.rim.ippp.gss;

import net.rim.ippp.gss.mech.GssMechanism;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

/**
 * This class allows developers to quickly insert debugging statements to their 
 * code. The class is intended to reduce the clutter of debugging statments, while
 * still allowing the use of these statements during troubleshooting. 
 */
public class DebugLog {
    /**
     * Every overload writes to standard output.
     */
    public static void log(String msg) {
        System.out.println(msg);
    }
    
    public static void logTrace() {
        System.out.println("tracing");
    }
    
    /**
     * The typed overloads print only the message. The second argument is never printed.
     */
    public static void log(String msg, Object o) {
        System.out.println(msg);
    }
    
    public static void log(String msg, NameContainer o) {
        System.out.println(msg);
    }

    public static void log(String msg, Integer o) {
        System.out.println(msg);
    }

    public static void log(String msg, Oid o) {
        System.out.println(msg);
    }

    public static void log(String msg, GssManagerImpl o) {
        System.out.println(msg);
    }

    /**
     * The message is dropped. Only "Warning: " and the exception's toString are printed.
     */
    public static void log(String msg, GSSException e) {
        System.out.println("Warning: " + e);
    }
    
    public static void log(GSSException e) {
        System.out.println("Warning: " + e);
    }

	public static void log(String string, GssMechanism gssMechanism) {
        System.out.println(string);
	}
}
