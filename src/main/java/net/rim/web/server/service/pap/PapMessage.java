/*
 * Empty base class giving subclasses the PapConstants values unqualified.
 */
package net.rim.web.server.service.pap;

public class PapMessage implements PapConstants  {

}
