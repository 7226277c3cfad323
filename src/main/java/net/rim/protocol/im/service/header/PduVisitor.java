package net.rim.protocol.im.service.header;

/**
 * An instance of <code>PduVisitor</code> can be used to execute processing
 * based on a particular kind of <code>Pdu</code>.
 * 
 * The methods in this interface return values indicating whether or not
 * the visitor has fully processed the PDU.  When a visitor has fully
 * processed a PDU, it should return <code>ACCEPT</code> so no other
 * visitors will be called.  If a visitor processes a PDU partially 
 * and wants to allow other visitors to handle it, it should return
 * <code>FORWARD</code>.
 */
public interface PduVisitor {
    /**
     * Indicates that an object has fully accepted a PDU, and other visitors
     * should not have a chance at the PDU.
     */
    public static final boolean ACCEPT = true;
    
    /**
     * Indicates that other visitors may continue to process the PDU.
     */
    public static final boolean FORWARD = false;

    /**
     * Processes a PDU with a command value of 0 (acknowledgement).
     * 
     * @param pdu the PDU to process.
     * @return <code>ACCEPT</code> if no other visitors should process this PDU,
     * or <code>FORWARD</code> if other visitors may process this PDU.
     */
    public boolean visitNull(Pdu pdu);
    
    /**
     * Processes a PDU with a command value of 129 (connect reply).
     * 
     * @param pdu the PDU to process.
     * @return <code>ACCEPT</code> if no other visitors should process this PDU,
     * or <code>FORWARD</code> if other visitors may process this PDU.
     */
    public boolean visitConnect(Pdu pdu);
    
    /**
     * Processes a PDU with a command value of 130 (reconnect reply).
     * 
     * @param pdu the PDU to process.
     * @return <code>ACCEPT</code> if no other visitors should process this PDU,
     * or <code>FORWARD</code> if other visitors may process this PDU.
     */
    public boolean visitReconnect(Pdu pdu);
        
    /**
     * Processes a PDU with a command value of 132 (ping reply).
     * 
     * @param pdu the PDU to process.
     * @return <code>ACCEPT</code> if no other visitors should process this PDU,
     * or <code>FORWARD</code> if other visitors may process this PDU.
     */
    public boolean visitIdle(Pdu pdu);
    
    /**
     * Processes a PDU with a command value of 131 (disconnect reply).
     * 
     * @param pdu the PDU to process.
     * @return <code>ACCEPT</code> if no other visitors should process this PDU,
     * or <code>FORWARD</code> if other visitors may process this PDU.
     */
    public boolean visitDisconnect(Pdu pdu);
    
    /**
     * Processes a PDU with a command value of 16 (message frame).
     * 
     * @param pdu the PDU to process.
     * @return <code>ACCEPT</code> if no other visitors should process this PDU,
     * or <code>FORWARD</code> if other visitors may process this PDU.
     */
    public boolean visitMessage(Pdu pdu);
    
    /**
     * Processes a PDU with a command value of 255 (error).
     * 
     * @param pdu the PDU to process.
     * @return <code>ACCEPT</code> if no other visitors should process this PDU,
     * or <code>FORWARD</code> if other visitors may process this PDU.
     */
    public boolean visitError(Pdu pdu);
    
    /**
     * Processes a PDU with an unrecognized command value.
     * 
     * @param pdu the PDU to process.
     * @return <code>ACCEPT</code> if no other visitors should process this PDU,
     * or <code>FORWARD</code> if other visitors may process this PDU.
     */
    public boolean visitUnknown(Pdu pdu);
}
