/*
 * Holds a public static PrintStream that starts as standard output and can be reassigned.
 */
package net.rim.ippp.binary;

import java.io.PrintStream;

public class ConsoleOut
{
    public static PrintStream out = System.out;
}
