/*
 * Declares string get/set pairs for a url and a desc value, with no behaviour of its own.
 */
package net.rim.protocol.jabber;

public interface OOBxType {


    /**
     * 	String
     */
    public String getUrl();

    /**
     * 	String
     */
    public void setUrl(String value);

    /**
     * 	String
     */
    public String getDesc();

    /**
     * 	String
     */
    public void setDesc(String value);

}
