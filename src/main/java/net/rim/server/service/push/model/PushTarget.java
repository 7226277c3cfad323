/*
 * Records one device target of a push: its PIN and GUID, both lower-cased when constructed,
 * whether delivery was acknowledged, and its latest delivery status.
 */
package net.rim.server.service.push.model;

import java.io.Serializable;

public class PushTarget implements Serializable
{
    private static final long serialVersionUID = 1L;

    // pin recorded in pushlookup cache. this is lower cased
    private String pin;

    // This is the guid recorded in the PushLookup cache. 
    private String guid;

    // Confirmation state
    private boolean acked = false;

    // the delivery status 
    private PushDeliveryStatus status;

    public PushTarget(String pin, String guid)
    {
        // pin must not be null, since it is lower-cased at once; guid may be null and then stays
        // null.
        this.pin = pin.toLowerCase();
        if (guid != null)
        {
            this.guid = guid.toLowerCase();
        }
    }

    public String getPin()
    {
        return pin;
    }

    public void setPin(String pin)
    {
        // Lower-cases like the constructor, so PIN comparisons stay case-insensitive.
        this.pin = pin.toLowerCase();
    }

    public String withPrefix(String prefix)
    {
        // Joins the prefix and PIN with a fixed separator, e.g. prefix "svc" and PIN "2a" give
        // "svc&!!&2a".
        StringBuilder buffer = new StringBuilder(prefix).append("&!!&").append(pin);
        return buffer.toString();
    }

    public PushDeliveryStatus getStatus()
    {
        return status;
    }

    public void setStatus(PushDeliveryStatus status)
    {
        this.status = status;
    }

    public String getGuid()
    {
        return guid;
    }

    public void setGuid(String guid)
    {
        // Unlike the constructor, stores the GUID as given, without lower-casing.
        this.guid = guid;
    }

    public boolean isAcked()
    {
        return acked;
    }

    public void setAcked(boolean acked)
    {
        this.acked = acked;
    }
}
