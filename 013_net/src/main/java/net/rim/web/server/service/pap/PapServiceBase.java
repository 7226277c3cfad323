package net.rim.web.server.service.pap;

/**
 *  Base class giving access to the PAP constants.
 */
public class PapServiceBase implements PapConstants
{
}
