/*
 * Adds SIP header fields and a hex form of the pin to BBSIP2Packet, each kept through plain
 * getters and setters. Every constructor sets version 16, and type is 0 unless the caller passes
 * one. SipConfigListener.sipUserUpdated builds one with type 3 and null data, fills hexPin from
 * convertPINinHex, and enqueues it.
 */
package net.rim.protocol.bbsip.packet;

public class BBSIP2ProvPacket extends BBSIP2Packet{

	protected String to;
	protected String from;
	protected String callId;
	protected String cseq;
	protected String contact;
	protected String via;
	protected String branch;
	
	/**
	 * No constructor sets this field; it stays null until setHexPin is called.
	 */
	protected String  hexPin;
	
	public BBSIP2ProvPacket() {
		this.type = 0;
		this.pin = null;
		this.data = null;
		// 16 equals DEFAULT_VERSION (0x0010) in BBSIPConstants, but it is written here as a
		// literal.
		this.version = 16;
	}
	

	public BBSIP2ProvPacket(String pin, byte[] data, int type) {
			this.pin = pin;
		this.data = data;
		this.version = 16;
		this.type = type;   
	}
	
	public BBSIP2ProvPacket(String pin, byte[] data) {
		this.pin = pin;
		this.data = data;
		this.version = 16;
		this.type = 0;   
	}
	

	@Override
	public String getPIN() {
		return pin;
	}
	
	public String getHexPin()
	{
		return hexPin;
	}

	public void setHexPin(String hPin)
	{
		this.hexPin = hPin;
	}
	
	@Override
	public byte[] getData() {
		return data;
	}
	@Override
	public int getType() {
		return type;
	}
	
	public void setTo(String to) {
		this.to = to;
	}
	
	public String getTo() {
		return to;
	}
	
	public void setFrom(String from) {
		this.from = from;
	}
	
	public String getFrom() {
		return from;
	}
	
	public void setCallID(String callid) {
		this.callId = callid;
	}
	
	public String getCallID() {
		return callId;
	}
	
	public void setCseq(String cseq) {
		this.cseq = cseq;
	}
	
	public String getCseq() {
		return cseq;
	}
	
	public void setContact(String contact) {
		this.contact = contact;
	}
	
	public String getContact() {
		return contact;
	}
	
	public void setVia(String via) {
		this.via = via;
	}
	
	public String getVia() {
		return via;
	}
	
	public void setBranch(String branch) {
		this.branch = branch;
	}
	
	public String getBranch() {
		return branch;
	}

	
	
}
