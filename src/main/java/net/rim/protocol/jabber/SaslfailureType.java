/*
 * Declares one string get/set pair for each failure condition: notAuthorized, mechanismTooWeak,
 * invalidMechanism, aborted, temporaryAuthFailure, invalidAuthzid, badAuth and incorrectEncoding.
 */
package net.rim.protocol.jabber;

/**
 * No member says which condition applies, so a caller that needs to know which failure was
 * reported has to query the getters one by one. Nothing in the interface stops more than one
 * condition from being set at a time.
 */
public interface SaslfailureType {


    /**
     * 	String
     */
    public String getNotAuthorized();

    /**
     * 	String
     */
    public void setNotAuthorized(String value);

    /**
     * 	String
     */
    public String getMechanismTooWeak();

    /**
     * 	String
     */
    public void setMechanismTooWeak(String value);

    /**
     * 	String
     */
    public String getInvalidMechanism();

    /**
     * 	String
     */
    public void setInvalidMechanism(String value);

    /**
     * 	String
     */
    public String getAborted();

    /**
     * 	String
     */
    public void setAborted(String value);

    /**
     * 	String
     */
    public String getTemporaryAuthFailure();

    /**
     * 	String
     */
    public void setTemporaryAuthFailure(String value);

    /**
     * 	String
     */
    public String getInvalidAuthzid();

    /**
     * 	String
     */
    public void setInvalidAuthzid(String value);

    /**
     * 	String
     */
    public String getBadAuth();

    /**
     * 	String
     */
    public void setBadAuth(String value);

    /**
     * 	String
     */
    public String getIncorrectEncoding();

    /**
     * 	String
     */
    public void setIncorrectEncoding(String value);

}
