/*
 * Represents a media type as separate main and sub type strings, parsed from text such as
 * "text/html;q=0.5" and written back as "main/sub". Both parts default to "*". covers() tests
 * whether this range includes another, with "*" acting as a wildcard only on this side.
 */
package net.rim.protocol.iplayer.connection.handler.common.http.utility;

import java.util.StringTokenizer;

/**
 * A media range of the form main/sub, where either part may be "*".
 */
public class MediaRange {

    private String mediaMainType;

    private String mediaSubType;

    public MediaRange() {
        mediaMainType = "*";
        mediaSubType = "*";
    }

    public MediaRange( String value ) {
        parse( value );
    }

    public StringBuffer append( StringBuffer output ) {
        return output.append( mediaMainType ).append( '/' ).append( mediaSubType );
    }

    public String getMediaMainType() {
        return mediaMainType;
    }

    public String getMediaSubType() {
        return mediaSubType;
    }

    /**
     * Parameters after the first ';' are dropped and nothing is trimmed; a missing sub type
     * becomes "*", so "text" parses as main "text", sub "*".
     */
    public void parse( String value ) {

        StringTokenizer st = new StringTokenizer( value, ";" );
        String typeValue = st.hasMoreTokens() ? st.nextToken() : value;
        st = new StringTokenizer( typeValue, "/" );
        mediaMainType = st.hasMoreTokens() ? st.nextToken() : "*";
        mediaSubType = st.hasMoreTokens() ? st.nextToken() : "*";
    }

    public void setMediaMainType( String newMediaMainType ) {
        mediaMainType = newMediaMainType;
    }

    public void setMediaSubType( String newMediaSubType ) {
        mediaSubType = newMediaSubType;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        return append( sb ).toString();
    }

    @Override
    public boolean equals ( Object other ) {
        if ( other instanceof MediaRange ) {
            MediaRange otherRange = (MediaRange) other;
            return ( mediaMainType.equals( otherRange.getMediaMainType() )
                    && mediaSubType.equals( otherRange.getMediaSubType() ) );
        }
        else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Sums both hash codes, consistent with the case-sensitive equals().
        return mediaMainType.hashCode() + mediaSubType.hashCode();
    }

    public boolean covers( MediaRange other ) {
        if ( this.equals( other ) ) {
            return true;
        }
        if ( mediaMainType.equalsIgnoreCase( other.getMediaMainType() ) )
        {
            return ( "*".equals( mediaSubType ) );
        }
        else if ( "*".equals( mediaMainType ) )
        {
            if ( "*".equals( mediaSubType) ) {
                return true;
            }
            else {
                return ( mediaSubType.equalsIgnoreCase( other.getMediaSubType() ) );
            }
        }
        else {
            return false;
        }
    }
}
