/*
 * Handles one SMPP session on the SMSC side. Before binding, only a bind_transceiver with matching
 * credentials is accepted; any other request gets an error and the session is stopped. Once bound,
 * data_sm and submit_sm contents are decoded by data_coding and queued to the shared sink as
 * SmppPacket objects. Login, logging switches and the current processor live in static
 * SmppSessionState, so a new bind first unbinds the processor already logged in. Every PDU sent or
 * received is logged with its message text shortened by truncateForLog.
 */
package net.rim.ippp.smpp;

import org.smpp.Data;
import org.smpp.pdu.BindRequest;
import org.smpp.pdu.BindResponse;
import org.smpp.pdu.DataSM;
import org.smpp.pdu.Request;
import org.smpp.pdu.Response;
import org.smpp.pdu.SubmitSM;
import org.smpp.pdu.Unbind;
import org.smpp.pdu.ValueNotSetException;
import org.smpp.pdu.WrongLengthOfStringException;
import org.smpp.util.ByteBuffer;
import org.smpp.util.NotEnoughDataInByteBufferException;
import org.smpp.smscsim.PDUProcessor;
import org.smpp.smscsim.SMSCSession;

import java.io.IOException;

import net.rim.ippp.a.b.g.ap.logging.LogKeys;
import net.rim.ippp.a.b.g.ap.logging.ProxyLog;
import net.rim.ippp.a.b.g.ap.pdu.SmppPacket;
import net.rim.ippp.util.IdGenerator;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class SmppPduProcessor extends PDUProcessor {

  /**
   * How long unbind() waits after sending Unbind before it stops the session, so the ESME has time
   * to reply.
   */
  private static final long UNBIND_WAIT_MS = 1000;

  private SMSCSession session = null;

  /**
   * Set only after a successful bind_transceiver. It picks the branch in clientRequest and gates
   * serverRequest.
   */
  private boolean bound = false;

  private boolean stopped = false;

  /**
   * Reused for every log entry; each logging block resets it so keys do not carry over.
   */
  private PaneLogAttribute logAttribute;

  /**
   * The markers that truncateForLog searches for in the library's debug strings.
   */
  private static final String MSG_MARKER = " msg: ";

  private static final String OPT_MARKER = ")  (opt: ";

  private static final String TLV_MARKER = "(tlv: 1060) ";

  private static final String TLV_CLOSE = ")";

  public SmppPduProcessor(SMSCSession session) {

    this.session = session;
    logAttribute = new PaneLogAttribute();
  }

  public void clientRequest(Request request) {

    if (SmppSessionState.isLogging()) {

      logAttribute.append(LogKeys.event, LogKeys.receivedFromEsme);
      logAttribute.append(LogKeys.messageKey, truncateForLog(request.debugString()));
      ProxyLog.logAttribute(4, logAttribute);
      logAttribute.reset();
    }

    int commandId = request.getCommandId();
    if (bound) {
      // While bound, requests that cannot take a response are dropped entirely, with no packet
      // queued.
      if (request.canResponse()) {
        Response response = request.getResponse();
        byte[] payload = null;

        try {
          switch (commandId) {
          case Data.ENQUIRE_LINK:
            response.setCommandStatus(Data.ESME_ROK);
            break;
          case Data.DATA_SM:
            DataSM dataSM = (DataSM) request;
            // A data_sm without the message_payload TLV queues nothing but is still answered.
            if (dataSM.hasMessagePayload()) {
              ByteBuffer buf = dataSM.getMessagePayload();
              // With a known charset, the bytes are decoded and then re-encoded in that charset.
              // Without one, the raw buffer is used.
              String encodingString = toCharset(dataSM.getDataCoding());
              if (encodingString == null) {
                payload = buf.getBuffer();
              } else {
                String s = buf.removeString(buf.length(), encodingString);
                payload = s.getBytes(encodingString);
              }

              SmppPacket pkt = new SmppPacket();
              pkt.setEncodedAddress(dataSM.getDestAddr().getAddress());
              pkt.setMessageId(IdGenerator.nextId());
              pkt.setPayload(payload);
              SmppSessionState.getSink().enqueue(pkt);
            }
            break;
          case Data.SUBMIT_SM:
            SubmitSM submitSM = (SubmitSM) request;
            String encodingString = toCharset(submitSM.getDataCoding());

            // A non-empty short_message takes precedence; the message_payload TLV is read only
            // when sm_length is zero.
            if (submitSM.getSmLength() != 0) {
              String s = null;

              if (encodingString == null)
                payload = submitSM.getShortMessageData().getBuffer();
              else
                s = submitSM.getShortMessage(encodingString);
              // With no charset, the raw bytes pass through.
              if (s != null)
                payload = s.getBytes(encodingString);
            } else {
              if (submitSM.hasMessagePayload()) {
                ByteBuffer buf = submitSM.getMessagePayload();
                if (encodingString == null) {
                  payload = buf.getBuffer();
                } else {
                  String s = buf.removeString(buf.length(), encodingString);
                  payload = s.getBytes(encodingString);
                }
              }
            }

            // When neither field gave data, nothing is queued but the response is still sent.
            if (payload != null) {
              SmppPacket pkt = new SmppPacket();
              pkt.setEncodedAddress(submitSM.getDestAddr().getAddress());
              pkt.setMessageId(IdGenerator.nextId());
              pkt.setPayload(payload);
              SmppSessionState.getSink().enqueue(pkt);
            }
            break;
          // Nothing to set here; the session is torn down after the response goes out.
          case Data.UNBIND:
            break;
          case Data.BIND_TRANSMITTER:
          case Data.BIND_TRANSCEIVER:
          case Data.BIND_RECEIVER:
            response.setCommandStatus(Data.ESME_RALYBND);
            break;
          default:
            response.setCommandStatus(Data.ESME_RINVCMDID);
            break;
          }
        } catch (ValueNotSetException e) {
          e.printStackTrace();
        } catch (NotEnoughDataInByteBufferException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        }

        serverResponse(response);
        // Logout clears the shared login before the session stops and the bound flag is dropped.
        if (commandId == Data.UNBIND) {
          // Stop the session after sending an unbind response.
          SmppSessionState.logout();
          session.stop();
          bound = false;
        }
      }
    } else {
      // Not bound yet: only bind_transceiver can succeed.
      switch (commandId) {
      case Data.BIND_RECEIVER:
      case Data.BIND_TRANSMITTER:
        Response response = request.getResponse();
        response.setCommandStatus(Data.ESME_RINVCMDID);
        serverResponse(response);
        this.session.stop(); // when not bound, terminate upon receiving bind_receiver/bind_transmitter.
        break;
      case Data.BIND_TRANSCEIVER:
        BindRequest qtrx = (BindRequest) request;
        // Gives ESME_ROK, ESME_RINVSYSID or ESME_RINVPASWD.
        int checkStatus = checkCredentials(qtrx.getSystemId(), qtrx.getPassword());
        if (checkStatus == Data.ESME_ROK) {
          // Only one ESME stays logged in. The previous processor is sent an Unbind and stopped,
          // which blocks this thread for about UNBIND_WAIT_MS before this bind is answered.
          if (SmppSessionState.isLoggedIn()) {
            SmppSessionState.getCurrentProcessor().unbind();
          }
          BindResponse qtrxr = (BindResponse) request.getResponse();
          // If the configured id is too long for the PDU, the response is sent without it.
          try {
            String systemId = SmppSessionState.getProperties().getProperty("SMP.system.id", SmppSessionState.SYSTEM_ID);
            qtrxr.setSystemId(systemId);
          } catch (WrongLengthOfStringException e) {
            // no problem.
          }
          serverResponse(qtrxr);
          // Log in with qtrx.getAddressRange(), which is the shortcode.
          String shortcode = qtrx.getAddressRange().getAddressRange();
          // An empty address range falls back to the configured shortcode.
          if (shortcode == null || shortcode.length() == 0) {
            shortcode = SmppSessionState.getShortcode();
          }
          // bound becomes true only after login, so later requests take the bound branch.
          SmppSessionState.login(shortcode, this);
          bound = true;
        } else {
          // A failed check replies with the status from checkCredentials and then stops the
          // session.
          response = request.getResponse();
          response.setCommandStatus(checkStatus);
          serverResponse(response);
          this.session.stop(); // when we fail to bind, we terminate too
        }
        break;
      default:
        /*
         * we accept only the bind_transceiver PDUs, anything else is responded with an error and then the session
         * terminates
         */
        if (request.canResponse()) {
          response = request.getResponse();
          response.setCommandStatus(Data.ESME_RINVBNDSTS);
          serverResponse(response);
        }
        // The session stops even when the request could not be answered.
        session.stop();
        break;
      }
    }
  }

  public void clientResponse(Response response) {

    if (SmppSessionState.isLogging()) {

      logAttribute.append(LogKeys.event, LogKeys.receivedFromEsme);
      logAttribute.append(LogKeys.messageKey, truncateForLog(response.debugString()));
      ProxyLog.logAttribute(4, logAttribute);
      logAttribute.reset();
    }
    // An unbind_resp, which is the ESME's reply to the Unbind sent by unbind(), ends the session.
    if (response.getCommandId() == Data.UNBIND_RESP) {
      session.stop();
    }
  }

  public void serverRequest(Request request) {

    // Requests are dropped unless bound. unbind() sends its Unbind before clearing bound, so it
    // still goes out.
    if (bound) {
      session.send(request);
      if (SmppSessionState.isLogging()) {

        logAttribute.append(LogKeys.event, LogKeys.sentToEsme);
        logAttribute.append(LogKeys.messageKey, truncateForLog(request.debugString()));
        ProxyLog.logAttribute(4, logAttribute);
        logAttribute.reset();
      }
    }
  }

  public void serverResponse(Response response) {

    // Sent whether bound or not, so bind rejections still reach the ESME.
    session.send(response);
    if (SmppSessionState.isLogging()) {

      logAttribute.append(LogKeys.event, LogKeys.sentToEsme);
      logAttribute.append(LogKeys.messageKey, truncateForLog(response.debugString()));
      ProxyLog.logAttribute(4, logAttribute);
      logAttribute.reset();
    }
  }

  /*
   * Check if credentials are OK
   */
  private int checkCredentials(String username, String password) {
    int status = Data.ESME_ROK;

    String varUsername = SmppSessionState.getSystemId();
    String varPassword = SmppSessionState.getPassword();

    // The system id is checked first. A wrong id gives ESME_RINVSYSID whatever the password is; a
    // right id with a wrong password gives ESME_RINVPASWD.
    if (varUsername.equals(username)) {
      if (!varPassword.equals(password)) {
        status = Data.ESME_RINVPASWD;
      }
    } else {
      status = Data.ESME_RINVSYSID;
    }

    return status;
  }

  // Maps an SMPP data_coding value to a Java charset name; null means no character set
  // (8 bit binary data, or values without a known character set).
  private String toCharset(byte dataCoding) {
    String s = null;

    // A null result makes callers pass the raw bytes through unchanged.
    switch (dataCoding) {
    case 0: // default
    case 1: // Ascii
      s = "ASCII";
      break;
    case 2: // 8 bit binary. Use getmessagepayload()
      break;
    case 3:
      s = "ISO8859_1";
      break;
    case 4: // 8 bit binary. Use getmessagepayload()
      break;
    case 5: // Japanese
      s = "EUC_JP";
      break;
    case 6:
      s = "ISO8859_5";// Cyrillic
      break;
    case 7:
      s = "ISO8859_8";// Hebrew
      break;
    case 9:
    case 10:
    case 11:
    case 12:
      break;
    case 8:
      s = "UTF-16";
      break;
    case 13:// Japanese
      s = "EUC_JP";
      break;
    default: // other values have no character set
      break;
    }
    return s;
  }

  /**
   * Runs on the thread of the processor handling the new bind, and is invoked on the old
   * processor. An interrupt only shortens the wait.
   */
  private void unbind() {
    serverRequest(new Unbind());
    try {
      Thread.sleep(UNBIND_WAIT_MS);
    } catch (InterruptedException e) {
      // wake me up.
    }
    this.session.stop();
    SmppSessionState.logout();
    this.bound = false;
  }

  /**
   * Truncate the message portion of the PDU debug string, keeping the trailing part where TLV options are stored.
   * 
   * @param pdu
   * @return a truncated string, if the original string's message content is larger than
   *         SmppSessionState.logMsgLength (twice that for a message payload TLV).
   */
  private String truncateForLog(String pdu) {

    // The debug string has two forms. One has the short message between MSG_MARKER and OPT_MARKER;
    // the other has the payload TLV between TLV_MARKER and TLV_CLOSE.
    if (pdu == null) {
      return "";
    }

    // Without a short message, look for the message payload TLV instead.
    int s = pdu.indexOf(MSG_MARKER);
    if (s != -1) {

      // Without a closing options marker, the string is returned whole.
      int e = pdu.indexOf(OPT_MARKER, s + MSG_MARKER.length());
      if (e == -1) {
        return pdu;
      }

      // Example with logMsgLength 5 and "abc msg: HELLOWORLD)  (opt: x)": s=3 and e=19, so
      // msgLength is 19-3-6=10. The kept text is "abc msg: HELLO", then "..." is added, then ")
      // (opt: x)".
      int msgLength = e - s - MSG_MARKER.length();

      StringBuffer sb = new StringBuffer(90);
      sb.append(pdu.substring(0, s + MSG_MARKER.length()
          + Math.min(msgLength, SmppSessionState.logMsgLength)));
      if (msgLength > SmppSessionState.logMsgLength) {
        sb.append("...");
      }
      sb.append(pdu.substring(e));
      return sb.toString();

    } else {

      int s2 = pdu.indexOf(TLV_MARKER);
      if (s2 != -1) {

        int e2 = pdu.indexOf(TLV_CLOSE, s2 + TLV_MARKER.length());
        if (e2 == -1) {
          return pdu;
        }

        int msgLength2 = e2 - s2 - TLV_MARKER.length();

        StringBuffer sb2 = new StringBuffer(140);
        // The payload TLV gets twice the limit. Its text runs up to the first TLV_CLOSE after the
        // marker.
        sb2.append(pdu.substring(0, s2 + TLV_MARKER.length()
            + Math.min(msgLength2, SmppSessionState.logMsgLength * 2)));
        if (msgLength2 > SmppSessionState.logMsgLength * 2) {
          sb2.append("...");
        }
        sb2.append(pdu.substring(e2));
        return sb2.toString();
      }
      return pdu;
    }
  }
}
