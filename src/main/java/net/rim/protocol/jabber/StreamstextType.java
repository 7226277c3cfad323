/*
 * Declares string get/set pairs for a text value and its lang; StreamserrorType uses it for its
 * text member.
 */
package net.rim.protocol.jabber;

public interface StreamstextType {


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
    public String getLang();

    /**
     * 	String
     */
    public void setLang(String value);

}
