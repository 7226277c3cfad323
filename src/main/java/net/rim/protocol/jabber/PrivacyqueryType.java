/*
 * Groups an active entry, a default entry and a list collection for a privacy query.
 */
package net.rim.protocol.jabber;

import java.util.List;

/**
 * Active and default are typed and settable, but the lists come back as a raw List with no setter.
 */
public interface PrivacyqueryType {


    /**
     * 	net.rim.protocol.jabber.PrivacyactiveType
     */
    public PrivacyactiveType getActive();

    /**
     * 	net.rim.protocol.jabber.PrivacyactiveType
     */
    public void setActive(PrivacyactiveType value);

    /**
     * Entries are untyped at compile time, so callers must cast each element they read.
     */
    public List getList();

    /**
     * 	net.rim.protocol.jabber.PrivacydefaultType
     */
    public PrivacydefaultType getDefault();

    /**
     * 	net.rim.protocol.jabber.PrivacydefaultType
     */
    public void setDefault(PrivacydefaultType value);

}
