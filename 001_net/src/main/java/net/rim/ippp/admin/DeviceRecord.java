/*
 * Holds one device's MDS name, BES name, alias, PIN, email, optional user id and extra text, plus
 * a set of feature markers stored in its Properties base. Both constructors share init, which
 * lowercases the PIN and email and adds a marker for each feature that Features reports as enabled
 * when the record is built, so the markers show the features at creation time. The six-argument
 * form leaves userId null.
 */
package net.rim.ippp.admin;

import java.io.Serializable;
import java.util.Properties;

import net.rim.application.ipproxyservice.Features;

public class DeviceRecord extends Properties implements Serializable {

    private static final long serialVersionUID = -3693060323432298124L;

    private String mdsName = null;
    private String besName = null;
    private String pin = null;
    private String email = null;
    private String userId = null;
    private String extraInfo = null;
    private String alias = null;

    public DeviceRecord(String mdsName, String besName, String alias, String pin, String email, String extraInfo) {
        init(mdsName, besName, alias, pin, email);
        this.extraInfo = extraInfo;
    }

    public DeviceRecord(String mdsName, String besName, String alias, String pin, String email, String userId,
            String extraInfo) {
        init(mdsName, besName, alias, pin, email);
        this.userId = userId;
        this.extraInfo = extraInfo;
    }

    private void init(String mdsName, String besName, String alias, String pin, String email) {
        this.mdsName = mdsName;
        this.besName = besName;
        this.alias = alias;

        // The PIN is required, since toLowerCase is called on it unconditionally. Lowercasing lets
        // PIN lookups elsewhere, which also lowercase their keys, match whatever case was
        // supplied.
        this.pin = pin.toLowerCase();
        if (email != null) {
            this.email = email.toLowerCase();
        }

        // Each enabled feature is stored with its own name as both key and value, so callers can
        // test for it with getProperty or containsKey.
        if (Features.hasFeature("ippp")) {
            setProperty("ippp", "ippp");
        }

        if (Features.hasFeature("smp")) {
            setProperty("smp", "smp");
        }

        if (Features.hasFeature("servicebook")) {
            setProperty("servicebook", "servicebook");
        }

        // One shared bbim marker is set if any of these seven features is enabled.
        if (Features.hasFeature("sametime")
                || Features.hasFeature("lcs")
                || Features.hasFeature("cwa")
                || Features.hasFeature("jabber")
                || Features.hasFeature("google")
                || Features.hasFeature("groupwise")
                || Features.hasFeature("msp")) {
            setProperty("bbim", "bbim");
        }

    }

    public String getBesName()

    {
        return besName;
    }

    public String getMdsName() {
        return mdsName;
    }

    public String getPin() {
        return pin;
    }

    public String getEmail() {
        return email;
    }

    public String getUserId() {
        return userId;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getAlias() {
        return alias;
    }

    @Override
    public String toString() {
        StringBuffer ret = new StringBuffer(100);
        ret.append("PIN: " + pin);
        // UserID is left out when it is absent, but a null email or name still prints as the text
        // null.
        if (userId != null) {
            ret.append("; UserID: " + userId);
        }
        ret.append("; Email: " + email);
        ret.append("; MDSName: " + mdsName);
        ret.append("; BESName: " + besName);
        return ret.toString();
    }
}
