package net.rim.protocol.srp;

/**
 * This is a class that currently contains the various constants
 * that are used throughout this layer.
 * <N>Note:</N> that this class should be immutable.  Putting mutable
 * state into this class could cause unnecessary synchronization delays.
 */
public class SRPconstants {

	public  static final byte RIM_SRP_PACKET_RESULT_ACCEPTED = 0x01;
	/**
	 * The option values 1 and 2 must stay distinct; give any new option its own value.
	 */
	public  static final int USERID_BASED_ADDRESSING = 1;
    public  static final int SECURE_CHANNEL = 2;
}
