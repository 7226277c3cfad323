/*
 * Builds a listener-typed message object from a parsed SOAP envelope, one parser per action. A
 * SOAPException raised while reading the envelope passes to the caller.
 */
package net.rim.protocol.im.service.soap.message;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.service.soap.MessageListener;

/**
 * Builds the message object for one action from a parsed SOAP envelope; MessageDispatcher keeps
 * one per action, usually the message class's constructor.
 */
interface MessageParser
{
    MessageListener parse(SOAPMessage message) throws SOAPException;
}
