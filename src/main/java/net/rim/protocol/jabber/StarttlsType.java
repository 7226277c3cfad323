/*
 * A single string get/set pair for required; this type does not extend Element.
 */
package net.rim.protocol.jabber;

public interface StarttlsType {


    /**
     * 	String
     */
    public String getRequired();

    /**
     * 	String
     */
    public void setRequired(String value);

}
