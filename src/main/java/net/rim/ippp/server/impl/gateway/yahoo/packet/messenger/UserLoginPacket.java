package net.rim.ippp.server.impl.gateway.yahoo.packet.messenger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

import net.rim.device.apps.internal.qm.yahoo.Argument;
import net.rim.ippp.service.gateway.im.yahoo.YahooSharedData;
import net.rim.ippp.messaging.codes.ChallengeTables;
import net.rim.ippp.web.encoding.WebEncoding;
import net.rim.protocol.yahoo.YahooConnection;
import net.rim.protocol.yahoo.logging.YahooLogger;
import net.rim.protocol.yahoo.packet.YahooError;
import net.rim.protocol.yahoo.packet.YahooPacket;
import net.rim.shared.service.log.AccessLoggerFactory;
import net.rim.shared.service.log.LogService;

/**
 * Class representing a packet received by the proxy for the Yahoo protocol
 */
public class UserLoginPacket extends YahooPacket {

	/** Rotation table. */
	public static final int ROTATION_TABLE[] = { 0x07, 0x09, 0x0F, 0x01, 0x03, 0x07, 0x09, 0x0F, };

	/** First permutation number. */
	public static final int PERM_FIRST = 0;

	/** Second permutation number. */
	public static final int PERM_SECOND = 1;

	/** Third permutation number. */
	public static final int PERM_THIRD = 2;

	/** Permutations table. */
	public static final int PERMUTATIONS[][] =
			{ { PERM_SECOND, PERM_FIRST, PERM_THIRD, }, { PERM_FIRST, PERM_THIRD, PERM_SECOND, },
					{ PERM_THIRD, PERM_SECOND, PERM_FIRST, }, { PERM_FIRST, PERM_SECOND, PERM_THIRD, },
					{ PERM_SECOND, PERM_THIRD, PERM_FIRST, }, { PERM_SECOND, PERM_FIRST, PERM_THIRD, },
					{ PERM_FIRST, PERM_THIRD, PERM_SECOND, }, { PERM_THIRD, PERM_SECOND, PERM_FIRST, }, };

	/** Default constructor */
	public UserLoginPacket() {
		setOpcode('T');
	}

	/** Constructor based on an inputstream */
	public UserLoginPacket(DataInputStream in) throws IOException {
		this();
		readFromStream(in);
	}

	public String getName() {
		return "OPCODE_USER_LOGIN_2";
	}

	public void sendUp() {
		super.sendUp();
		if (getStatus() == -1) {
			AccessLoggerFactory.getLogger().logAccess(username, deviceIdentificationString, "FAILED");
		}
	}

	public void sendDown() {
		super.sendDown();

		Hashtable connectionPool = YahooSharedData.getConnections();
		YahooConnection connection = null;

		try {
			if (connectionPool.containsKey(deviceIdentificationString)) {
				connection = (YahooConnection) connectionPool.get(deviceIdentificationString);
			} // end if

			if (connection != null) {
				try {
					// compute the password hashes: MD5 for protocol version 9 and earlier
					// (unless this is a cookie encrypt login), challenge hashes for later versions
					if (getVersion() != '\t' && YahooSharedData.YAHOO_PROTOCOL_VERSION <= 9) {
						computeMd5Hashes(connection);
					} else if (YahooSharedData.YAHOO_PROTOCOL_VERSION > 9) {
						computeChallengeHashes(connection);
					}
					createBodyFromArguments();
					// this is for the current connection
					username = getArgument(1);

					connection.write(toByteArray());
					// store session id, version and user name on the connection
					connection.setSeesionId(this.getSessionID());
					connection.setVersion(this.getVersion());
					connection.setUserId(username);
				} catch (IOException e) {
					// Log AAA statistics for access consumption
					if (username == null) {
						// username is still null when the failure came before the hashes were
						// computed.
						username = getArgument(1);
					}
					AccessLoggerFactory.getLogger().logAccess(username, deviceIdentificationString, "FAILED");
					YahooLogger.getResource("SEND_DATA_NONEXISTING_CONNECTION; " + deviceIdentificationString);
					YahooLogger.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, e);
					throw e;
				}
			} // end if
			else {
				// Without a pooled connection the login is not sent. The device only receives an
				// error.
				YahooError error = new YahooError(deviceIdentificationString, new IOException(YahooLogger.getResource("SEND_DATA_NONEXISTING_CONNECTION")),
						true);
				error.setLowerLayerId(getLowerLayerId());
				error.sendUp();
			}

		} catch (Throwable e) {
			// Generate process error to device.
			try {
				// Any failure, runtime errors included, reaches the device, and a found connection
				// is stopped.
				YahooError error = new YahooError(deviceIdentificationString, e, true);
				error.setLowerLayerId(getLowerLayerId());
				error.sendUp();
				// If the connection has been created then stop it.
				if (connection != null) {
					connection.disconnect();
				}
			} catch (IOException e2) {
				YahooLogger.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, e2);
			}
		}
	}

	/**
	 * This method computes the login hashes for protocol version 9 and earlier
	 * @param connection the connection to stop if the hashes cannot be computed
	 */
	private void computeMd5Hashes(YahooConnection connection) throws IOException {
		// Attributes 1, 6 and 96 must be present. The challenge needs at least 16 characters,
		// because charAt(15) and table positions up to 15 are read.
		username = getArgument(1);
		String password = getArgument(ARGUMENT_PASSWORD);
		String challenge = getArgument(96);

		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			YahooLogger.log(LogService.LEVEL_DEBUG, "Unable to find required crypto libraries - cannot login");
			if (connection != null) {
				connection.disconnect();
			}
			// The attributes are left unchanged here, and the caller still encodes and writes
			// them.
			return;
		}
		String pw1 = WebEncoding.encodeUrlSafe(md5.digest(password.getBytes()));
		String pw2 = WebEncoding.encodeUrlSafe(md5.digest(WebEncoding.md5Crypt(password, "1$_2S43d5f$").getBytes()));
		// Example: if challenge.charAt(15) is '7' (55), offset is 7 and ROTATION_TABLE[7] is 15. c
		// is then the challenge character at position (challenge.charAt(15) % 16).
		int offset = challenge.charAt(15) % 8;
		char c = challenge.charAt(challenge.charAt(ROTATION_TABLE[offset]) % 16);
		// Both hashes share the prefix c and the permutation. Only the password form differs.
		String md51 = WebEncoding.encodeUrlSafe(md5.digest((c + interleave(username, pw1, challenge, offset)).getBytes()));
		String md52 = WebEncoding.encodeUrlSafe(md5.digest((c + interleave(username, pw2, challenge, offset)).getBytes()));
		// The hashes replace the plain password and the challenge in place.
		setArgument(ARGUMENT_PASSWORD, md51);
		setArgument(96, md52);
	}

	/**
	 * Concatenates the provided strings in the order given by the
	 * permutation table.
	 *
	 * @param first ASCII encoded string 1.
	 * @param second ASCII encoded string 2.
	 * @param third ASCII encoded string 3.
	 * @param permIndex Permutation number.
	 *
	 * @return Interleaved string.
	 */
	private static String interleave(String first, String second, String third, int permIndex) {
		// permIndex must be 0 to 7, the row count of PERMUTATIONS.
		StringBuffer sb = new StringBuffer();
		String strings[] = { first, second, third };

		int count = 0;
		while (count < 3) {
			sb.append(strings[PERMUTATIONS[permIndex][count++]]);
		}

		return sb.toString();
	}

	/**
	 * This method computes the login hashes for protocol versions after 9
	 * @param connection the connection to stop if the hashes cannot be computed
	 */
	private void computeChallengeHashes(YahooConnection connection) throws IOException {
		username = getArgument(1);
		String password = getArgument(ARGUMENT_PASSWORD);
		MessageDigest md5;
		Sha1Digest sha1;

		try {
			/* Obtain instances for MD5 and SHA1 implementations */
			md5 = MessageDigest.getInstance("MD5");
			sha1 = new Sha1Digest();
		} catch (NoSuchAlgorithmException e) {
			YahooLogger.log(LogService.LEVEL_DEBUG, "Unable to find required crypto libraries - cannot login");
			if (connection != null) {
				connection.disconnect();
			}
			return;
		}

		byte[][] shaInit = new byte[2][]; // Our SHA1 initialisation token.
		String challenge2 = getArgument(ARGUMENT_CHALLENGE);
		byte[] xfrm = null;
		char[] challengeArr; // Decoded challenge string.

		// Without attribute 94, attribute 96 is the challenge and the keys are encoded MD5 forms
		// of the password. With it, 94 is the challenge and the password and attribute 96 are used
		// raw.
		if (challenge2 == null) {
			challengeArr = getArgument(96).toCharArray();
			shaInit[0] = WebEncoding.encodeUrlSafe(WebEncoding.md5Digest(password), 0, 16).getBytes();
			shaInit[1] =
					WebEncoding.encodeUrlSafe(
							WebEncoding.md5Digest(WebEncoding.md5Crypt(password, "$1$_2S43d5f$")), 0, 16).getBytes();
		} else {

			challengeArr = challenge2.toCharArray();
			shaInit[0] = password.getBytes();
			shaInit[1] = getArgument(96).getBytes();
		}

		// STEP 1: Produce a 20 byte hash string used to derive
		// various MD5 challenge responses.

		// Initialize hash related data structures
		final byte[] digest1 = "FBZDWAGHrJTLMNOPpRSKUVEXYChImkwQ".getBytes();
		final byte[] digest2 = "F0E1D2C3B4A59687abcdefghijklmnop".getBytes();
		final byte[] magic = { 0x2c, 0x3b, };
		final String safeString = "qzec2tb3um1olpar8whx4dfgijknsvy5";
		final String modString = "+|&%/*^-";

		// Count possible mangles
		int offset;
		offset = 0;
		int i = 0;
		// First pass: count the modString characters, so hashInt gets one slot per modifier plus
		// one spare.
		while (i < challengeArr.length) {
			if (modString.indexOf(challengeArr[i]) >= 0) {
				offset++;
			}

			++i;
		}
		int[] hashInt = new int[offset + 1];

		// Process mangling blocks
		int elem = 0;
		i = 0;
		while (i < challengeArr.length) {
			int val = safeString.indexOf(challengeArr[i]);

			// A safeString character sets the current slot to its index times 8. The next modifier
			// ORs in its own index (0 to 7) and advances the slot. For example, 'z' (1) then '|'
			// (1) gives 9.
			if (val >= 0) {
				hashInt[elem] = val << 0x03;
			} else if ((offset = modString.indexOf(challengeArr[i])) >= 0) {
				hashInt[elem++] |= offset;
			}

			++i;
		}
		// Walking backwards means each slot is mixed with its predecessor's value before that
		// predecessor changes. Slot 0 is never altered.
		i = hashInt.length - 2;
		while (i >= 0) {
			int val;

			val = hashInt[i] * 0xcd;
			hashInt[i + 1] = ((hashInt[i + 1] ^ val) & 0xFF);

			--i;
		}

		// Generate digest from hashInt
		byte[] digest = new byte[20];
		// Reading starts at slot 1. Values above 0x80 consume 2 or 3 slots. Ten values fill 20
		// bytes, so the challenge needs at least 10 modifiers, or the index runs past hashInt.
		elem = 0x01;
		i = 0;
		while (i < digest.length) {
			// Extract an integer value from the mangled string

			int val = hashInt[elem++];

			if (val > 0x80) {
				if (val >= 0xE0) {
					int v2 = (val & 0x0F) << 0x06;

					v2 += hashInt[elem++] & 0x3F;
					val = v2 << 0x06;
				} else {
					val = (val & 0x1F) << 0x06;
				}
				val += hashInt[elem++] & 0x3F;
			}

			digest[i++] = (byte) ((val & 0xFF00) >> 0x08);
			digest[i++] = (byte) (val & 0xFF);
		}

		// Derive magic integer hash from digest
		long tmpValue1 = 0;
		byte[] bookieString = new byte[7];

		i = 0;
		// tmpValue1 takes digest bytes 0 to 3 little-endian. bookieString starts with the same
		// bytes in order.
		while (i < 4) {
			tmpValue1 <<= 0x08;
			tmpValue1 += digest[3 - i] & 0xFF;
			bookieString[i] = digest[i];
			i++;
		}

		// Generate a configuration key: search the counter and table whose MD5 matches the digest
		int table = 0;
		int depth = 0;
		int lastTried = 0;
		int toffset = 0;
		// The search stops at the first counter and table whose MD5 equals digest bytes 4 to 19.
		// digest() resets md5 after each try. If nothing matches, table and depth stay 0 and
		// lastTried ends at 4.
		search: for (i = 0; i < 0xFFFF; i++) {
			toffset = 0;
			next: while (toffset < 0x05) {
				lastTried = toffset;
				bookieString[4] = (byte) (i & 0xFF);
				bookieString[5] = (byte) (i >> 0x08 & 0xFF);
				bookieString[6] = (byte) toffset;
				md5.update(bookieString);
				byte[] digest_left = md5.digest();

				offset = 0;
				while (offset < 0x10) {
					if (digest_left[offset] != digest[offset + 0x04]) {
						toffset++;
						continue next;
					}
					offset++;
				}

				depth = i;
				table = toffset;
				break search;
			}
		}

		// More mangling :)
		if (table == 0x00) {
			// Table 0 only truncates the value to a signed 32-bit int.
			tmpValue1 = (int) tmpValue1;
		} else {
			byte[] data = ChallengeTables.loadChallenge();

			i = 0;
			while (i < 0x02) {
				// The transform runs twice, and the second pass starts from the first pass's
				// result.
				long key = tmpValue1;
				int v2 = (int) tmpValue1;

				// Calculate encrypted key
				offset = 0;
				while (offset < depth) {
					// This keeps key non-negative, so key % 0x60 is a valid row from 0 to 95.
					if (key < 0) {
						key += 0x100000000L;
					}

					int[] x = ChallengeTables.stateTable[table][(int) (key % 0x60)];
					switch (x[0]) {
						case 2:
							v2 ^= x[1];
							break;
						case 3:
							v2 = v2 * x[1] + x[2];
							break;
						case 4: {
							char z = ChallengeTables.charTable[x[1]];
							long y = 0x00L;
							toffset = 0;
							while (toffset < 4) {
								y |= (long) ((data[z + (v2 >> toffset * 8 & 0xFF)] & 0xFF) << toffset * 8);
								toffset++;
							}
							v2 = (int) y;
							break;
						}
						case 5: {
							char z = ChallengeTables.charTable[x[1]];
							long y = 0x00L;
							toffset = 0;
							while (toffset < 0x20) {
								y = (v2 >> toffset & 1) << (data[z + toffset] & 0xFF) | ~(1 << (data[z + toffset] & 0xFF)) & y;
								toffset++;
							}
							v2 = (int) y;
							break;
						}
						default:
							break;
					}

					// Scramble a few bits:
					if (depth > offset + 0x01) {
						long hash = 0x00L;
						long z = v2;
						toffset = 0;

						while (toffset < 4) {
							hash = (hash ^ z & 0xFF) * -1640531535L; // 2654435761
							z >>= 8;
							toffset++;
						}

						key = (int) ((hash ^ hash >> 8) >> 16 ^ hash ^ hash >> 8) & 0xFF;
						v2 *= 69069;
					}

					offset++;
				}

				tmpValue1 = v2;
				i++;
			}
		}

		i = 0;

		// Store our magic integer
		while (i < 4) {
			bookieString[i++] = (byte) (tmpValue1 & 0xFF);
			tmpValue1 >>= 8;
		}

		byte[][] bookie = new byte[2][64];
		byte[][] vals = new byte[2][50];

		// Use our magic string to derive our XFRM value
		i = 0;
		while (i < 2) {
			// Copy our XFRM block
			offset = 0;
			// Each shaInit entry must be at most 64 bytes, or the block index overflows.
			while (offset < shaInit[i].length) {
				bookie[0][offset] = (byte) (shaInit[i][offset] ^ 0x36);
				bookie[1][offset] = (byte) (shaInit[i][offset] ^ 0x5C);
				++offset;
			}

			// Pad the rest of the block
			offset = shaInit[i].length;
			while (offset < 64) {
				bookie[0][offset] = 0x36;
				bookie[1][offset] = 0x5C;
				++offset;
			}

			// Hash our XFRM data
			sha1.update(bookie[0]);
			// Applied when the match was found in table 3 or 4, or when no match was found
			// (lastTried is then 4).
			if (lastTried >= 0x03) {
				sha1.setByteCount(0x1FF); // Dem evil hacks
			}

			sha1.update(bookieString, 0, 4);
			byte[] digest_left = sha1.digest();

			sha1.update(bookie[1]);
			sha1.update(digest_left);
			digest_left = sha1.digest();

			toffset = offset = 0;
			// Encode digest_left into vals
			while (offset < 20) {
				// Each pair of digest bytes becomes 5 characters from bits 15-11, 10-6, 5-1 and 0.
				// Ten pairs fill all 50 bytes.
				int z = ((digest_left[offset] & 0xFF) << 0x08) + (digest_left[offset + 0x01] & 0xFF);
				vals[i][toffset++] = digest1[(z >> 0x0B) & 0x1F];
				vals[i][toffset++] = (byte) '=';
				vals[i][toffset++] = digest2[(z >> 0x06) & 0x1F];
				vals[i][toffset++] = digest2[(z >> 0x01) & 0x1F];
				vals[i][toffset++] = magic[z & 0x01];
				offset += 2;
			}

			i++;
		}

		// set the passwords to the right values
		setArgument(ARGUMENT_PASSWORD, new String(vals[0]));
		setArgument(96, new String(vals[1]));
	}

	public void readFromStream(DataInputStream in) throws IOException {
		super.readFromStream(in);
		// decode data
		if (getNumberOfBytesLeft() == 0) {

			try {
				String separator = new String(YAHOO_ARGUMENT_SEPARATOR);
				String packetStr = new String(getData());

				int index;
				String tmp1;
				String tmp2 = null;
				int commandId = -1;

				// Data alternates numeric keys and values, each ended by a separator. Text after
				// the last separator and an unpaired trailing key are ignored. A non-numeric key
				// throws, which surfaces as an IOException.
				if ((index = packetStr.indexOf(separator)) != -1) {
					while (index >= 0) {

						tmp1 = packetStr.substring(0, index);

						if (commandId < 0) {

							commandId = Integer.parseInt(tmp1);
						} else {
							tmp2 = tmp1;
							try {
								// Re-reads the bytes produced with the platform charset as UTF-8.
								// If UTF-8 is unsupported, the original string is kept.
								tmp2 = new String(tmp1.getBytes(), "UTF-8");

							} catch (UnsupportedEncodingException e) {

								//nothing
							}
							Argument cm = new Argument(commandId, tmp2);

							arguments.addElement(cm);
							commandId = -1;
						}

						packetStr = packetStr.substring(index + separator.length());
						index = packetStr.indexOf(separator);
					}
				}
			} catch (Exception ex) {
				YahooLogger.log(ex.getMessage());
				throw new IOException(ex.getMessage());
			}

		}
	}

	public void writeToStream(DataOutputStream out) throws IOException {
		super.writeToStream(out);
		out.write(getData());
	}
}
