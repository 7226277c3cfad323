package net.rim.application.logging;

import torbeto.mirrim.protocol.LogConstants;

/**
 *
 * ApplicationLogConstants holds logging constants of the application.
 *
 */

public class ApplicationLogConstants extends LogConstants
{
    /**
     * Name of the application.
     */
    public static final String APPLICATION_NAME = "APPLICATION";
}
