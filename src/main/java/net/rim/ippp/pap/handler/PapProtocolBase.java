package net.rim.ippp.pap.handler;

/**
 * Common base of the PAP message builders.
 */
public class PapProtocolBase implements PapConstants {

}
