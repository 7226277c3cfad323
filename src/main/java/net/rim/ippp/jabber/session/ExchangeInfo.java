/*
 * Plain mutable record of one pending exchange; LcsConnection.connect fills only sequenceNumber.
 */
package net.rim.ippp.jabber.session;

public class ExchangeInfo {
    
    public int sequenceNumber;
    public String fromAddress;
    public String toAddress;
    public String body;
    
}
