/*
 * Extends ValueTable with a rank and a status code for one certificate result. The rank goes on
 * the wire as a single byte before the table; the status is never serialized.
 */
package net.rim.protocol.iplayer.connection.handler.device.ocsp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * StatusEntry is used to keep pairs of field index and data
 * 
 * It also contains the status of query result
 */
class StatusEntry extends ValueTable {

	private int rank;

	private int status;

	private static final int STATUS_GOOD = 0;

	private static final int STATUS_REVOKED = 1;

	// queried provider can not answer about the query
	private static final int STATUS_UNKNOWN = 2;

	private static final int RANK_NONE = -1;

	/**
	 * Constructor
	 * 
	 * @param rank
	 * @param codec
	 */
	public StatusEntry(int rank, ByteArrayPool codec) {
		super(codec);
		this.rank = rank;
		status = STATUS_UNKNOWN;
	}

	/**
	 * Constructor
	 * 
	 * @param codec
	 */
	public StatusEntry(ByteArrayPool codec) {
		// Rank -1 marks an entry without a rank.
		this(RANK_NONE, codec);
	}

	/**
	 * copyFrom
	 * 
	 * @param statusEntry
	 */
	public void copyFrom(StatusEntry statusEntry) {
		// putAll adds the other entry's fields to this table, and the status and rank are then
		// copied over.
		super.putAll(statusEntry);
		status = statusEntry.status;
		rank = statusEntry.rank;
	}

	/**
	 * Gets ranking of the response.
	 * 
	 * @return int ranking of response
	 */
	public int getRank() {
		return rank;
	}

	/**
	 * Getter for status
	 * 
	 * @return int
	 */
	public int getStatus() {
		return status;
	}

	@Override
	public void writeTo(DataOutputStream output) throws IOException {
		// writeByte keeps only the low 8 bits, so RANK_NONE goes out as 0xFF and a rank of 300 as
		// 44.
		output.writeByte(rank);
		super.writeTo(output);
	}

	/**
	 * Setter for status
	 * 
	 * @param i
	 */
	public void setStatus(int i) {
		// Values outside 0 to 2 are ignored, so setStatus(3) leaves the current status unchanged.
		if (i >= STATUS_GOOD && i <= STATUS_UNKNOWN) {
			status = i;
		}
	}

	@Override
	public void readFrom(DataInputStream input) throws IOException {
		// Masking reads the rank as unsigned, so a written RANK_NONE comes back as 255, not -1.
		// The status resets to unknown because it is never written.
		rank = (input.readByte()) & 0xFF;
		status = STATUS_UNKNOWN;
		super.readFrom(input);
	}

}
