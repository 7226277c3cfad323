/*
 * Ranks logging verbosity as an ordered enum and keeps one process-wide current level that the
 * static helpers read. Lookups by name or by numeric code fall back to NONE for anything they do
 * not recognise. isAtLeast compares ordinals, so the declaration order of the constants is the
 * verbosity order.
 */
package net.rim.protocol.im.logging;

public enum LogLevel {
    NONE, LOW, MEDIUM, HIGH, ULTRA;

    private static LogLevel currentLevel = LOW;

    public static void setCurrentLevel( LogLevel level ) {
        currentLevel = level;
    }

    public static int getLevel() {
        return currentLevel.ordinal();
    }

    public static LogLevel fromName( String name ) {
        // Any unmatched text, including "none", yields NONE. A null name throws
        // NullPointerException at the first equalsIgnoreCase call.
        LogLevel retVal = NONE;
        if( name.equalsIgnoreCase( LOW.toString() ) ) {
            retVal = LOW;
        } else if( name.equalsIgnoreCase( MEDIUM.toString() ) ) {
            retVal = MEDIUM;
        } else if( name.equalsIgnoreCase( HIGH.toString() ) ) {
            retVal = HIGH;
        } else if( name.equalsIgnoreCase( ULTRA.toString() ) ) {
            retVal = ULTRA;
        }
        return retVal;
    }

    /**
     * Codes 1 to 4 equal the ordinals, so fromCode(getLevel()) returns the current level. For
     * example, code 3 gives HIGH, whose ordinal is 3.
     */
    public static LogLevel fromCode( int code ) {
        LogLevel retVal;
        switch( code ) {
            case 1:
                retVal = LOW;
                break;
            case 2:
                retVal = MEDIUM;
                break;
            case 3:
                retVal = HIGH;
                break;
            case 4:
                retVal = ULTRA;
                break;
            default:
                retVal = NONE;
        }
        return retVal;
    }

    public static boolean isAtLeast( LogLevel requiredLevel ) {
        // With the default LOW (1) and a required MEDIUM (2), 1 >= 2 is false, so MEDIUM-level
        // output is off.
        return currentLevel.ordinal() >= requiredLevel.ordinal();
    }
}
