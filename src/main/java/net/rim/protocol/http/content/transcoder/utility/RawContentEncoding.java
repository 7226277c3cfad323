package net.rim.protocol.http.content.transcoder.utility;

/**
 * This class provides helper methods to guess the character encoding of
 * raw content bytes.
 */
public final class RawContentEncoding {
    
    /**
     * Fallback returned when the caller passes a null default.
     */
    private static final String defaultEncoding = "ISO-8859-1";
    
    public static String guessEncoding( byte[] data ) {
        return guessEncoding( data, defaultEncoding );
    }

    /**
     * Guess the character encoding type given some data. First, we check for
     * leading byte order marks. If none are present, try to detect using 
     * a "best guess" algorithm if the ibm package is present. If none of these
     * conditions are true, use the given default, or ISO-8859-1 if no default
     * is given.
     * 
     * @param data value to check
     * @param defaultEncoding encoding returned when none can be detected
     * @return encoding type as a string
     */
    public static String guessEncoding( byte[] data, String defaultEncoding ) {
        // Check for leading byte-order markings
        if ( ( data != null ? data.length : 0 ) >= 4 ) {
            // Mark checks need at least four bytes, so null or shorter input goes straight to
            // detection. Each byte is masked with 0xff so that signed values compare correctly
            // against constants such as 0xfe.
            if (   ( data[ 0 ] & 0xff ) == 0x00
                && ( data[ 1 ] & 0xff ) == 0x00
                && ( data[ 2 ] & 0xff ) == 0xfe
                && ( data[ 3 ] & 0xff ) == 0xff )
            {
                return "UTF-32BE";
            }

            else if( ( data[ 0 ] & 0xff ) == 0xff && ( data[ 1 ] & 0xff ) == 0xfe ) {
                // FF FE 00 00 marks UTF-32LE, and FF FE alone marks UTF-16LE, so the longer
                // pattern has to be tested first within this branch.
                return ( ( data[ 2 ] & 0xff ) == 0x00 && ( data[ 3 ] & 0xff ) == 0x00 )
                    ? "UTF-32LE" : "UTF-16LE";
            }
            else if( ( data[ 0 ] & 0xff ) == 0xfe && ( data[ 1 ] & 0xff ) == 0xff )
            {
                return "UTF-16BE";
            }
            else if( ( data[ 0 ] & 0xff ) == 0xef
                && ( data[ 1 ] & 0xff ) == 0xbb
                && ( data[ 2 ] & 0xff ) == 0xbf )
            {
                return "UTF-8";
            }
            else if ( ( data[ 0 ] & 0xff ) == 0x0e
                && ( data[ 1 ] & 0xff ) == 0xfe
                && ( data[ 2 ] & 0xff ) == 0xff )
            {
                return "SCSU";
            }
        }

        // Attempt to detect using "best guess" algorithm
        try {
            // The ICU detector is loaded by reflection, so this class works without ICU on the
            // classpath. Any failure, including a missing class or a null match, is caught and
            // falls through to the default.
            final Class detectorClass = Class.forName( "com.ibm.icu.text.CharsetDetector" );
            if ( data != null && detectorClass != null ) {
                Object detector = detectorClass.newInstance();

                detectorClass.getMethod( "setText", new Class[] {  data.getClass() } )
                    .invoke( detector, new Object[] { data } );

                Object match = detectorClass.getMethod( "detect" )
                    .invoke( detector );

                return (String) match.getClass().getMethod( "getName" ).invoke( match );
            }
        } catch ( Exception e ) { /* failed to detect */ }

        // Return the default
        return ( defaultEncoding != null ) ? defaultEncoding : RawContentEncoding.defaultEncoding;
    }
    
}
