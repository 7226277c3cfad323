package net.rim.protocol.im.service.groupwise;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.Vector;

/**
 * A user in a collection of NMFields which represent presence information in GroupWise.
 * 
 */

public class NMUserRecord {
    /** The user's status */
    private int _status = 0;

    /** The user's status text */
    private String _statusText = "";

    /** the user's DN */
    private String _dn = "";

    /** the user's CN (common name) */
    private String _cn = "";

    /** the display identifier for the user */
    private String _displayId = "";

    /** the user's first name */
    private String _firstName = "";

    /** the user's last name */
    private String _lastName = "";

    /** the user's full name */
    private String _fullName = "";

    /** fields that correspond to this user */
    private AbstractCollection _fields = null;

    /** Whether the user's DisplayID is an authentication attribute or not */
    private boolean _authAttr;

    /** Whether the user's privacy controls are locked for editing */
    private boolean _privacyLocked;

    /** Whether the user's default privacy mode is deny or allow */
    private boolean _defaultDeny;

    /**
     * List of the NMUserRecords that are allowed to see your presence in GW privacy
     */
    private Vector _blockAllowList = new Vector();

    /** List of the NMUserRecords that are blocked by your privacy */
    private Vector _blockDenyList = new Vector();

    /** BlackBerry Available/Unavailable */
    private boolean _statusAvailable;

    /** BlackBerry Icon */
    private int _statusIcon;

    /**
     * Constructor for NMUserRecord
     * 
     * @param fields
     *            the collection of NMFields associated with this user
     */
    public NMUserRecord(AbstractCollection fields) {
        /* check for specialFields (field type 9 wraps the real collection) */
        Iterator it = fields.iterator();
        // Only the first field is examined. When it has type 9, its value replaces the whole
        // collection, and every lookup below, as well as the stored _fields, uses that inner
        // collection. A null collection throws here.
        if (it.hasNext()) {
            NMField nf = (NMField)it.next();
            if (nf.getType() == 9)
                fields = (AbstractCollection)nf.getValue();
        }

        // A field that is not found leaves the default above, so each string member starts as an
        // empty string, never null. Each value found is cast to String, so a field holding another
        // type throws ClassCastException.
        NMField nf = NMField
                .locateField("NM_A_SZ_AUTH_ATTRIBUTE", fields);
        if (nf != null) {
            _displayId = (String)nf.getValue();
            // The authentication attribute is the only source of _displayId here, and _authAttr
            // records that it came from this field.
            _authAttr = true;
        }

        nf = NMField.locateField("NM_A_SZ_DN", fields);
        if (nf != null)
            _dn = (String)nf.getValue();

        nf = NMField.locateField("CN", fields);
        if (nf != null)
            _cn = (String)nf.getValue();

        nf = NMField.locateField("Given Name", fields);
        if (nf != null)
            _firstName = (String)nf.getValue();

        nf = NMField.locateField("Surname", fields);
        if (nf != null)
            _lastName = (String)nf.getValue();

        nf = NMField.locateField("Full Name", fields);
        if (nf != null)
            _fullName = (String)nf.getValue();

        nf = NMField.locateField("NM_A_SZ_STATUS", fields);
        if (nf != null) {
            // The status arrives as text. A non-numeric value throws NumberFormatException and the
            // record is not built.
            _status = Integer.parseInt((String)nf.getValue());
        }

        nf = NMField.locateField("NM_A_SZ_MESSAGE_BODY", fields);
        if (nf != null)
            _statusText = (String)nf.getValue();

        // set the availability state and icon
        updateStatus();
        // Stores the unwrapped collection, not the argument as passed in.
        _fields = fields;
    }

    /**
     * Derives _statusAvailable and _statusIcon from _status, so it must run after every change to
     * _status. Codes 2 to 5 are available, with 4 and 5 sharing icon 3. Code 1 and any other
     * value, including the initial 0, are unavailable with icon 0.
     */
    private void updateStatus() {
        switch (_status) {
        case 1:
            this._statusAvailable = false;
            this._statusIcon = 0;
            break;
        case 2:
            this._statusAvailable = true;
            this._statusIcon = 1;
            break;
        case 3:
            this._statusAvailable = true;
            this._statusIcon = 2;
            break;
        case 5:
            this._statusAvailable = true;
            this._statusIcon = 3;
            break;
        case 4:
            this._statusAvailable = true;
            this._statusIcon = 3;
            break;
        default:
            this._statusAvailable = false;
            this._statusIcon = 0;
        }
    }

    /**
     * Maps an icon back to a status code: icons 1, 2 and 3 give 2, 3 and 4, and anything else
     * gives 1. The available flag does not affect the result. Status 5 comes back as 4, because 4
     * and 5 share icon 3.
     */
    public static int translateBBToStatus(boolean available, int statusIcon) {
        switch (statusIcon) {
        case 1:
            return (2);
        case 2:
            return (3);
        case 3:
            return (4);
        default:
            return (1);
        }
    }

    /**
     * Get whether the display id for this user is actually an authentication attribute
     * 
     * @return boolean indicating whether the display id for this user is actually an
     *         authentication attribute
     */
    public boolean getAuthAttr() {
        return _authAttr;
    }

    /**
     * Set whether the display id for this user is actually an authenctication attribute
     * 
     * @param authAttr
     *            boolean indicating whether the display id for this user is actually an
     *            authentication attribute
     */
    public void setAuthAttr(boolean authAttr) {
        _authAttr = authAttr;
    }

    /**
     * Get the common name for this user.
     * 
     * @return the String representation of the common name for this user
     */
    public String getCn() {
        return _cn;
    }

    /**
     * Set the common name for this user.
     * 
     * @param cn
     *            the String representation of the common name for this user
     */
    public void setCn(String cn) {
        _cn = cn;
    }

    /**
     * Get the user's dispaly identifier. The display
     * identifier will follow the path of (Display Id -> Full Name -> Last Name -> CN ->
     * DN)
     * 
     * @return the user's display identifier
     */
    public String getDisplayId() {
        // Falls back in the order display id, full name, last name, CN, DN; the first name is
        // never used. A null stored through a setter makes this throw, since length() is called on
        // each candidate. A record with every field empty returns the empty DN.
        if (_displayId.length() != 0)
            return _displayId;
        if (_fullName.length() != 0)
            return _fullName;
        if (_lastName.length() != 0)
            return _lastName;
        if (_cn.length() != 0)
            return _cn;
        return _dn;
    }

    /**
     * Set the user's dispaly identifier.
     * 
     * @param displayId
     *            the display identifier
     */
    public void setDisplayId(String displayId) {
        _displayId = displayId;
    }

    /**
     * Get the distinquished name for this user.
     * 
     * @return the String representation of the distinquished name for this user
     */
    public String getDn() {
        return _dn;
    }

    /**
     * Set the distinquished name for this user.
     * 
     * @param dn
     *            the String representation of the distinquished name for this user
     */
    public void setDn(String dn) {
        _dn = dn;
    }

    /**
     * Get the NMFields associated with this user.
     * 
     * @return the collection of NMFields that correspond to this user
     */
    public AbstractCollection getFields() {
        return _fields;
    }

    /**
     * Set the NMFields associated with this user.
     * 
     * @param fields
     *            the collection of NMFields that correspond to this user
     */
    public void setFields(AbstractCollection fields) {
        _fields = fields;
    }

    /**
     * Get the first name for this user.
     * 
     * @return the String representation of the first name for this user
     */
    public String getFirstName() {
        return _firstName;
    }

    /**
     * Set the first name for this user.
     * 
     * @param firstName
     *            the String representation of the first name for this user
     */
    public void setFirstName(String firstName) {
        _firstName = firstName;
    }

    /**
     * Get the user's full name. If the full name is an empty string, then the last name
     * is returned. If the last name is also blank, then the common name is returned. And
     * finally, if all else fails, the distinquished name is returned.
     * 
     * @return the user's full name.
     */
    public String getFullName() {
        // Same chain as getDisplayId but without the display id, so a record with no names returns
        // its DN, which may be empty.
        if (_fullName.length() != 0)
            return _fullName;
        if (_lastName.length() != 0)
            return _lastName;
        if (_cn.length() != 0)
            return _cn;
        return _dn;
    }

    /**
     * Set the full name for this user.
     * 
     * @param fullName
     *            the full name.
     */
    public void setFullName(String fullName) {
        _fullName = fullName;
    }

    /**
     * Get the last name for this user.
     * 
     * @return the String representation of the last name for this user
     */
    public String getLastName() {
        return _lastName;
    }

    /**
     * Set the last name for this user.
     * 
     * @param lastName
     *            the String representation of the lastname for this user
     */
    public void setLastName(String lastName) {
        _lastName = lastName;
    }

    /**
     * Get the presence status of this user.
     * 
     * @return the code that represents the status of this user
     */
    public int getStatus() {
        return _status;
    }

    /**
     * Set the presence status for this user.
     * 
     * @param status
     *            the code represeting user status values
     */
    public void setStatus(int status) {
        _status = status;
        // Keeps availability and icon in step with the new code.
        updateStatus();
    }

    /**
     * Get the presence status text of this user.
     * 
     * @return the presence status test for this user
     */
    public String getStatusText() {
        return _statusText;
    }

    /**
     * Set the presence status text of the user.
     * 
     * @param statusText
     *            the presence text for this user
     */
    public void setStatusText(String statusText) {
        _statusText = statusText;
    }

    /**
     * Get the availability of this user.
     * 
     * @return the boolean indicating the availability state of the user
     */
    public boolean getStatusAvailable() {
        return _statusAvailable;
    }

    /**
     * Get the index of the icon representing the user's availability.
     * 
     * @return the index of the user availability icon
     */
    public int getStatusIcon() {
        return _statusIcon;
    }

    /**
     * Get the privacy locked status for this user.
     * 
     * @return the boolean indicating whether the user's privacy controls are locked for
     *         editing (true) or not (false)
     */
    public boolean getPrivacyLocked() {
        return _privacyLocked;
    }

    /**
     * Set the privacy locked status for this user.
     * 
     * @param locked
     *            the boolean indicating whether the user's privacy controls are locked
     *            for editing (true) or not (false)
     */
    public void setPrivacyLocked(boolean locked) {
        _privacyLocked = locked;
    }

    /**
     * Get the default privacy mode of this user.
     * 
     * @return the boolean indicating whether the user's default privacy mode is deny
     *         (true) or allow (false)
     */
    public boolean getDefaultDeny() {
        return _defaultDeny;
    }

    /**
     * Set the default privacy mode of this user.
     * 
     * @param defaultDeny
     *            the boolean indicating whether the user's default privacy mode is deny
     *            (true) or allow (false)
     */
    public void setDefaultDeny(boolean defaultDeny) {
        _defaultDeny = defaultDeny;
    }

    /**
     * Get the Vector of NMUserRecords that are allowed to see your presence
     * 
     * @return the Vector of NMUserRecords that are allowed to see your presence
     */
    public Vector getBlockAllowList() {
        // Returns the live list, not a copy, so changes made by the caller change this record.
        return _blockAllowList;
    }

    /**
     * Get the Vector of NMUserRecords that are blocked by your privacy
     * 
     * @return the Vector of NMUserRecords that are blocked by your privacy
     */
    public Vector getBlockDenyList() {
        // Returns the live list, so additions and removals by the caller apply to this record.
        return _blockDenyList;
    }
}
