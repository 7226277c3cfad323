/*
 * Holds one push request's ID, result code, destination set and type, which starts as PUSH.
 * getDestination() flattens the set into a single comma-separated string and keeps it in the
 * destination field for later calls.
 */
package net.rim.server.service.push.model;

import java.util.Iterator;
import java.util.Set;

public class PushRequest
{
    String pushId = null;
    /**
     * Stays 0 until setResult() is called; it is sent as the push status property.
     */
    int result = 0;
    Set destinations = null;
    PushRequestType type = PushRequestType.PUSH;
    String destination = null;

    public PushRequest(String pushId, Set destinations)
    {
        this.destinations = destinations;
        this.pushId = pushId;
    }

    public String getPushId()
    {
        return pushId;
    }

    public void setPushId(String pushId)
    {
        this.pushId = pushId;
    }

    public int getResult()
    {
        return result;
    }

    public void setResult(int result)
    {
        this.result = result;
    }

    public Set getDestinations()
    {
        return destinations;
    }

    public void setDestinations(Set destinations)
    {
        this.destinations = destinations;
    }

    public String getDestination()
    {
        // A string built by an earlier call is returned as is.
        if (destination != null)
        {
            return destination;
        }

        // Multiple destinations are joined with commas; an empty string is
        // returned when there is no destination.
        if (destinations == null || destinations.size() == 0)
        {
            return "";
        }

        if (destinations.size() == 1)
        {
            // A single entry is used directly, with no comma.
            destination = (String) destinations.iterator().next();
        }
        else
        {
            Iterator iter = destinations.iterator();

            // Sized on a guess of eight characters per entry; the builder grows if entries are
            // longer.
            StringBuilder buffer = new StringBuilder(destinations.size() * 8);
            buffer.append((String) iter.next());

            while (iter.hasNext())
            {
                // Entries come in the set's iteration order, e.g. {"a1", "b2"} gives "a1,b2".
                buffer.append(",").append((String) iter.next());
            }

            destination = buffer.toString();
        }

        return destination;
    }

    public PushRequestType getType()
    {
        return type;
    }

    public void setType(PushRequestType type)
    {
        this.type = type;
    }
}
