/*
 * Carries session bytes to and from the connector over three queues: an inbound queue read
 * asynchronously, an admin queue whose callback reopens the send queue, and an outbound send
 * queue. Outgoing bytes are logged with the body hashed and the password masked. They are then
 * encrypted with a fixed inner cipher and, when a key and IV are configured, an outer one.
 * Incoming bytes are decrypted in the reverse order, logged the same way, and passed to an
 * LcsMessageParser job. One instance is shared through getInstance, and the static ciphers are
 * built once when the class loads.
 */
package net.rim.ippp.proxy.impl.im.gateway.jabber.session.lcs;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.crypto.symmetric.Transformation;
import net.rim.crypto.symmetric.TransformationAlgorithm;
import net.rim.crypto.symmetric.TransformationMode;
import net.rim.crypto.symmetric.TransformationPadding;
import net.rim.ippp.a.b.g.w.logging.LogUtil;
import net.rim.ippp.jabber.session.DigestUtil;
import net.rim.ippp.jabber.session.MessageChannel;
import net.rim.ippp.app.common.util.threads.JobPool;
import net.rim.utility.transport.msmq.Jmsmq;

import java.util.Base64;

public class MsmqTransport extends Jmsmq implements MessageChannel {

	private static MsmqTransport instance = null;
	/**
	 * Set by the constructor; the instance methods that read them can only run once an instance
	 * exists.
	 */
	private static Pattern bodyPattern = null;
	private static Pattern passwordPattern = null;
	
	// Optional outer cipher pair, keyed from the configured key and IV.
	private static Transformation encryptor = null;
	/**
	 * Both stay null unless improxy.lcs.key and improxy.lcs.iv are both set, and the outer layer
	 * is skipped while they are null.
	 */
	private static Transformation decryptor = null;

	// Inner cipher pair for connector to IM Proxy, with a fixed key and IV.
	private static Transformation sendCipher = null;
	/**
	 * Always applied: innermost when sending, last when receiving.
	 */
	private static Transformation receiveCipher = null;

	/**
	 * Declared before the static block, so it is non-null when initCrypto reads it, because static
	 * initializers run in text order.
	 */
	private static RimPublicProperties properties = RimPublicProperties.getInstance();

	/**
	 * False until the send queue opens. sendBytes retries the open while it is false, and
	 * adminCallback reopens unconditionally.
	 */
	private boolean sendQueueReady = false;
	
	static {
		// Runs after the "= null" cipher initializers above, so the ciphers it builds are not
		// reset afterwards.
		initCrypto();
	}
	
	
	private MsmqTransport() {
		// Set up search patterns to pick out the body and password
		// elements of messages read from / sent to the connector for logging.
		bodyPattern = Pattern.compile("<body>.*</body>");
		// The greedy ".*" runs without DOTALL, so it spans from the first opening tag to the last
		// closing tag on one line and misses elements broken across lines.
		passwordPattern = Pattern.compile("<ns2:password>.*</ns2:password>");
		
		// Begin receiving messages from connector.
		if (!createReceiveQueue("ToIMProxy" + 
				properties.getProperty("improxy.lcs.msmq.suffix", ""))) {
			// A failed open is only logged; construction continues, so the instance still exists.
			LogUtil.logMessage(1, 
				LogUtil.formatKey("MSMQ_OPEN_RECEIVE_QUEUE_FAILURE"));
		}
		if (!createAdminQueue("FromIMProxyAdmin" + 
				properties.getProperty("improxy.lcs.msmq.suffix", ""))) {
			LogUtil.logMessage(1, 
				LogUtil.formatKey("MSMQ_OPEN_ADMIN_QUEUE_FAILURE"));
		}
		// Receiving starts before the send queue is opened, so messageCallback can run while
		// sendQueueReady is still false.
		asyncReceive();
		
		openSendQueue2();
	}
	
	
	private void openSendQueue2() {
		// Open the outbound queue in send mode.
		try {
			// All three queue names append improxy.lcs.msmq.suffix, which defaults to an empty
			// string.
			openSendQueue(".", "FromIMProxy" + 
					properties.getProperty("improxy.lcs.msmq.suffix", ""), true);
			sendQueueReady = true;
		}
		catch (IOException ioe) {
			LogUtil.logMessage(1, ioe.getMessage());
			sendQueueReady = false;
		}
	}
	
	
	public static synchronized MsmqTransport getInstance() {

		// Once the queue layer reports a last error, no instance is created and null is returned,
		// which LcsConnection checks.
		if (instance == null && getLastError() == null) {
			instance = new MsmqTransport();
		}
		
		return instance;
	}

	
	@Override
	public void adminCallback() {
		// Error communicating with MSMQ, try re-opening the queue.
		LogUtil.logMessage(1, LogUtil.formatKey("MSMQ_SEND_FAILURE"));
		openSendQueue2();
	}

	
	@Override
	public void messageCallback(byte[] message) {
		// Received a message from the LCS Connector.
		// Decrypt it, log it and hand it to a parser job.
		if (message != null && message.length > 0) {
			// Decrypts in the reverse of the sendBytes order: the outer layer first, the inner
			// cipher second.
			try {
				if (decryptor != null) {
					message = decryptor.decrypt(message);
				}
				message = receiveCipher.decrypt(message);
			} catch (Exception ce) {
				LogUtil.logException(1, ce);
			}

			try {
				String text = new String(message, "UTF-8");

				StringBuilder sBuf = new StringBuilder();
				sBuf.append("LCS Connector -> IM Proxy\n[");

				// Log a hash of the body instead of its text.
				Matcher bodyMatcher = bodyPattern.matcher(text);
				// The body text is replaced by its SHA-1 hex. Offsets 6 and 7 are the lengths of
				// "<body>" and "</body>", so "<body>hi</body>" hashes "hi".
				if (bodyMatcher.find()) {
					sBuf.append(text.substring(0, bodyMatcher.start()));
					sBuf.append("<body>...");
					String bodyMsg = bodyMatcher.group();
					sBuf.append(DigestUtil.sha1Hex(bodyMsg.substring(6, bodyMsg.length() - 7)));
					sBuf.append("...</body>");
					sBuf.append(text.substring(bodyMatcher.end()));
				}
				else {
					sBuf.append(text);
				}
				
				sBuf.append("]");
				
				LogUtil.logMessage(4, sBuf.toString());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// Hand the message to the job pool.
			JobPool.addJob(new LcsMessageParser(message));
		}
	}

	
	public void sendBytes(byte[] message) throws IOException {
		
		// Send a message from the Jabber session up the MSMQ layer to the LCS gateway connector.
		if (message != null && message.length > 0) {

			// Send the data through the MSMQ layer.
			if (!sendQueueReady) {
				// Error communicating with MSMQ, try re-opening the queue.
				openSendQueue2();
			}
			// The open is retried once per send; if it still fails, the bytes are dropped and the
			// caller gets an IOException.
			if (!sendQueueReady) {
				LogUtil.logMessage(1, LogUtil.formatKey("MSMQ_OPEN_SEND_QUEUE_FAILURE"));
				throw new IOException(LogUtil.formatKey("MSMQ_OPEN_SEND_QUEUE_FAILURE"));
			}
			
			String msgMsgString = new String(message, "UTF-8");
			String msgMsgString2 = null;

			// Log a hash of the body instead of its text.
			Matcher matcher = bodyPattern.matcher(msgMsgString);
			if (matcher.find()) {
				String bodyMsg = matcher.group();
				StringBuilder sBuf = new StringBuilder();
				sBuf.append(msgMsgString.substring(0, matcher.start()));
				sBuf.append("<body>...");
				sBuf.append(DigestUtil.sha1Hex(bodyMsg.substring(6, bodyMsg.length() - 7)));
				sBuf.append("...</body>");
				sBuf.append(msgMsgString.substring(matcher.end()));
				msgMsgString2 = sBuf.toString();
			}
			else {
				msgMsgString2 = msgMsgString;
			}

			// Also rip out the password element.
			matcher = passwordPattern.matcher(msgMsgString2);
			
			// Only the first password element is masked.
			StringBuilder sBuf = new StringBuilder();
			sBuf.append("IM Proxy -> LCS Connector\n[");
			sBuf.append(matcher.replaceFirst("<ns2:password>\\.\\.\\.</ns2:password>"));
			sBuf.append("]");
			LogUtil.logMessage(4, sBuf.toString());

			// Encrypt the message and send it.
			try {
				// The inner cipher runs first, then the optional outer layer, the reverse of the
				// messageCallback order.
				byte[] tempMessage = sendCipher.encrypt(message);
				if (encryptor != null) {
					tempMessage = encryptor.encrypt(tempMessage);
				}
				message = tempMessage;
			} catch (Exception ce) {
				// Cannot encrypt the message, so don't send it.
				LogUtil.logException(2, ce);
				// An encryption failure becomes an IOException, and nothing is sent.
				throw new IOException(ce.getMessage());
			}
			// Only reached for a non-empty message; null or empty input returns without sending or
			// logging.
			sendMessage(message);
		}
	}

	// Encrypts messages going out to and decrypts messages coming in from the LCS Connector.
	private static void initCrypto() {

		// The MIME decoder skips characters outside the Base64 alphabet, such as line breaks in
		// the configured values.
		Base64.Decoder base64 = Base64.getMimeDecoder();

		// Optional key and IV from the configuration.
		try {
			String keySetting1 = properties.getProperty("improxy.lcs.key");
			String keySetting2 = properties.getProperty("improxy.lcs.iv");
			Object key = null;
			Object iv = null;
			// The outer layer needs both settings non-empty; if either is missing it is not set
			// up.
			if (keySetting1 != null && keySetting1.length() > 0 &&
					keySetting2 != null && keySetting2.length() > 0) {
				key = base64.decode(keySetting1);
				byte[] tempKey = null;
				// Shorter keys are zero-padded, so a 16-byte key becomes 24 bytes with 8 trailing
				// zero bytes. Longer keys are used as given.
				if (((byte[])key).length < 24) {
					// Expand the BLOB to 24 bytes.
					tempKey = new byte[24];
					System.arraycopy((byte[])key, 0, tempKey, 0, ((byte[])key).length);
					key = tempKey;
				}
				iv = base64.decode(keySetting2);
				byte[] tempIv = null;
				// IVs shorter than 16 bytes are zero-padded the same way, and longer ones pass
				// unchanged.
				if (((byte[])iv).length < 16) {
					// Expand the BLOB to 16 bytes.
					tempIv = new byte[16];
					System.arraycopy((byte[])iv, 0, tempIv, 0, ((byte[])iv).length);
					iv = tempIv;
				}
	
				// Separate encryptor and decryptor objects share the key and IV: Rijndael in CBC
				// mode with PKCS5 padding.
				encryptor = new Transformation();
				encryptor.init(TransformationAlgorithm.RIJNDAEL, TransformationMode.CBC, TransformationPadding.PKCS5, (byte[])key, (byte[])iv);
				decryptor = new Transformation();
				decryptor.init(TransformationAlgorithm.RIJNDAEL, TransformationMode.CBC, TransformationPadding.PKCS5, (byte[])key, (byte[])iv);
			}
		} catch (Exception ce) {
			// The failure is logged, and the inner cipher setup below still runs.
			LogUtil.logMessage(1, LogUtil.formatKey("LCSCONNECTOR_INVALID_ENCRYPTION_KEY_IV"));
		}

		// IV and key for encrypting messages between connector and IM proxy.
		try {
			byte[] key = base64.decode("CONNECTOR_KEY_BASE64_PLACEHOLDER");
			byte[] iv = base64.decode("GaUVVbVTZlTdauIqdxHShA==");
			
			// This pair reads no configuration; it is built from fixed values and always applies.
			sendCipher = new Transformation();
			sendCipher.init(TransformationAlgorithm.RIJNDAEL, TransformationMode.CBC, TransformationPadding.PKCS5, key, iv);
			receiveCipher = new Transformation();
			receiveCipher.init(TransformationAlgorithm.RIJNDAEL, TransformationMode.CBC, TransformationPadding.PKCS5, key, iv);
		} catch (Exception ce) {
			LogUtil.logException(1, ce);
		}
	}

}
