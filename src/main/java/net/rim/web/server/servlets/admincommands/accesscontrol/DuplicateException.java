package net.rim.web.server.servlets.admincommands.accesscontrol;

/**
 * Thrown when an entry added to an access control list is already in it.
 */
public class DuplicateException extends Exception
{
}
