/*
 * Declares string get/set pairs for a value and a name; PrivacyqueryType uses this type for its
 * default entry.
 */
package net.rim.protocol.jabber;

public interface PrivacydefaultType {


    /**
     * 	String
     */
    public String getValue();

    /**
     * 	String
     */
    public void setValue(String value);

    /**
     * 	String
     */
    public String getName();

    /**
     * 	String
     */
    public void setName(String value);

}
