package net.rim.web.server.servlets.admincommands.common;

/**
 * Class that defines the views that relate to the entry points of the application.
 */
public class Views
{
    /** The top level home view. */
    public static final String HOME_VIEW = "Home";

    //do not allow instantiation of this class
    private Views()
    {
    }
}
