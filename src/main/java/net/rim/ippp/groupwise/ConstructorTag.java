/*
 * Empty class used only as the parameter type of the public field reader constructors, which
 * MessageDecoder calls with null.
 */
package net.rim.ippp.groupwise;

public class ConstructorTag
{
}
