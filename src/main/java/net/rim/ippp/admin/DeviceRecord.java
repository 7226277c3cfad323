/*
 * Holds one device's routing data as fields: MDS name, gateway host and port, pin, email, and
 * optional user id and group. The inherited Properties map carries flags for the server features
 * enabled at construction. Both constructors run init, which lowercases pin and email so that the
 * mapping cache's lower-case lookups match.
 */
package net.rim.ippp.admin;

import java.io.Serializable;
import java.util.Properties;

import net.rim.application.ipproxyservice.Features;

public class DeviceRecord extends Properties implements Serializable
{

    /**
     * Leaves userId null, so records built this way never enter the user-id indexes of the mapping
     * cache.
     */
    public DeviceRecord(String MDSname, String host, int port, String pin, String email, String omaGroup)
    {
        this.mdsName = null;
        this.host = null;
        this.port = 0;
        this.pin = null;
        this.email = null;
        this.userId = null;
        this.group = null;
        init(MDSname, host, port, pin, email);
        group = omaGroup;
    }

    public DeviceRecord(String MDSname, String host, int port, String pin, String email, String userId, String omaGroup)
    {
        this.mdsName = null;
        this.host = null;
        this.port = 0;
        this.pin = null;
        this.email = null;
        this.userId = null;
        this.group = null;
        init(MDSname, host, port, pin, email);
        this.userId = userId;
        group = omaGroup;
    }

    /**
     * pin must be non-null because it is always lowercased; a null email stays null.
     */
    private void init(String MDSname, String host, int port, String pin, String email)
    {
        mdsName = MDSname;
        this.host = host;
        this.port = port;
        this.pin = pin.toLowerCase();
        if(email != null)
            this.email = email.toLowerCase();

        // IPPP turned on
        if(Features.hasFeature("ippp"))
        {
            // Each enabled feature stores a property whose key and value are both the feature
            // name, for example "smp" to "smp".
            String prop_name = "ippp".toLowerCase();
            String prop_value = "ippp";
            setProperty(prop_name.toLowerCase(), prop_value.toLowerCase());
        }

        // SMP Turned on
        if(Features.hasFeature("smp"))
        {
            String prop_name = "smp";
            String prop_value = "smp";
            setProperty(prop_name.toLowerCase(), prop_value.toLowerCase());
        }

        // ServiceBook Turned on
        if(Features.hasFeature("servicebook"))
        {
            String prop_name = "servicebook";
            String prop_value = "servicebook";
            setProperty(prop_name.toLowerCase(), prop_value.toLowerCase());
        }

        // BBIM Turned on
        if(Features.hasFeature("sametime") || Features.hasFeature("lcs") || Features.hasFeature("ocwa") || Features.hasFeature("jabber") || Features.hasFeature("groupwise"))
        {
            // Any one of these five features sets the single "bbim" property.
            String prop_name = "bbim";
            String prop_value = "bbim";
            setProperty(prop_name, prop_value);
        }

    }

    public String getMdsName()
    {
        return mdsName;
    }

    public String getHost()
    {
        return host;
    }

    public int getPort()
    {
        return port;
    }

    public String getPin()
    {
        return pin;
    }

    public String getEmail()
    {
        return email;
    }

    public String getUserId()
    {
        return userId;
    }

    public String getGroup()
    {
        return group;
    }

    /**
     * Omits the UserID part when it is null and never prints the group, e.g. "PIN: 2f003039;
     * Email: a@b; MDSName: X; Host: ; Port: -1".
     */
    @Override
    public String toString()
    {
        StringBuffer tmp = new StringBuffer(100);

        tmp.append("PIN: " + pin);
        if(userId != null)
            tmp.append("; UserID: " + userId);
        tmp.append("; Email: " + email);
        tmp.append("; MDSName: " + mdsName);
        tmp.append("; Host: " + host);
        tmp.append("; Port: " + port);

        return tmp.toString();
    }

    private String mdsName;
    private String host;
    private int port;
    private String pin;
    private String email;
    private String userId;
    private String group;
}
