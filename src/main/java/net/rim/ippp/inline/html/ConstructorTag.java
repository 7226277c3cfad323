package net.rim.ippp.inline.html;

/**
 * Marker type for the public PendingResource constructor.
 */
public class ConstructorTag
{
}
