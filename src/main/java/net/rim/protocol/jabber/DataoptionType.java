/*
 * Declares string get/set pairs for an option's value and label.
 */
package net.rim.protocol.jabber;

public interface DataoptionType {


    String getValue();

    void setValue( String value );

    String getLabel();

    void setLabel( String value );
}
