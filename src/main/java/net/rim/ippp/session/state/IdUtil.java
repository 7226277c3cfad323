/*
 * Static helpers for making ids: a counter-based sequence and a SHA-1 digest rendered as hex text.
 */
package net.rim.ippp.session.state;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.rim.ippp.util.HexUtil;
import net.rim.protocol.im.logging.Logger2;
import net.rim.shared.service.log.LogService;

public class IdUtil {
	
	private static long counter = 0;

	/**
	 * Synchronized so that concurrent callers each get a distinct value. The values start at 1 and
	 * count up from 0 again whenever the class is loaded anew.
	 */
	public static synchronized String nextId() {
		counter++;
		return Long.toString(counter);
	}
	
	public static String sha1Hex(String input) {
		try {
			// Returns null after logging if SHA-1 or UTF-8 is unavailable. The input must not be
			// null.
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			byte[] sha1Hash =  sha1.digest(input.getBytes("UTF-8")); 
			return HexUtil.toSpacedHexWrapped(sha1Hash).toString();				
		} catch (NoSuchAlgorithmException e) {
			Logger2.log(LogService.LEVEL_ERROR, e);
		} catch (UnsupportedEncodingException e) {
			Logger2.log(LogService.LEVEL_ERROR, e);
		}	
		return null;
	}
}
