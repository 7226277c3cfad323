/*
 * Runs a three-round challenge–response handshake with a relay over wrapped packet streams, so
 * that each side proves it holds the same shared key. The constructor binds the per-server shared
 * state and wraps the raw streams. authenticate() sends a CONNECT carrying the ID, reads the
 * relay's challenge, sends its own challenge, reads the relay's answer to it, sends its answer to
 * the relay's challenge, and reads a final status. Both answers are HMAC-SHA-1 values keyed by the
 * processed key string; when both sides ask for it, a SecureChannel exchanges public keys and
 * encrypts this side's answer. On success the shared state gets the negotiated version and sending
 * is unpaused, and authenticatedWithRelay() reports the outcome.
 */
package net.rim.protocol.srp.authentication;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Properties;

import net.rim.application.ipproxyservice.Version;
import net.rim.crypto.hmac.HMac;
import net.rim.protocol.srp.SRPprotocolSharedData;
import net.rim.protocol.srp.SecureChannel;
import net.rim.protocol.srp.command.SRPCONNECTcommand;
import net.rim.protocol.srp.command.SRPcommand;
import net.rim.protocol.srp.exception.SRPException;
import net.rim.protocol.srp.logging.SRPLogConstants;
import net.rim.protocol.srp.logging.SRPLogger;
import net.rim.protocol.srp.packet.SRPpacket;
import net.rim.protocol.srp.packet.dataelement.SRPpacketDataByteArrayElement;
import net.rim.protocol.srp.packet.dataelement.SRPpacketDataIntegerElement;
import net.rim.protocol.srp.stream.SRPpacketInputStream;
import net.rim.protocol.srp.stream.SRPpacketOutputStream;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.utilities.base64.Base64;

/**
 * SRPauthenticatWithRelayProtocol authenticates the server with the relay during the start.
 */
public class SRPauthenticatWithRelayProtocol {

	/**
	 * Obtained per server URL; it supplies the unique ID, key string and secure-channel password,
	 * and receives the secure channel, the authenticated version and the pause flag.
	 */
	private SRPprotocolSharedData protocolSharedData;
	private SRPpacketOutputStream SRPouts;
	private SRPpacketInputStream SRPins;
	/**
	 * Cleared at the start of each authenticate() call and set true only after a zero reason code
	 * and a matching relay hash.
	 */
	private boolean authenticatedWithRelayStatus;
	/**
	 * Created only if logging is on at construction; logStatus touches it only while logging is
	 * on.
	 */
	private PaneLogAttribute paneLogAttribute;
	private String srpServer;
	
	/**
	 * Sent as an integer element after the identity element in the first CONNECT packet.
	 */
	static private int SRP_REQUEST_VERSION = 2;
	
	/**
	 * Constructs the SRPauthenticatWithRelayProtocol
	 * 
	 * @param theServerURL	SRP server url
	 * @param inputstream
	 * @param outputstream
	 * @throws net.rim.protocol.srp.exception.SRPException
	 */
	public SRPauthenticatWithRelayProtocol( String theServerURL, DataInputStream inputstream, DataOutputStream outputstream ) throws SRPException
	{
		protocolSharedData = SRPprotocolSharedData.getTheInstance( theServerURL );
		SRPouts = new SRPpacketOutputStream( outputstream );
		SRPins = new SRPpacketInputStream( inputstream );
		if( SRPprotocolSharedData.isLoggingOn() )
		{
			paneLogAttribute = new PaneLogAttribute();
		}
		srpServer = theServerURL;
	}
	
	/**
	 * Authenticates the server and relays to check for connections
	 * 
	 * This method sends an EV_MDS_CONN_SRP if the authentication succeeds and EV_MDS_DISC_SRP if the
	 * authentication fails anywhere along the way. If an error is raised during the exchange, it
	 * throws a SRPException.
	 * 
	 * @throws net.rim.protocol.srp.exception.SRPException
	 */
	public void authenticate() throws SRPException
	{
		try {
			// Our HMAC of the relay's challenge, our challenge to the relay, our expected HMAC of
			// that challenge, and the relay's returned hash of it.
			byte[] answerForRelyChallenge = null;
			byte[] challengeToServer = null;
			byte[] challengeToRelyAnswer = null;
			byte[] challengeToRelyHash = null;
			
			authenticatedWithRelayStatus = false;
			
			byte[] remotePublicKey = null;
			
			SRPpacket srpPacket = new SRPpacket(); 
			srpPacket.setVersion((byte) 0x01);
			SRPcommand theCommand = SRPCONNECTcommand.getSimpleConstructedInstance();
			srpPacket.setCommand(theCommand);
			
			SRPpacketDataByteArrayElement srpPacketDataByteArrayElement = new SRPpacketDataByteArrayElement();
			
			Properties properties = SRPprotocolSharedData.getSRPprotocol().getProperties();
			
			String servicesName = "";
			boolean needSecureChannel = false;
			int capability = 0;
			SecureChannel secureChannel = null;
			byte[] localPublicKey = null;
			byte[] encodedSecureChannelPW = null;
	
			// The password is stored Base64-encoded; null or empty leaves encodedSecureChannelPW
			// null, which aborts the handshake only if a secure channel is later negotiated.
			String password = protocolSharedData.getSecureChannelPassword();
			if ( password != null && password.length() > 0)
			{
				encodedSecureChannelPW = Base64.decode( password.toCharArray() );
			}
			
			servicesName = properties.getProperty("SRP.MainServiceName", "IPPP");
			
			if ( servicesName.length() != 0 )
			{
				// Builds "<id>:C<capability>,<service>"; e.g. id "abc", capability "3", service
				// "IPPP" gives "abc:C3,IPPP", and 3 has bit 2 set, so needSecureChannel becomes
				// true. Capability "0" or empty omits the ":C" part. A non-numeric capability
				// makes parseInt throw, which the outer catch turns into an SRPException.
				StringBuffer idandsrvcname = new StringBuffer( protocolSharedData.getUniqueID() );
				
				String capabilityString = properties.getProperty("SRP.capability");
				if ( capabilityString != null && capabilityString.length() != 0 && !capabilityString.equals("0"))
				{
					idandsrvcname.append( ":C" ).append( capabilityString );
					if ((Integer.parseInt(capabilityString) & 2) == 0x02)
						needSecureChannel = true;
				}
				
				idandsrvcname.append( ',' ).append( servicesName );
				srpPacketDataByteArrayElement.setData( idandsrvcname.toString().getBytes() );
			}
			else
				srpPacketDataByteArrayElement.setData( protocolSharedData.getUniqueID().getBytes() );
				
			srpPacket.addPacketDataElement( srpPacketDataByteArrayElement );
			srpPacket.addPacketDataElement( new SRPpacketDataIntegerElement( SRP_REQUEST_VERSION ) );
			
			// send connect request with our id and service name
			SRPouts.writeSRPPacket( srpPacket );
			logStatus( "spec_2_1_1", SRPLogConstants.Value_Succeeded );
			
			// read response packet to get the relay's challenge
			SRPpacket srpPacketServerToRelyAnswer = SRPins.readSRPPacket();
			
			// Each reply is checked in the same order: packet validity, then CONNECT command type,
			// then its data element; each failure logs a status and a disconnect event and returns
			// without throwing.
			if( !srpPacketServerToRelyAnswer.isValid() )
			{
				logStatus( "spec_2_1_2_c", SRPLogConstants.Value_Failed );
				logEvent("EV_MDS_DISC_SRP",new String[]{srpServer, "failed spec_2_1_2_c"});
				return;	
			}
			
			if( !(srpPacketServerToRelyAnswer.getCommand() instanceof SRPCONNECTcommand) )
			{
				logStatus( "spec_2_1_2_b", SRPLogConstants.Value_Failed );
				logEvent("EV_MDS_DISC_SRP",new String[]{srpServer, "failed spec_2_1_2_b"});
				return;
			}	
	
			// The element at index 1 carries the relay's challenge; if it is null,
			// answerForRelyChallenge stays null and the check after this block ends the handshake.
			SRPpacketDataByteArrayElement srpPacketServerToRelyAnswerDataByteArrayElement = (SRPpacketDataByteArrayElement) srpPacketServerToRelyAnswer.getDataElementAt(1);
			
			// Check for null after isValid and isCommand so that we don't have to unecessarily check for null in other prior checks
			if ( srpPacketServerToRelyAnswerDataByteArrayElement != null )
			{
				byte[] challengeToRelyEncrypted = srpPacketServerToRelyAnswerDataByteArrayElement.getData();
				
				// a non-zero last byte means the relay also requests a secure channel
				if ( needSecureChannel &&  challengeToRelyEncrypted[challengeToRelyEncrypted.length - 1] != 0 )
				{
					needSecureChannel = true;
					if( encodedSecureChannelPW != null )
					{
						secureChannel = new SecureChannel( encodedSecureChannelPW, false );
					}
					else
					{
						logStatus( "spec_2_1_1a", SRPLogConstants.Value_Failed );
						throw new SecurityException( "No shared password" );
					}
					
					localPublicKey = secureChannel.getLocalPublicKey();
					protocolSharedData.setSecureChannel( secureChannel );
				}
				else
				{
					needSecureChannel = false;
				}
				
				// Built after the branch so that localPublicKey, still null without a secure
				// channel, decides whether the key is appended to the challenge.
				challengeToServer = getChallenge( localPublicKey );
				
				// The expected relay answer is computed now with the same HMAC key and compared
				// later in relayAuthenticated.
				challengeToRelyAnswer = getAnswerForChallenge( challengeToServer );
				
				if ( !needSecureChannel )
				{
					// Drops the trailing flag byte before hashing; e.g. a 17-byte element yields a
					// 16-byte challenge.
					byte[] challengeToRely = new byte[challengeToRelyEncrypted.length-1];
				    System.arraycopy(challengeToRelyEncrypted, 0, challengeToRely, 0, challengeToRelyEncrypted.length-1);
					answerForRelyChallenge = getAnswerForRelyChallenge( challengeToRely );
				}
				else
				{
					try
					{
						// skip the length-prefixed challenge, then read the length-prefixed remote public key
						int index = challengeToRelyEncrypted[0] & 0xFF;
						// E.g. a first byte of 16 puts the key length byte at index 17 and the key
						// from index 18. A length that runs past the array makes indexing fail,
						// and the catch below ends the handshake.
						int remotePublicKeyLength = challengeToRelyEncrypted[index+1] & 0xFF;
						remotePublicKey  = new byte[remotePublicKeyLength];
					    System.arraycopy(challengeToRelyEncrypted, index+2, remotePublicKey, 0, remotePublicKeyLength);
						secureChannel.setRemotePublicKey(remotePublicKey);
				    }
				    catch (java.lang.ArrayIndexOutOfBoundsException e)
				    {
						logStatus( "spec_2_1_1_b", SRPLogConstants.Value_Failed );
						logEvent("EV_MDS_DISC_SRP", new String[]{srpServer, "failed spec_2_1_2_b"});
						return;
				    }
					// In secure mode the whole received element is hashed, including the length
					// prefixes, key and flag byte, and the result is then encrypted with the
					// channel that now holds the remote key.
					answerForRelyChallenge = getAnswerForRelyChallenge( challengeToRelyEncrypted );
					answerForRelyChallenge = secureChannel.encrypt( answerForRelyChallenge );
				}
				logStatus( "spec_2_1_2", SRPLogConstants.Value_Succeeded );
			}
			
			if ( answerForRelyChallenge == null )
			{
				logStatus( "spec_2_1_2_a", SRPLogConstants.Value_Failed );
				logEvent("EV_MDS_DISC_SRP", new String[]{srpServer, "failed spec_2_1_2_a"});
				return;
			}
			
			// Second packet: our challenge, with our public key as a separate element only in
			// secure mode; theCommand is reused for every packet.
			srpPacket = new SRPpacket();
			srpPacket.setVersion( (byte) 1 );
			srpPacket.setCommand( theCommand );
			
			srpPacketDataByteArrayElement = new SRPpacketDataByteArrayElement();
			srpPacketDataByteArrayElement.setData( challengeToServer );
			srpPacket.addPacketDataElement( srpPacketDataByteArrayElement );
			if ( localPublicKey != null )
			{
				srpPacket.addPacketDataElement( new SRPpacketDataByteArrayElement(  localPublicKey  ) );
			}
			
			SRPouts.writeSRPPacket( srpPacket );
			logStatus( "spec_2_1_3", SRPLogConstants.Value_Succeeded );
	
			// read response packet to get the server's answer for our challenge
			SRPpacket srpPacketServerAnswerToOurChallenge = SRPins.readSRPPacket();
			
			if( !srpPacketServerAnswerToOurChallenge.isValid() )
			{
				logStatus( "spec_2_1_4_c", SRPLogConstants.Value_Failed );
				logEvent("EV_MDS_DISC_SRP",new String[]{srpServer, "failed spec_2_1_4_c"});
				return;	
			}
			
			if( !(srpPacketServerAnswerToOurChallenge.getCommand() instanceof SRPCONNECTcommand) )
			{
				logStatus( "spec_2_1_4_b", SRPLogConstants.Value_Failed );
				logEvent("EV_MDS_DISC_SRP",new String[]{srpServer, "failed spec_2_1_4_b"});
				return;
			}
			
			SRPpacketDataByteArrayElement srpPacketServerAnswerToOurChallengeDataByteArrayElement = (SRPpacketDataByteArrayElement) srpPacketServerAnswerToOurChallenge.getDataElementAt(1);
			
			if ( srpPacketServerAnswerToOurChallengeDataByteArrayElement  == null )
			{
				logStatus( "spec_2_1_4_a", SRPLogConstants.Value_Failed );
				logEvent("EV_MDS_DISC_SRP",new String[]{srpServer, "failed spec_2_1_4_a"});
				return;
			}

			// Kept until the final status arrives; only a zero reason code leads to comparing it
			// with challengeToRelyAnswer.
			challengeToRelyHash = srpPacketServerAnswerToOurChallengeDataByteArrayElement.getData();
			logStatus( "spec_2_1_4", SRPLogConstants.Value_Succeeded );
			
			// Construct our SRP packet with relay's challenge answer in it.
			srpPacket = new SRPpacket();
			// Third packet carries our (possibly encrypted) answer to the relay's challenge.
			srpPacket.setVersion( (byte) 0x01 );
			srpPacket.setCommand( theCommand );
			
			srpPacketDataByteArrayElement = new SRPpacketDataByteArrayElement();
			
			srpPacketDataByteArrayElement.setData( answerForRelyChallenge );
			srpPacket.addPacketDataElement( srpPacketDataByteArrayElement );
			
			//send packet to relay
			SRPouts.writeSRPPacket( srpPacket );
			logStatus( "spec_2_1_5", SRPLogConstants.Value_Succeeded );
			SRPpacket srpPacketServerFinalMsgToRely = null;
	
			// read response packet with the status of this authentication.
			srpPacketServerFinalMsgToRely = SRPins.readSRPPacket();
			
			if( !srpPacketServerFinalMsgToRely.isValid() )
			{
				logStatus( "spec_2_1_6_d", SRPLogConstants.Value_Failed );
				logEvent("EV_MDS_DISC_SRP",new String[]{srpServer, "failed spec_2_1_6_d"});
				return;	
			}
			
			if( !(srpPacketServerFinalMsgToRely.getCommand() instanceof SRPCONNECTcommand) )
			{
				logStatus( "spec_2_1_6_c", SRPLogConstants.Value_Failed );
				logEvent("EV_MDS_DISC_SRP",new String[]{srpServer, "failed spec_2_1_6_c"});
				return;
			}
			// Element 1 must be an integer reason code and an optional element 2 the version; any
			// other element type raises ClassCastException, which the outer catch handles.
			SRPpacketDataIntegerElement packetDataIntegerElement = (SRPpacketDataIntegerElement) srpPacketServerFinalMsgToRely.getDataElementAt(1);
			SRPpacketDataIntegerElement version = null;
			if (srpPacketServerFinalMsgToRely.numberOfDataElements() >= 2)
			{
				version = (SRPpacketDataIntegerElement) srpPacketServerFinalMsgToRely.getDataElementAt(2);
			}
			
			Integer reasonCode = packetDataIntegerElement.asInteger();
			
			if(reasonCode == null)
			{
				logStatus( "spec_2_1_6_b", SRPLogConstants.Value_Failed );
				logEvent("EV_MDS_DISC_SRP",new String[]{srpServer, "failed spec_2_1_6_b"});
				return;
			}
	
			// A non-zero reason code ends the handshake without a log event, leaving
			// authenticatedWithRelayStatus false.
			if ( reasonCode.intValue() != 0 )
			{
				return;
			}
			
			// Check if the challenge hash we got is equal to the local hash of our challenge to Relay.
			if( relayAuthenticated(challengeToRelyAnswer, challengeToRelyHash) == false )
			{
				logStatus( "spec_2_1_6_a", SRPLogConstants.Value_Failed );
				logEvent("EV_MDS_DISC_SRP",new String[]{srpServer, "failed spec_2_1_6_a"});
				return;
			}
			
			authenticatedWithRelayStatus = true;
	
			// The protocol version should be 1
			if ( version == null )
			{
				// A reply without a version element is taken as version 1.
				protocolSharedData.setAuthenticatedVersion((byte) 1);
			}
			else
			{
				// get the protocol version
				protocolSharedData.setAuthenticatedVersion( (byte) version.asInteger().intValue() );
			}
			// Sending resumes only once the relay is authenticated and the version is stored.
			protocolSharedData.setPauseSending(false);	
		
			logStatus( "spec_2_1_6", SRPLogConstants.Value_Succeeded );
			logStatus( "spec_2_1_6 version", Integer.toString( protocolSharedData.getAuthenticatedVersion() ) );
			logEvent("EV_MDS_CONN_SRP",new String[]{srpServer});
		}
		catch ( Throwable t )
		{
			// Any Throwable, such as an IO failure, parse error or missing password, logs a
			// disconnect with its text and is rethrown as SRPException; only this path throws, all
			// other failures just return.
			logEvent("EV_MDS_DISC_SRP",new String[]{srpServer, t.toString()});
			throw new SRPException( t.toString() );
		}
	}
	
	/**
	 * @return boolean true if authenticated to the relay.
	 */
	public boolean authenticatedWithRelay()
	{
		return authenticatedWithRelayStatus;
	}
	
	/**
	 * Common method for getting the answer of the specified challenge which uses the password as the
	 * crypto key.
	 * @param	challenge	Byte array of challenge.
	 * @return	The byte array answer to the challenge.
	 * @throws net.rim.protocol.srp.exception.SRPException
	 */
	protected byte[] getAnswerForChallenge(byte[] challenge) throws SRPException
	{
		try {
			byte[] processedkeyforhmac;
			// Computes HMAC-SHA-1 over the challenge keyed by the processed key string,
			// reprocessing the key on every call. The relay's hash of our challenge matches this
			// result only if it used the same key; every error is wrapped in SRPException.
			MessageDigest shadigester = MessageDigest.getInstance( "SHA-1" );

			processedkeyforhmac = SRPAuthenticationKeyProcess.processKey( protocolSharedData.getKeyString() );
			HMac hmac = new HMac( processedkeyforhmac, shadigester );
			hmac.update(challenge);
			return hmac.getMac();
		}
		catch ( Throwable t )
		{
			throw new SRPException( t.toString() );
		}
	}
	
	/**
	 * Creates the byte array answer to the specified challenge.
	 * @param challenge The challenge to answer.
	 * @return 	The answer in a byte array.
	 * @throws net.rim.protocol.srp.exception.SRPException
	 */
	private byte[] getAnswerForRelyChallenge(byte[] challenge) throws SRPException
	{
		try {
			byte[] processedkeyforhmac;
			// Same keyed HMAC-SHA-1 as getAnswerForChallenge, applied to the relay's challenge and
			// sent back as our answer.
			MessageDigest shadigester = MessageDigest.getInstance( "SHA-1" );
			
			processedkeyforhmac = SRPAuthenticationKeyProcess.processKey( protocolSharedData.getKeyString() );
			HMac hmac = new HMac( processedkeyforhmac, shadigester );
			hmac.update(challenge);
			return hmac.getMac();
		}
		catch ( Throwable t )
		{
			throw new SRPException( t.toString() );
		}
	}
	
	/**
	 * Creates the byte array representation of a new challenge.
	 * @param publicKey
	 * @return returns the Challenge
	 * @throws net.rim.protocol.srp.exception.SRPException
	 */
	protected byte[] getChallenge(byte[] publicKey) throws SRPException
	{
		// Produces "<n1>.<n2>@" plus the version string, where each number comes from its own
		// SHA1PRNG instance and is masked to a non-negative int. With a public key the result is a
		// length byte, the text, a key length byte and the key, the same layout authenticate
		// parses from the relay.
		StringBuffer stringBuffer = new StringBuffer();
		try
		{
			stringBuffer.append( SecureRandom.getInstance( "SHA1PRNG" ).nextInt() & 0x7FFFFFFF );
			stringBuffer.append( "." );
			stringBuffer.append( SecureRandom.getInstance( "SHA1PRNG" ).nextInt() & 0x7FFFFFFF );
			stringBuffer.append( "@" );
			stringBuffer.append( Version.getVersionString() );
		}
		catch( NoSuchAlgorithmException e)
		{
			throw new SRPException( e.getMessage() );
		}

		byte[] dataAsByteArray = stringBuffer.toString().getBytes();
		if ( publicKey == null )
		{
			return dataAsByteArray;
		}
		else
		{
			try
			{
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bos.write( dataAsByteArray.length );
				bos.write( dataAsByteArray );
				int publicKeyLength = publicKey.length;
				bos.write( publicKeyLength );
				bos.write( publicKey );
				return bos.toByteArray();
			}
			catch ( IOException e )
			{
				throw new SRPException ( e.getMessage() );
			}
		}
	}
	
	private void logStatus(String phase, String status)
	{
		// Appends the four attributes to the shared paneLogAttribute, logs them at level 4, then
		// resets it so the next phase starts empty.
		if(SRPprotocolSharedData.isLoggingOn())
		{
			paneLogAttribute.append( SRPLogConstants.Attribute_SRPID, protocolSharedData.getUniqueID() );
			paneLogAttribute.append( SRPLogConstants.Attribute_EVENT, SRPLogConstants.Value_Authentication );
			paneLogAttribute.append( SRPLogConstants.Attribute_PHASE, phase );
			paneLogAttribute.append( SRPLogConstants.Attribute_MESSAGE, status );
			SRPLogger.log( 4, paneLogAttribute );
			paneLogAttribute.reset();
		}
	}

	
	/**
	 * Confirms whether the challenge answer presented by SRP Server is same as the challenge answer computed
	 * locally.  
	 * 
	 * @param	challengeToRelyHash			Answer given to challenge
	 * @param	challengeToRelyHashHash		Answer presented by server.
	 * @return	True if authenticated, false otherwise
	 */
	protected boolean relayAuthenticated(byte[] challengeToRelyHash, byte[] challengeToRelyHashHash) 
	{
		// Null on either side, or differing lengths, returns false. Otherwise bytes are compared
		// from last to first and the first mismatch returns false, e.g. two 20-byte HMACs that
		// differ only at index 0 fail on the last comparison.
		if ( (challengeToRelyHash != null) && (challengeToRelyHashHash != null) )
		{
			if (challengeToRelyHash.length != challengeToRelyHashHash.length)
			{
				return false;
			}
			
			for ( int i = challengeToRelyHash.length - 1 ; i >= 0 ; --i )
			{
				if (challengeToRelyHash[i] != challengeToRelyHashHash[i])
				{
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	protected void logEvent(String msg, String[] args)
	{
		// Looks up the message template by key and fills each '%' in order with the next argument;
		// e.g. a template "lost %: %" with {url, reason} becomes "lost url: reason". The result is
		// logged at level 0.
		StringBuffer eventForLog = new StringBuffer();
		eventForLog.append(SRPLogger.getResource(msg));
		for(int i = 0; i < args.length; i++)
		{
			int index = eventForLog.indexOf("%");
			if(index != -1)
			{
				eventForLog.deleteCharAt(index);
			}
			eventForLog.insert(index, args[i]);
		}
		
		SRPLogger.log(0, eventForLog.toString());	
	}
}
