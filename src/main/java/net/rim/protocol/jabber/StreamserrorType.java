/*
 * Describes a stream error as a flat set of optional conditions. Each condition, from
 * notAuthorized and invalidXml to hostGone and systemShutdown, has its own string get/set pair.
 * The only structured member is text, typed as StreamstextType, which carries a value and a lang.
 * StreamsstreamType returns this type from getError, so this is the shape callers inspect when a
 * stream reports an error.
 */
package net.rim.protocol.jabber;

/**
 * No member names the active condition, so code that reacts to an error has to check the condition
 * getters one by one and treat a non-null result as present, if the implementation leaves unset
 * values null. The getters return plain strings, not the standalone Streams condition element
 * interfaces, even though those share the same names. Nothing here stops several conditions from
 * being set at once, so callers that expect exactly one must enforce that themselves. To add a
 * condition, add a get/set pair here and update every implementing class, because Java requires
 * each abstract method to be implemented.
 */
public interface StreamserrorType {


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
    public String getUnsupportedEncoding();

    /**
     * 	String
     */
    public void setUnsupportedEncoding(String value);

    /**
     * 	String
     */
    public String getInvalidXml();

    /**
     * 	String
     */
    public void setInvalidXml(String value);

    /**
     * 	String
     */
    public String getInvalidId();

    /**
     * 	String
     */
    public void setInvalidId(String value);

    /**
     * 	String
     */
    public String getInternalServerError();

    /**
     * 	String
     */
    public void setInternalServerError(String value);

    /**
     * 	net.rim.protocol.jabber.StreamstextType
     */
    public StreamstextType getText();

    /**
     * 	net.rim.protocol.jabber.StreamstextType
     */
    public void setText(StreamstextType value);

    /**
     * 	String
     */
    public String getPolicyViolation();

    /**
     * 	String
     */
    public void setPolicyViolation(String value);

    /**
     * 	String
     */
    public String getUnsupportedVersion();

    /**
     * 	String
     */
    public void setUnsupportedVersion(String value);

    /**
     * 	String
     */
    public String getBadFormat();

    /**
     * 	String
     */
    public void setBadFormat(String value);

    /**
     * 	String
     */
    public String getRemoteConnectionFailed();

    /**
     * 	String
     */
    public void setRemoteConnectionFailed(String value);

    /**
     * 	String
     */
    public String getResourceConstraint();

    /**
     * 	String
     */
    public void setResourceConstraint(String value);

    /**
     * 	String
     */
    public String getConnectionTimeout();

    /**
     * 	String
     */
    public void setConnectionTimeout(String value);

    /**
     * 	String
     */
    public String getInvalidNamespace();

    /**
     * 	String
     */
    public void setInvalidNamespace(String value);

    /**
     * 	String
     */
    public String getBadNamespacePrefix();

    /**
     * 	String
     */
    public void setBadNamespacePrefix(String value);

    /**
     * 	String
     */
    public String getSeeOtherHost();

    /**
     * 	String
     */
    public void setSeeOtherHost(String value);

    /**
     * 	String
     */
    public String getImproperAddressing();

    /**
     * 	String
     */
    public void setImproperAddressing(String value);

    /**
     * 	String
     */
    public String getXmlNotWellFormed();

    /**
     * 	String
     */
    public void setXmlNotWellFormed(String value);

    /**
     * 	String
     */
    public String getInvalidFrom();

    /**
     * 	String
     */
    public void setInvalidFrom(String value);

    /**
     * 	String
     */
    public String getConflict();

    /**
     * 	String
     */
    public void setConflict(String value);

    /**
     * 	String
     */
    public String getHostUnknown();

    /**
     * 	String
     */
    public void setHostUnknown(String value);

    /**
     * 	String
     */
    public String getUnsupportedStanzaType();

    /**
     * 	String
     */
    public void setUnsupportedStanzaType(String value);

    /**
     * 	String
     */
    public String getRestrictedXml();

    /**
     * 	String
     */
    public void setRestrictedXml(String value);

    /**
     * 	String
     */
    public String getUndefinedCondition();

    /**
     * 	String
     */
    public void setUndefinedCondition(String value);

    /**
     * 	String
     */
    public String getHostGone();

    /**
     * 	String
     */
    public void setHostGone(String value);

    /**
     * 	String
     */
    public String getSystemShutdown();

    /**
     * 	String
     */
    public void setSystemShutdown(String value);

}
