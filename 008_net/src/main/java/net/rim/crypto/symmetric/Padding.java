/*
 * Padding choices that Transformation maps to NoPadding, PKCS5Padding and SSL3Padding.
 */
package net.rim.crypto.symmetric;

public enum Padding 
{
	NO,
	PKCS5,
	SSL3;
}
