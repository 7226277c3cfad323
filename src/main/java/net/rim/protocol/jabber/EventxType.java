/*
 * Declares String get/set pairs for composing, displayed, delivered and offline, plus an id
 * string.
 */
package net.rim.protocol.jabber;

public interface EventxType {


    /**
     * These four flags are Strings, not booleans, so callers must decide for themselves what
     * present or null text means.
     */
    String getComposing();

    void setComposing( String value );

    String getDisplayed();

    void setDisplayed( String value );

    String getDelivered();

    void setDelivered( String value );

    String getOffline();

    void setOffline( String value );

    String getId();

    void setId( String value );
}
