package net.rim.ippp.proxy.core.web.push.delivery.pap;

/**
 * Pap constants for internal use.
 */ 
public class PapMessageBase implements PapConstants
{
}
