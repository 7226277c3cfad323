/*
 * Turns one object into text for ObjectFormatter's interpolation.
 */
package net.rim.ippp.util;

/**
 * Interface to translate objects to String during
 * interpolation.
 */
public interface ToStringConverter
{
    public String convert(Object obj);
}
