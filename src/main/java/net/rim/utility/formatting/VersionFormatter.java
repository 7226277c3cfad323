/*
 * A static parser that packs a dotted version string into one int.
 */
package net.rim.utility.formatting;

/**
 * Turns a device software version such as "4.2.1.100" into the number the server compares
 * versions by: major * 1000000 + minor * 1000 + revision, e.g. 4002001.
 */
public class VersionFormatter
{
    private VersionFormatter()
    {
    }

    /**
     * @return the version number, or 0 when the text is null or does not start with three
     *         numbers separated by dots.
     */
    public static int parseVersion( String version )
    {
        if( version == null )
        {
            return 0;
        }
        String[] parts = version.trim().split( "\\." );
        if( parts.length < 3 )
        {
            return 0;
        }
        try
        {
            // For example, "4.2.1" gives 4 * 1000000 + 2 * 1000 + 1 = 4002001.
            return Integer.parseInt( parts[0] ) * 1000000 + Integer.parseInt( parts[1] ) * 1000
                    + Integer.parseInt( parts[2] );
        }
        catch( NumberFormatException e )
        {
            // A non-numeric part such as "4.x.1" also gives 0, so callers cannot tell this case
            // from null or too few parts.
            return 0;
        }
    }
}
