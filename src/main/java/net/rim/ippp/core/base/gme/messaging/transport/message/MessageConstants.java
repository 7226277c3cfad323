package net.rim.ippp.core.base.gme.messaging.transport.message;

/**
 * Constants that are needed when creating a message body.
 */
public interface MessageConstants {

	/** Version marker. */
	public final int VERSION_MARKER = 0x20;

	/** Header marker that precedes the source (and the via, if any). */
	public final int CONTENT_ID_MARKER = 0x10;

	/** Destination marker. */
	public final int DESTINATION_MARKER = 0x20;

	/** Destination flagged marker. */
	public final int DESTINATION_FLAGGED_MARKER = 0x21;

	/** Marker between the via and the source. */
	public final int SOURCE_PREFIX_MARKER = 0x60;
	
	/** Via marker. */
	public final int VIA_MARKER = 0x70;	

	/** Int size. */
	public final int INT_SIZE = 4;

	/** Content marker. */
	public final int CONTENT_MARKER = 0x50;

	/** Protocol ID. */
	public final String PROTOCOL_ID = "IPPP";
	
	/** Type ID for data. */
	public final int DATA_TYPE = 0x03;

	/** Type ID for system check. */
	public final int SYSTEM_CHECK_TYPE = 0x0a;

	/** Type ID for system ok. */
	public final int SYSTEM_OK_TYPE = 0x0b;
	
	/** Type ID for delivery notification message. */
	public final int DELIVERY_TYPE = 0xfc;

	/** Type ID for transaction failure. */
	public final int TRANSACTION_FAILURE_TYPE = 0xfd;
	
	/** Marks the header end. */
	public final int HEADER_END_MARKER = 0x00;

	/** Type ID for unknown messages. */
	public final int UNKNOWN_TYPE = 0xff;

	/** Option tag. */
	public final int OPTION_TAG_A = 0x30;

	/** Option tag. */
	public final int OPTION_TAG_B = 0x40;

	/** Length width. */
	public final int LENGTH_WIDTH = 0x4;

	/** Option tag. */
	public final int OPTION_TAG_C = 0x30;

	/** Option tag. */
	public final int OPTION_TAG_D = 0x40;

	/** Default error code. */
	public final int DEFAULT_ERROR_CODE = 0x41;

	/** Length marker. */
	public final int LENGTH_TAG = 0x50;
	
	/** Via marker. */
	public final int VIA_TAG = 0x60;	

	/** Route marker. */
	public final int ROUTE_TAG = 0x70;	
	
	/** No value. */
	public final int NO_VALUE = -1;

}
