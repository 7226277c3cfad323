/*
 * Class that does nothing except make the PapConstants names available to its subclasses.
 */
package net.rim.web.server.service.pap;

public class PapDefaults implements PapConstants
{
    
}
