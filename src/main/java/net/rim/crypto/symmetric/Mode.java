/*
 * Block modes that Transformation maps to JCE mode names; ECB is the only one initialized without
 * an IV.
 */
package net.rim.crypto.symmetric;

public enum Mode 
{
	CBC,
	CFB,
	ECB,
	PCBC,
	OFB;
}
