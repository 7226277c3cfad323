/*
 * Declares string get/set pairs for a history value and a password; how the values are stored or
 * checked is left to implementing classes.
 */
package net.rim.protocol.jabber;

public interface MucxType {


    /**
     * 	String
     */
    public String getHistory();

    /**
     * 	String
     */
    public void setHistory(String value);

    /**
     * 	String
     */
    public String getPassword();

    /**
     * 	String
     */
    public void setPassword(String value);

}
