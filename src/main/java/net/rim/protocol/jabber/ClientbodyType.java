/*
 * Declares string get/set pairs for a text value and its lang.
 */
package net.rim.protocol.jabber;

public interface ClientbodyType {


    String getValue();

    void setValue( String value );

    String getLang();

    void setLang( String value );
}
