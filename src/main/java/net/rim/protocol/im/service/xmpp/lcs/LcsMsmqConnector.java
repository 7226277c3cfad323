/*
 * Carries XML stanzas between the IM proxy and the LCS Connector over a receive queue, an admin
 * queue for failed sends and a send queue. writeTo throttles after failures, reopens the send
 * queue when needed, logs a masked copy, and then encrypts with the fixed cipher followed by the
 * configured cipher before sending. Incoming data arrives through messageCallback or
 * adminCallback, is decrypted in reverse order and is queued as a job. getInstance creates the
 * single instance, and the ciphers are set up once when the class loads.
 */
package net.rim.protocol.im.service.xmpp.lcs;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.crypto.symmetric.CipherAlgorithm;
import net.rim.crypto.symmetric.CipherMode;
import net.rim.crypto.symmetric.Padding;
import net.rim.crypto.symmetric.Transformation;
import net.rim.utility.jobpool.JobPool;
import net.rim.protocol.im.logging.Logger2;
import net.rim.ippp.session.state.IdUtil;
import net.rim.ippp.session.state.StreamIOException;
import net.rim.ippp.session.state.StreamTransport;

import net.rim.utility.transport.msmq.Jmsmq;

import net.rim.web.utilities.base64.Base64;
import net.rim.shared.service.log.LogService;

/**
 * Exchanges messages with the LCS Connector over MSMQ queues.
 */
public class LcsMsmqConnector extends Jmsmq implements StreamTransport {

	private static LcsMsmqConnector instance = null;

	/**
	 * Compiled in the constructor. DOTALL lets it match from the first body opening tag to the
	 * last closing tag across line breaks.
	 */
	private static Pattern bodyPattern = null;

	private static Pattern passwordPattern = null;

	/**
	 * Cleared by adminCallback or a failed open and set by a successful open. writeTo tries to
	 * reopen the queue while it is false.
	 */
	private boolean sendQueueOpen = false;

	private static final String PASSWORD_TAG = "ns1:password";
	
	/**
	 * Time of the last admin-queue failure. checkThrottle refuses writes for 10 seconds after it.
	 */
	private long lastFailureTime = 0;

	/**
	 * The keyed ciphers stay null unless both the key and IV properties are non-empty. When set,
	 * they form an outer layer around the fixed ciphers.
	 */
	private static Transformation keyedOutCipher = null;

	private static Transformation keyedInCipher = null;

	private static Transformation fixedOutCipher = null;

	private static Transformation fixedInCipher = null;

	private static RimPublicProperties rp = RimPublicProperties.getInstance();

	static {
		initCiphers();
	}

	private LcsMsmqConnector() {
		
		bodyPattern = Pattern.compile("<body(\\s[^>]*)?>.*</body>",Pattern.DOTALL);
		
		passwordPattern = Pattern.compile("<ns1:password>.*</ns1:password>");

		// Queues open in the order receive, admin, send. If either of the first two fails, nothing
		// after it is opened and asynchronous receiving never starts.
		if (!createReceiveQueue("ToIMProxy"
				+ rp.getProperty("improxy.lcs.msmq.suffix", ""))) {
			Logger2.log(LogService.LEVEL_ERROR, Logger2.getResource("MSMQ_OPEN_RECEIVE_QUEUE_FAILURE"));
		} else if (!createAdminQueue("FromIMProxyAdmin"
				+ rp.getProperty("improxy.lcs.msmq.suffix", ""))) {
			Logger2.log(LogService.LEVEL_ERROR, Logger2.getResource("MSMQ_OPEN_ADMIN_QUEUE_FAILURE"));
		} else {
			asyncReceive();
			this.reopenSendQueue(true);
		}
	}

	/**
	 * On failure sendQueueOpen stays false, so the next writeTo retries the open with firstTime
	 * false.
	 */
	private synchronized void reopenSendQueue(boolean firstTime) {
		try {
			openSendQueue(rp.getProperty("improxy.lcs.msmq.host", "."),
					"FromIMProxy" + rp.getProperty("improxy.lcs.msmq.suffix", ""),
					firstTime);
			sendQueueOpen = true;
		} catch (IOException e) {
			Logger2.log(LogService.LEVEL_ERROR, e.getMessage());
			Logger2.log(LogService.LEVEL_WARN, Logger2.getResource("MSMQ_OPEN_SEND_QUEUE_FAILURE"));
			sendQueueOpen = false;
		}
	}

	/**
	 * Use the singleton pattern, in order to take care of critical initialization.
	 */
	public synchronized static LcsMsmqConnector getInstance() {
		// If the native layer reports an error, no instance is built and null is returned. The
		// extra warning is skipped when the library itself failed to load.
		if (instance == null) {
			String error = getLastError();
			if (error != null) {
				Logger2.log(LogService.LEVEL_ERROR, error);
				if (!error.startsWith("Can't load library")) {
					Logger2.log(LogService.LEVEL_WARN,Logger2.getResource("MSMQ_ERROR"));
				}
			} else {
				instance = new LcsMsmqConnector();
			}
		}
		return instance;
	}

	/**
	 * Throttle our failure recovery rate, at about one per 10 seconds
	 */
	private void checkThrottle() throws StreamIOException {
		// Example: a failure at time T makes every write before T+10000 ms throw
		// StreamIOException.
		if (System.currentTimeMillis() - lastFailureTime < 10000) {
			throw new StreamIOException();
		}
	}

	@Override
	public void adminCallback(byte data[]) {
		Logger2.log(LogService.LEVEL_ERROR, Logger2.getResource("MSMQ_SEND_FAILURE"));

		// Marking the queue closed and stamping the time makes writeTo pause for 10 seconds and
		// then reopen the queue.
		lastFailureTime = System.currentTimeMillis();
		sendQueueOpen = false;

		if (data != null && data.length > 0) {
			try {
				// Decrypt with the configured key, then with the fixed key
				if (keyedInCipher != null) {
					data = keyedInCipher.decrypt(data);
				}
				data = fixedInCipher.decrypt(data);
			} catch (Exception e) {
				Logger2.log(LogService.LEVEL_ERROR, e);
			}
			
			JobPool.getDefault().tryExecute(new StanzaRouter(data));
		}
	}

	@Override
	public void messageCallback(byte[] data) {
		if (data != null && data.length > 0) {
			try {
				// Decrypt with the configured key, then with the fixed key
				if (keyedInCipher != null) {
					data = keyedInCipher.decrypt(data);
				}
				data = fixedInCipher.decrypt(data);
			} catch (Exception e) {
				Logger2.log(LogService.LEVEL_ERROR, e);
			}

			try {
				String message = new String(data, "UTF-8");
				
				/* Log the message with the <body> contents masked */
				StringBuilder sb = new StringBuilder();
				sb.append("LCS Connector -> IM Proxy\n[");
				// The logged copy replaces the body text with its SHA-1 hex digest. Offsets 6 and
				// 7 strip the literal tags, so for "<body>hi</body>" only "hi" is hashed.
				Matcher matcher = bodyPattern.matcher(message);
				if(matcher.find()) {
					sb.append( message.substring(0, matcher.start()));
					sb.append("<body>...");
					String group = matcher.group();
					String body = group.substring(6, group.length() - 7);
					sb.append(IdUtil.sha1Hex(body));
					sb.append("...</body>");
					sb.append(message.substring(matcher.end()));
				} else {
					sb.append(message);
				}
				sb.append("]");
				
				// Error stanzas are logged at debug level, and everything else at LEVEL_ALL.
				if(message.startsWith("<error")) {
					Logger2.log(LogService.LEVEL_DEBUG, sb.toString());
				} else {
					Logger2.log(LogService.LEVEL_ALL, sb.toString());
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			JobPool.getDefault().tryExecute(new RosterStanzaHandler(data));
		}
	}

	/**
	 * Sends a stanza to the LCS Connector, logging it with the body and the
	 * password masked.
	 */
	public void writeTo(String sealEvent, byte[] stanza)
			throws IOException {
		// The throttle check comes before the empty-stanza test, so writes fail during the pause
		// even when there is nothing to send.
		checkThrottle();
		
		if (stanza != null && stanza.length > 0) {
			if (!sendQueueOpen) {
				reopenSendQueue(false);
			}
			
			// Checking again after the reopen attempt turns a still-closed queue into an
			// IOException for the caller.
			if (!sendQueueOpen) {
				throw new IOException();
			}

			String message = new String(stanza, "UTF-8");
			
			/* Log the message with the <body> contents masked */

			String redactedMessage1 = null;
			
			Matcher matcher = bodyPattern.matcher(message);
			if(matcher.find()) {
				String group = matcher.group();
				StringBuilder sb = new StringBuilder();
				sb.append(message.substring(0, matcher.start()));
				
				sb.append("<body>...");
				String body = group.substring(6, group.length() - 7);
				sb.append(IdUtil.sha1Hex(body));
				sb.append("...</body>");
				
				sb.append(message.substring(matcher.end()));
				redactedMessage1 = sb.toString();
			} else {
				redactedMessage1 = message;
			}
			
			// The password is masked in the log text only after the body has been hashed, and only
			// its first occurrence is replaced.
			Matcher passwordMatcher = passwordPattern.matcher(redactedMessage1);
			StringBuilder sb = new StringBuilder();
			sb.append("IM Proxy -> LCS Connector\t[");
			sb.append(sealEvent);
			sb.append("]\n[");
			sb.append(passwordMatcher.replaceFirst("<ns1:password>\\.\\.\\.</ns1:password>"));
			sb.append("]");
			Logger2.log(LogService.LEVEL_ALL, sb.toString());

			try {
				// Encrypt with the fixed key, then with the configured key
				stanza = fixedOutCipher.encrypt(stanza);
				if (keyedOutCipher != null) {
					stanza = keyedOutCipher.encrypt(stanza);
				}
			} catch (Exception e) {
				Logger2.log(LogService.LEVEL_WARN, e);
				throw new IOException(e.getMessage());
			}

			sendMessage(sealEvent, stanza);
		}
	}

	private static void initCiphers() {

		try {
			String keyString = rp.getProperty("improxy.lcs.key");
			String ivString = rp.getProperty("improxy.lcs.iv");

			byte[] key = null;
			byte[] iv = null;
			if (keyString != null && keyString.length() > 0
					&& ivString != null && ivString.length() > 0) {
				key = Base64.decode(keyString.toCharArray());
				// Values shorter than 16 bytes are padded with zeros on the right: a 10-byte key
				// gets six zero bytes. Longer values pass through unchanged.
				if (key.length < 16) {
					byte[] temp = new byte[16];
					System.arraycopy(key, 0, temp, 0, key.length);
					key = temp;
				}
				iv = Base64.decode(ivString.toCharArray());
				if (iv.length < 16) {
					byte[] temp = new byte[16];
					System.arraycopy(iv, 0, temp, 0, iv.length);
					iv = temp;
				}

				// Each direction gets its own Transformation, and both use the same key and IV
				// with CBC mode and PKCS5 padding.
				keyedOutCipher = new Transformation();
				keyedOutCipher.init(CipherAlgorithm.RIJNDAEL, CipherMode.CBC,
						Padding.PKCS5, key, iv);
				keyedInCipher = new Transformation();
				keyedInCipher.init(CipherAlgorithm.RIJNDAEL, CipherMode.CBC, Padding.PKCS5,
						key, iv);
			}
		} catch (Exception e) {
			// The failure is logged, and setup still continues with the fixed ciphers below.
			Logger2.log(LogService.LEVEL_ERROR, Logger2.getResource("LCSCONNECTOR_INVALID_ENCRYPTION_KEY_IV"));
		}

		// writeTo and both callbacks use the fixed ciphers on every message, inside the keyed
		// layer when one exists.
		try {
			byte[] key = Base64.decode("FIXED_KEY_BASE64_PLACEHOLDER".toCharArray());
			byte[] iv = Base64.decode("FIXED_IV_BASE64_PLACEHOLDER".toCharArray());
			fixedOutCipher = new Transformation();
			fixedOutCipher.init(CipherAlgorithm.RIJNDAEL, CipherMode.CBC, Padding.PKCS5,
					key, iv);
			fixedInCipher = new Transformation();
			fixedInCipher.init(CipherAlgorithm.RIJNDAEL, CipherMode.CBC, Padding.PKCS5,
					key, iv);
		} catch (Exception e) {
			Logger2.log(LogService.LEVEL_ERROR, e);
		}

	}

	/**
	 * Sends data to the LCS Connector using the simple message queue.
	 * 
	 * @param data
	 *            data to be written to the stream
	 * 
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	public void write(byte[] data) throws IOException {
		// Plain writes always carry an empty seal event.
		writeTo("", data);
	}
}
