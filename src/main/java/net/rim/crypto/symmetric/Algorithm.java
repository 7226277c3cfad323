/*
 * Cipher choices that Transformation maps to DES, DESede and AES, each with fixed key and block
 * sizes.
 */
package net.rim.crypto.symmetric;

public enum Algorithm 
{
	DES,
	DES3,
	RIJNDAEL;
}
