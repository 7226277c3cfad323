/*
 * Throws an Error, not a script exception, when an internal condition is false.
 */
package net.rim.ecmascript.util;

/**
 * Internal consistency checks.
 */
public class Asserts
{
    private Asserts() {}

    public static void check(boolean condition)
    {
        if (!condition)
            throw new Error("assertion failed");
    }
}
