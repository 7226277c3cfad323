/*
 * Holds a public, reassignable static output stream that starts as System.out.
 */
package torbeto.mirrim.wmls;

import java.io.PrintStream;

public class StdStreams {
    public static PrintStream out = System.out;
}
