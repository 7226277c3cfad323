/*
 * Declares accessors for an active entry, a default entry and a getter-only list of lists.
 */
package net.rim.protocol.jabber;

import java.util.List;

public interface PrivacyqueryType {
    public PrivacyactiveType getActive();

    public void setActive(PrivacyactiveType active);

    public List getLists();

    public PrivacydefaultType getDefault();

    /**
     * The parameter is named defaultType because default is a reserved Java keyword.
     */
    public void setDefault(PrivacydefaultType defaultType);

}
