/*
 * Runs the client side of an SRP login handshake for one named service over a given pair of
 * streams. The constructor reads the session's id, state and label once; authenticate() then sends
 * the identity packet, reads the server's challenge and, when both sides ask for encryption, sets
 * up a SecureChannel from the Base64 session cookie. It then sends a nonce block, reads the
 * server's hash, sends its own hash of the challenge and reads a status. authenticated becomes
 * true only when the status is 0 and the server's hash equals the HMAC of our nonce block.
 * Protocol failures are logged and end the method early; thrown exceptions are logged and rethrown
 * as SrpException.
 */
package net.rim.protocol.srp.auth;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Properties;

import net.rim.application.ipproxyservice.Version;
import net.rim.crypto.mac.Hmac;
import net.rim.protocol.srp.SRPSession;
import net.rim.protocol.srp.SecureChannel;
import net.rim.protocol.srp.command.Command2;
import net.rim.protocol.srp.command.RegisterCommand;
import net.rim.protocol.srp.exception.SrpException;
import net.rim.protocol.srp.io.SessionTable;
import net.rim.protocol.srp.io.SrpInputStream;
import net.rim.protocol.srp.logging.LogStrings;
import net.rim.protocol.srp.logging.SrpLogger;
import net.rim.protocol.srp.packet.SrpPacket;
import net.rim.protocol.srp.packet.element.ByteArrayElement;
import net.rim.protocol.srp.packet.element.IntegerElement;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.utilities.base64.Base64;
import net.rim.shared.service.log.LogService;

/**
 * A utility class for authenticating with an MDS.
 */
public class SrpAuthenticator
{

  // Session of the service being authenticated
  private SRPSession connection;

  /** write message */
  private SessionTable outputStream;

  /** read message */
  private SrpInputStream inputStream;

  /** authentication result */
  private boolean authenticated;

  /** srp information */
  private String serviceName;

  /**
   * Sent as the second element of the first packet; static, so every instance sends the same
   * value.
   */
  private static int protocolVersion = 2;

  /** connection */
  private int connectionId;
  private String connectionState;
  private String connectionDetail;

  /**
   * Constructor for SrpAuthenticator.
   * 
   * @param serviceName
   *            which service is to be connected.
   * @param di
   *            input to receive srp packet
   * @param dout
   *            out put stream to send srp packet.
   */
  public SrpAuthenticator(String serviceName, DataInputStream di, DataOutputStream dout)
  {
    SrpLogger.log(LogService.LEVEL_DEBUG, "Authenticating:[" + serviceName
        + "]");
    // The session is looked up by service name, and its id, state and label are copied here, so
    // later changes to the session are not seen by authenticate().
    this.connection = SRPSession.getSession(serviceName);
    this.outputStream = new SessionTable(dout);
    this.inputStream = new SrpInputStream(di);
    this.serviceName = serviceName;
    this.connectionId = connection.getConnectionId();
    this.connectionState = connection.getStateName();
    this.connectionDetail = connection.getLabel();
  }

  /**
   * Runs the SRP authentication handshake; on success isAuthenticated()
   * returns true.
   */
  public void authenticate() throws SrpException
  {

    try
    {
      byte[] challenge = null;
      byte[] response = null;
      byte[] clientHash = null;
      byte[] serverHash = null;
      boolean sessionActive = false;

      // Resets the flag to false first, so a failed run never leaves a true result from an earlier
      // call.
      this.authenticated = sessionActive;
      SrpPacket pkt = null;

      // 2.1.1 client -> server: request challenge from server.
      pkt = new SrpPacket();
      pkt.setVersion((byte) 1);
      Command2 command = RegisterCommand.getInstance();
      pkt.setCommand(command);
      ByteArrayElement arrayElement = new ByteArrayElement();
      Properties properties = SRPSession.getProtocol().getProperties();
      // "IPPP" is the default when the property is absent; an empty value takes the else branch,
      // which sends the bare user name.
      String mainServiceName = properties.getProperty("SRP.MainServiceName",
          "IPPP");
      String clientCapability = null;
      boolean encrypted = false;

      byte[] psk = null;
      // The cookie is Base64-decoded into the shared key; a null or empty cookie leaves psk null,
      // which only matters if encryption is requested below.
      String keyIdent = connection.getCookie();
      if (keyIdent != null && keyIdent.length() > 0)
      {
        psk = Base64.decode(keyIdent.toCharArray());
      }

      if (mainServiceName.length() != 0)
      {
        // Builds user[:C<capability>][:ID<id>],<main service>; for example user "u", capability
        // "3", id 5 and "IPPP" give "u:C3:ID5,IPPP", and 3 & 2 == 2 turns encryption on.
        StringBuilder stringbuilder = new StringBuilder(connection
            .getUserName());
        clientCapability = properties
            .getProperty("SRP.capability");
        if ((clientCapability != null) && (clientCapability.length() != 0)
            && !clientCapability.equals("0"))
        {
          stringbuilder.append(":C");
          stringbuilder.append(clientCapability);
          // A non-numeric capability makes parseInt throw; the outer catch turns that into
          // SrpException.
          if ((Integer.parseInt(clientCapability) & 2) == 2)
          {
            encrypted = true;
          }
        }
        // Only ids of 1 or more are appended; 0 or negative ids are left out of the identity.
        if (new Integer(connectionId) != null
            && ((connectionId) >= 1))
        {

          stringbuilder
              .append(":ID" + String.valueOf(this.connectionId));

        }
        stringbuilder.append(',');
        stringbuilder.append(mainServiceName);
        // getBytes() uses the platform default charset.
        arrayElement.setData(stringbuilder.toString().getBytes());
        SrpLogger.log(LogService.LEVEL_DEBUG, "Connect using : ["
            + stringbuilder.toString() + "]. Con id:["
            + new Integer(this.connectionId) + "]. Con state:["
            + this.connectionState + "]");
      } else
      {
        arrayElement.setData(connection.getUserName().getBytes());

        SrpLogger.log(LogService.LEVEL_ALL,
            "Connect using : [" + connection.getUserName()
                + "]. Con id:[" + new Integer(this.connectionId) + "]. Con state:["
                + this.connectionState + "]");
      }

      pkt.addElement(arrayElement);
      pkt.addElement(new IntegerElement(SrpAuthenticator.protocolVersion));
      outputStream.write(pkt);
      logStep("spec_2_1_1", LogStrings.SUCCEEDED_KEY);

      // server responded to the request.
      pkt = inputStream.readMessage();
      if (!pkt.isValid())
      {
        logStep("spec_2_1_2_c", LogStrings.FAILED_KEY);
        logEvent("EV_MDS_DISC_SRP", new String[]
        { this.serviceName, "failed spec_2_1_2_c" });
        return;
      }
      if (!(pkt.getCommand() instanceof RegisterCommand))
      {
        logStep("spec_2_1_2_b", LogStrings.FAILED_KEY);
        logEvent("EV_MDS_DISC_SRP", new String[]
        { this.serviceName, "failed spec_2_1_2_b" });
        return;
      }
      // The cast throws ClassCastException if element 1 has another type, which ends in
      // SrpException.
      ByteArrayElement srvKeyElement = (ByteArrayElement) pkt
          .getElement(1);

      byte[] localKey = null;
      if (srvKeyElement != null)
      {
        // server's challenge is received.
        challenge = srvKeyElement.getData();

        boolean sessionEncryption = true;
        SecureChannel secureChannel = null;
        // Encryption is used only when the capability asked for it and the challenge's last byte
        // is non-zero. An empty challenge throws, either here or when its copy is sized below, and
        // the outer handler turns that into SrpException.
        if ((!encrypted) || (challenge[challenge.length - 1] == 0))
        {
          sessionEncryption = false;
        } else if (psk == null)
        {
          // encryption requested but no psk.
          logStep("spec_2_1_1a", LogStrings.FAILED_KEY);
          // The outer catch also wraps this SecurityException into SrpException.
          throw new SecurityException("No shared password");
        } else
        {
          // psk available.
          secureChannel = new SecureChannel(psk, false);
          localKey = secureChannel.getLocalKey();
          connection.setSecureChannel(secureChannel);
        }

        // 2.1.2 response = nonce block, client hash = HMAC_SHA1(key, response)
        response = buildNonceBlock(localKey);
        // The server is expected to echo this value back; the comparison happens only after the
        // final status arrives.
        clientHash = computeKeyedHash(response);

        if (!sessionEncryption)
        {
          // the last byte of the challenge is not hashed
          byte[] plainChallenge = new byte[challenge.length - 1];
          System.arraycopy(challenge, 0, plainChallenge, 0,
              plainChallenge.length);

          serverHash = computeSessionHash(plainChallenge);

        } else
        {
          try
          {
            // the challenge holds a length-prefixed prefix followed by the
            // length-prefixed server key
            int keyLengthIndex = 0;
            int serverKeyLength = 0;
            byte[] serverKeyBytes = null;

            // For example, challenge[0] = 3 puts the prefix in bytes 1 to 3, the key length at
            // index 4 and the key from index 5. Lengths are signed bytes, so a value above 127
            // becomes negative, and the resulting NegativeArraySizeException is not caught by the
            // inner catch.
            keyLengthIndex = challenge[0] + 1;
            serverKeyLength = challenge[keyLengthIndex];

            serverKeyBytes = new byte[serverKeyLength];
            System.arraycopy(challenge, keyLengthIndex + 1,
                serverKeyBytes, 0, serverKeyBytes.length);

            secureChannel.setRemoteKey(serverKeyBytes);
          } catch (ArrayIndexOutOfBoundsException ex1)
          {
            logStep("spec_2_1_1_b", LogStrings.FAILED_KEY);
            logEvent("EV_MDS_DISC_SRP", new String[]
            { this.serviceName, "failed spec_2_1_2_b" });
            return;
          }
          // In encrypted mode the whole challenge, flag byte included, is hashed, then encrypted
          // through the channel.
          serverHash = secureChannel.encrypt2(computeSessionHash(challenge));
        }
        logStep("spec_2_1_2", LogStrings.SUCCEEDED_KEY);
      }

      // serverHash is still null only when the challenge element was missing.
      if (serverHash == null)
      {
        logStep("spec_2_1_2_a", LogStrings.FAILED_KEY);
        logEvent("EV_MDS_DISC_SRP", new String[]
        { this.serviceName, "failed spec_2_1_2_a" });
        return;
      }

      // 2.1.3 client -> server: nonce block and local key
      pkt = new SrpPacket();
      pkt.setVersion((byte) 1);
      pkt.setCommand(command);
      arrayElement = new ByteArrayElement();
      arrayElement.setData(response);
      pkt.addElement(arrayElement);
      // The local key is sent again as its own element, as well as inside the response.
      if (localKey != null)
      {
        pkt.addElement(new ByteArrayElement(localKey));
      }
      outputStream.write(pkt);
      logStep("spec_2_1_3", LogStrings.SUCCEEDED_KEY);
      // time out/ not valid
      pkt = inputStream.readMessage();
      if (!pkt.isValid())
      {
        logStep("spec_2_1_4_c", LogStrings.FAILED_KEY);
        logEvent("EV_MDS_DISC_SRP", new String[]
        { this.serviceName, "failed spec_2_1_4_c" });
        return;
      }
      if (!(pkt.getCommand() instanceof RegisterCommand))
      {
        logStep("spec_2_1_4_b", LogStrings.FAILED_KEY);
        logEvent("EV_MDS_DISC_SRP", new String[]
        { this.serviceName, "failed spec_2_1_4_b" });
        return;
      }
      ByteArrayElement svrHashElement = (ByteArrayElement) pkt
          .getElement(1);
      if (svrHashElement == null)
      {
        logStep("spec_2_1_4_a", LogStrings.FAILED_KEY);
        logEvent("EV_MDS_DISC_SRP", new String[]
        { this.serviceName, "failed spec_2_1_4_a" });
        return;
      }
      // Kept unchecked until step 2.1.6, when it is compared with clientHash.
      byte[] serverHashReceived = svrHashElement.getData();
      logStep("spec_2_1_4", LogStrings.SUCCEEDED_KEY);

      // Step 2.1.5 sends our hash of the challenge so the server can verify us.
      pkt = new SrpPacket();
      pkt.setVersion((byte) 1);
      pkt.setCommand(command);
      arrayElement = new ByteArrayElement();
      arrayElement.setData(serverHash);
      pkt.addElement(arrayElement);
      outputStream.write(pkt);
      logStep("spec_2_1_5", LogStrings.SUCCEEDED_KEY);

      pkt = inputStream.readMessage();

      if (!pkt.isValid())
      {
        logStep("spec_2_1_6_d", LogStrings.FAILED_KEY);
        logEvent("EV_MDS_DISC_SRP", new String[]
        { this.serviceName, "failed spec_2_1_6_d" });
        return;
      }

      if (!(pkt.getCommand() instanceof RegisterCommand))
      {
        logStep("spec_2_1_6_c", LogStrings.FAILED_KEY);
        logEvent("EV_MDS_DISC_SRP", new String[]
        { this.serviceName, "failed spec_2_1_6_c" });
        return;
      }
      // Element 1 carries the status and an optional element 2 carries the server's protocol
      // version.
      IntegerElement statusElement = (IntegerElement) pkt
          .getElement(1);
      IntegerElement protocolVersionElement = null;
      if (pkt.getElementCount() >= 2)
      {
        protocolVersionElement = (IntegerElement) pkt
            .getElement(2);
      }
      // A missing integer value counts as failure.
      Integer statusCode = statusElement.getIntValue();
      if (statusCode == null)
      {
        logStep("spec_2_1_6_b", LogStrings.FAILED_KEY);
        logEvent("EV_MDS_DISC_SRP", new String[]
        { this.serviceName, "failed spec_2_1_6_b" });
        return;
      }
      if (statusCode.intValue() == 0)
      {
        // 2.1.6
        // validate server and client: server finished.
        if (bytesEqual(clientHash, serverHashReceived))
        {
          sessionActive = true;
          this.authenticated = sessionActive;
          if (protocolVersionElement == null)
          {
            // the server sent no version; assume version 1.
            connection.setVersion((byte) 1);
          } else
          {
            // The server's version is narrowed to a byte.
            connection.setVersion((byte) protocolVersionElement
                .getIntValue().intValue());
          }
          // set the encryption mode.
          connection.setEncrypted(false);
        } else
        {
          // server hash mismatch.
          logStep("spec_2_1_6_a", LogStrings.FAILED_KEY);
          logEvent("EV_MDS_DISC_SRP", new String[]
          { this.serviceName, "failed spec_2_1_6_a" });
          return;
        }
      } else
      {
        // non-zero status: give up without authenticating.
        return;
      }
      logStep("spec_2_1_6", LogStrings.SUCCEEDED_KEY);
      logStep("spec_2_1_6 version", Integer.toString(connection
          .getVersion()));
      // log the established connection
      logEvent("EV_MDS_CONN_SRP", new String[]
      { this.serviceName });

    } catch (Throwable e)
    {
      // Every Throwable, Errors included, is logged as a disconnect event with its text and then
      // rethrown as SrpException.
      logEvent("EV_MDS_DISC_SRP", new String[]
      { this.serviceName, e.toString() });
      throw new SrpException(e.toString());
    }
  }

  /**
   * Check whether the auth was successful.
   */
  public boolean isAuthenticated()
  {
    // Stays false until authenticate() has passed every step.
    return authenticated;
  }

  /**
   * Computes an HMAC-SHA1 of the given bytes keyed with the session's key
   * string.
   * 
   * @return hashed bytes
   */
  protected byte[] computeKeyedHash(byte[] challenge)
      throws SrpException
  {
    try
    {
      // A fresh SHA-1 digest is created on each call, and the HMAC key comes from the session's
      // key string through SrpKeyUtil.
      MessageDigest digest = MessageDigest
          .getInstance("SHA-1");
      Hmac hmac = new Hmac(
          SrpKeyUtil.toKeyBytes(connection.getKeyString()),
          digest);
      hmac.update(challenge);
      return hmac.doFinal();
    } catch (Throwable generalException)
    {
      throw new SrpException(generalException.toString());
    }
  }

  /**
   * Computes an HMAC-SHA1 of the server's challenge keyed with the session's
   * key string.
   * 
   * @return hashed challenge bytes
   */
  private byte[] computeSessionHash(byte[] challenge)
      throws SrpException
  {
    try
    {
      // Same construction as computeKeyedHash; used for the challenge, and its result is sent to
      // the server in step 2.1.5.
      MessageDigest sha1 = MessageDigest
          .getInstance("SHA-1");
      Hmac hmac = new Hmac(
          SrpKeyUtil.toKeyBytes(connection.getKeyString()),
          sha1);
      hmac.update(challenge);
      return hmac.doFinal();
    } catch (Throwable generalException)
    {
      throw new SrpException(generalException.toString());
    }
  }

  /**
   * Builds a random nonce block tagged with the version string; when a local
   * key is given, returns the length-prefixed nonce block followed by the
   * length-prefixed key.
   */
  protected byte[] buildNonceBlock(byte[] localKey)
      throws SrpException
  {
    byte[] nonceBlock = null;
    StringBuilder authIdentityBuilder = new StringBuilder();

    try
    {

      // Two random ints with the sign bit masked off, so both are non-negative, are joined by "."
      // and followed by "@" and the version string, such as "123.456@<version>".
      authIdentityBuilder.append(
          SecureRandom.getInstance("SHA1PRNG").nextInt()
              & Integer.MAX_VALUE).append(".").append(
          SecureRandom.getInstance("SHA1PRNG").nextInt()
              & Integer.MAX_VALUE).append('@').append(
          Version.getVersionString());

      nonceBlock = authIdentityBuilder.toString().getBytes();
      // Without a local key the bytes are returned with no length prefix, matching the plain path.
      if (localKey == null)
      { return nonceBlock; }

      ByteArrayOutputStream bout = new ByteArrayOutputStream();
      // write(int) keeps only the low 8 bits, so each length is stored in one byte.
      bout.write(nonceBlock.length);
      bout.write(nonceBlock);
      bout.write(localKey.length);
      bout.write(localKey);
      return bout.toByteArray();

    } catch (NoSuchAlgorithmException e)
    {
      throw new SrpException(e.getMessage());
    } catch (IOException e1)
    {
      throw new SrpException(e1.getMessage());
    }
  }

  /**
   * Log a step in the authentication process.
   */
  private void logStep(String stage, String message)
  {
    // Nothing is built unless debug logging is on.
    if (SrpLogger.isLoggingEnabled(LogService.LEVEL_DEBUG))
    {
      // Update Log message
      PaneLogAttribute logAttribute = new PaneLogAttribute(
          LogStrings.logPrefix);
      logAttribute.appendPair(LogStrings.srpId, this.serviceName);
      logAttribute.appendPair(LogStrings.EVENT_KEY,
          LogStrings.authentication);
      logAttribute.appendPair(LogStrings.phase, stage);
      logAttribute.appendPair(LogStrings.MESSAGE_KEY, message);
      SrpLogger.log(LogService.LEVEL_DEBUG, logAttribute);
    }
  }

  /**
   * Returns true if the two byte array instances are equals.
   * 
   * @param arr1
   *            first byte array
   * @param arr2
   *            second byte array
   * @return true if the two byte array instances are equals
   */
  protected boolean bytesEqual(byte[] arr1, byte[] arr2)
  {
    // trivial null cases
    if (arr1 == null || arr2 == null)
      return false;

    // Arrays of different length never match, and two empty arrays are equal.
    if (arr1.length != arr2.length)
      return false;

    // compare from the last byte down
    for (int i = arr1.length - 1; i >= 0; --i)
    {
      // Returns at the first differing byte.
      if (arr1[i] != arr2[i])
        return false;
    }
    return true;
  }

  /**
   * Logs the event message of the resource bundle, with each % replaced in
   * turn by the next argument.
   * 
   * @param key
   *            to message descriptor in resource bundle
   * @param args
   *            strings to put in place of the % markers
   */
  protected void logEvent(String key, String[] args)
  {
    StringBuilder eventString = new StringBuilder();

    eventString.append(SrpLogger.getResource(key));

    for (int i = 0; i < args.length; ++i)
    {
      // Each argument replaces the first remaining '%'. Extra arguments are dropped once no marker
      // is left, and extra markers stay in the text. A '%' inside an inserted argument would be
      // taken by the next argument.
      int argmap = eventString.indexOf("%");
      if (argmap != -1)
      {
        eventString.deleteCharAt(argmap);
        eventString.insert(argmap, args[i]);
      }
    }

    // Every event, including the connected event, is logged at FATAL level.
    SrpLogger.log(LogService.LEVEL_FATAL, eventString.toString());

  }

}
