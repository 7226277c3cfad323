package torbeto.mirrim.mir;

import net.rim.shared.SharedLogger;
import net.rim.shared.command.CommandResult;

/**
 * 
 * UnsupportedComandResult marks a command result that is not supported.
 * Creating an instance of this class throws an UnsupportedOperationException.
 * 
 */
public class UnsupportedCommandResult extends CommandResult {
	
	/**
	 * None of these constants is used within this class.
	 */
	public static final int STATUS_ONE = 1;
	public static final int STATUS_TWO = 2;
	public static final int STATUS_THREE = 3;



	/**
	 * Always throws UnsupportedOperationException.
	 */
	public UnsupportedCommandResult() {
		// Every constructor path reaches this throw, including constructors of subclasses, so no
		// instance can be created.
		throw new UnsupportedOperationException(SharedLogger
				.getResource("NOT_SUPPORTED_MDS_PROTO"));
	}

	/**
	 * Returns result code.
	 * 
	 * @return 0
	 */
	public int getResultCode() {
		return 0;
	}

	/**
	 * Sets result code. This operation is not supported.
	 * 
	 * @param val
	 *            The resultCode value.
	 */
	public void setResultCode(int val) {
		// Empty, not implemented
	}
}
