/*
 * Lists the outcomes for an offered file or chunk. FileTransfer2 opens its input stream only for
 * ACCEPT and NEXT.
 */
package net.rim.protocol.im.transfer;

public enum ContentDecision {
	/** Accept the file transfer */
    ACCEPT,
    /** Accept the file chunk, but skip accepting the complete file */
    NEXT,
    /** Mobile device storage capacity exceeds allowance */
    TOO_LARGE,
    /** Content type is not supported by the mobile client */
    CONTENT_NOT_SUPPORTED,
    /** Reject the file transfer */
    DECLINE;
}
