package net.rim.protocol.im.service.cwa;

import java.io.Serializable;

/**
 * Text starts empty, while priority, weight and availability start at zero or false. setText
 * accepts null.
 */
public class StatusInfo implements Serializable
{
    private boolean available;
    private int weight;
    private String text;
    private byte priority;

    public StatusInfo()
    {
        this.text = "";
        this.priority = 0;
    }

    /**
     * @return whether the status is available
     */
    public boolean isAvailable()
    {
        return this.available;
    }

    /**
     * Sets the availability.
     * @param available
     */
    public void setAvailable(final boolean available)
    {
        this.available = available;
    }

    /**
     * @return the status weight
     */
    public int getWeight()
    {
        return this.weight;
    }

    /**
     * Set the status weight
     * @param weight
     */
    public void setWeight(final int weight)
    {
        this.weight = weight;
    }

    /**
     * @return the status text
     */
    public String getText()
    {
        return this.text;
    }

    /**
     * Set the status text
     * @param text
     */
    public void setText(final String text)
    {
        this.text = text;
    }

    /**
     * @return the status priority
     */
    public int getPriority()
    {
        // Priority is held as a byte, so only -128 to 127 can be stored, and the getter widens it
        // to int.
        return this.priority;
    }

    public void setPriority(final byte priority)
    {
        this.priority = priority;
    }
}
