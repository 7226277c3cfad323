package net.rim.sdk;

/**
 Converts a 4-character string to a 4-byte event log id.

 java net.rim.sdk.EventLoggerID <String>

 For example:

 java net.rim.sdk.EventLoggerID PRAI

 prints:

 0x50524149; // PRAI
 */
public class EventLoggerID {
    /**
     * Only a single argument of exactly four characters is accepted; anything else prints usage
     * and exits with status 2.
     */
    public static void main(String[] args) {
        if (args.length != 1 || args[0].length() != 4)
            usage();

        StringBuffer buf = new StringBuffer("0x");

        for (int i = 0; i < 4; i++) {
            // Each character becomes its hex code, so "PRAI" gives 50 52 41 49 and prints
            // 0x50524149.
            buf.append(Integer.toHexString((int) args[0].charAt(i)));
        }

        buf.append("; // ");
        buf.append(args[0]);
        System.out.println(buf.toString());
    }

    private static void usage() {
        System.err.println("Usage: EventLoggerID <string>");
        System.err.println("   converts <string> to a 4-byte event log id");
        System.exit(2);
    }
}
