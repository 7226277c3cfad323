package net.rim.ippp.principal;

/**
 * Empty marker class.
 */
public class PrincipalMarker
{
}
