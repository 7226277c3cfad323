/*
 * Shared constants: two transport codes, a delay between sends, and the IQ action codes.
 */
package net.rim.protocol.im.service.xmpp;

public interface XmppConstant {
	public static final int TRANSPORT_TLS = 1;
    public static final int TRANSPORT_TCP = 2;
	/**
	 * Declared as a long with the value 500; its unit is not stated here.
	 */
	public static final long DELAY_BETWEEN_SEND = 500L;

    /**
     * Distinct action codes from 0 through 10 with no gaps, with 0 meaning an unknown action.
     */
    public static final int IQ_ACTION_UNKNOWN = 0;
    public static final int IQ_ACTION_LOGIN = 1;
    public static final int IQ_ACTION_ROSTER = 2;
    public static final int IQ_ACTION_PRIVACY = 3;
    public static final int IQ_ACTION_ADD_CONTACT = 4;
    public static final int IQ_ACTION_MOVE_CONTACT = 5;
    public static final int IQ_ACTION_REMOVE_CONTACT = 6;
    public static final int IQ_ACTION_BLOCK_CONTACT = 7;
    public static final int IQ_ACTION_ADD_GROUP = 8;
    public static final int IQ_ACTION_RENAME_GROUP = 9;
    public static final int IQ_ACTION_REMOVE_GROUP = 10;
	
}
