/*
 * Handles the SMPP traffic of one ESME session: clientRequest answers and forwards incoming
 * requests according to the bound state, clientResponse watches for unbind_resp, and serverRequest
 * and serverResponse send outgoing PDUs. Before binding, only a bind_transceiver whose credentials
 * match SmpSharedData is accepted, and success registers this processor there with setLogin, after
 * unbinding any processor already logged in. Once bound, submit_sm and data_sm payloads are
 * re-encoded by their data_coding and queued as SmpPacket objects on the shared sending queue
 * manager. Every log entry reuses one PaneLogAttribute, which is reset after each write, and
 * passes through trimMessage to shorten payload text.
 */
package net.rim.protocol.smp;

import org.smpp.pdu.BindRequest;
import org.smpp.pdu.BindResponse;
import org.smpp.pdu.DataSM;
import org.smpp.pdu.PDUException;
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

import net.rim.protocol.smp.logging.SmpLogConstants;
import net.rim.protocol.smp.logging.SmpLogger;
import net.rim.protocol.smp.packet.SmpPacket;
import net.rim.utility.StampGenerator;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

/**
 * Processes PDUs and notifies session that they are ready for reception.
 */
public class SmpPDUProcessor extends PDUProcessor {
    
    /** timeout in millisecond to unbind ESME                                      */
    private static final long UNBIND_TIMEOUT = 1000;
    
    /** the abstractSession that allows to communicate with SMP clients            */
    private SMSCSession session = null;
    
    /** isBound indicates if the ESME is bound or not                              */
    private boolean isBound = false;
    
    private boolean available = false;
    
    /**
     * Reused for every log entry; each logging block appends the event and the message, logs, then
     * resets it so that entries do not accumulate.
     */
    private PaneLogAttribute paneLogAttribute;
    
    /**
     * trimMessage looks for the first pair, which brackets the short message text, before the
     * second pair, which brackets the value of TLV 1060 and is allowed twice the logged length.
     */
    private static final String START_MARKER_1 = " msg: ";
    private static final String END_MARKER_1   = ")  (opt: ";
    private static final String START_MARKER_2 = "(tlv: 1060) ";
    private static final String END_MARKER_2   = ")";
    
    /**
     * Creates a processor for the given session.
     * @param session the SMSC session of the ESME.
     */
    public SmpPDUProcessor(SMSCSession session) {
        super();
        this.session = session;
        this.paneLogAttribute = new PaneLogAttribute();
    }//public SmpPDUProcessor()
    
    public void clientRequest(Request request) {
        
        // Log all the interactions between the SMPP GW and the ESME
        if (SmpSharedData.isLoggingOn()) {
            this.paneLogAttribute.append(SmpLogConstants.Attribute_EVENT, SmpLogConstants.Attribute_RECEIVEDFROMESME);
            this.paneLogAttribute.append(SmpLogConstants.Attribute_MESSAGE, trimMessage(request.debugString()));
            SmpLogger.log(LogService.LEVEL_DEBUG, this.paneLogAttribute);
            this.paneLogAttribute.reset();
        }
        
        // read the command value
        int command = request.getCommandId();

        // While bound, only requests that expect a response are handled; any other request is
        // logged and then ignored.
        if (isBound) {
            if (request.canResponse()) {
                // request expects response so generate one
                Response response = request.getResponse();
                ByteBuffer buf = null;
                byte[] msgBytes = null;
                try {
                    switch (command) {
                        case 1: // bind_receiver
                        case 2: // bind_transmitter
                        case 9: // bind_transceiver
                            // already bound (ESME_RALYBND)
                            response.setCommandStatus(5);
                            break;
                        case 21: // enquire_link
                            response.setCommandStatus(0); // ESME_ROK
                            break;
                        case 4: // submit_sm
                            SubmitSM sm = (SubmitSM)request;
                            // getEncoding gives null for codings it does not map; short_message
                            // and payload bytes are then forwarded unchanged.
                            String encoding = getEncoding(sm.getDataCoding());
                            // A non-zero sm_length takes precedence over the message_payload TLV.
                            // If neither is present, msgBytes stays null, nothing is queued, and
                            // the response is still sent with its default status.
                            if (sm.getSmLength() != 0) {
                                if (encoding == null) {
                                    msgBytes = sm.getShortMessageData().getBuffer();
                                } else {
                                    msgBytes = sm.getShortMessage(encoding).getBytes(encoding);
                                }
                            } else if (sm.hasMessagePayload()) {
                                buf = sm.getMessagePayload();
                                if (encoding == null) {
                                    msgBytes = buf.getBuffer();
                                } else {
                                    // removeString reads the whole payload as a string in the
                                    // mapped charset, and getBytes re-encodes it in that same
                                    // charset.
                                    msgBytes = buf.removeString(buf.length(), encoding).getBytes(encoding);
                                }   
                            }
                            if (msgBytes != null) {
                               SmpPacket packet = new SmpPacket();
                               // The destination address becomes the device identification string,
                               // and each queued packet gets a fresh ID from StampGenerator.
                               packet.setEncodedDeviceIdentificationString(sm.getDestAddr().getAddress());
                               packet.setPacketID(StampGenerator.getStamp());
                               packet.setPayload(msgBytes);
                               SmpSharedData.getSendingQueueManager().send(packet);                               
                            }
                            break;
                        case 259: // data_sm
                            DataSM dataSM = (DataSM)request;
                            if (dataSM.hasMessagePayload()) {
                                buf = dataSM.getMessagePayload();
                                encoding = getEncoding(dataSM.getDataCoding());
                                byte[] payload;
                                if (encoding == null) {
                                    payload = buf.getBuffer();
                                } else {
                                    payload = buf.removeString(buf.length(), encoding).getBytes(encoding);
                                }
                                SmpPacket packet = new SmpPacket();
                                packet.setEncodedDeviceIdentificationString(dataSM.getDestAddr().getAddress());
                                packet.setPacketID(StampGenerator.getStamp());
                                packet.setPayload(payload);
                                SmpSharedData.getSendingQueueManager().send(packet);   
                            }
                            break;
                        case 6: // unbind
                            break;
                        default:
                            response.setCommandStatus(3); // ESME_RINVCMDID
                            break;
                    }
                } catch (ValueNotSetException e) {
                    e.printStackTrace();
                } catch (NotEnoughDataInByteBufferException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The response goes out before the unbind teardown, so the ESME gets unbind_resp
                // before its session is stopped.
                serverResponse(response);
                if (command == 6) { // unbind
                    SmpSharedData.unbind();
                    session.stop();
                    isBound = false;
                }
            }
        } else {
            // When unbound, only bind_transceiver can succeed. Receiver and transmitter binds are
            // refused with status 3 and the session is stopped.
            switch (command) {
                case 1: // bind_receiver
                case 2: // bind_transmitter
                    Response response = request.getResponse();
                    response.setCommandStatus(3); // ESME_RINVCMDID
                    serverResponse(response);
                    session.stop();
                    break;
                case 9: // bind_transceiver
                    BindRequest tr = (BindRequest)request;
                    int status = authenticate(tr.getSystemId(), tr.getPassword());
                    if (status == 0) {
                        // cancel the previous login 
                        if (SmpSharedData.hasLogin()) {
                            SmpSharedData.getProcessor().unbind();
                        }
                        BindResponse bindResponse = (BindResponse)request.getResponse();
                        try {
                            bindResponse.setSystemId(SmpSharedData.getProperties().getProperty("SMP.system.id", 
                                    SmpSharedData.DEFAULT_SYSTEM_ID));
                        } catch (WrongLengthOfStringException e) {
                        }
                        serverResponse(bindResponse);
                        // An empty or null address range falls back to the stored short code,
                        // which setLogin then writes back unchanged.
                        String shortCode = tr.getAddressRange().getAddressRange();
                        if (shortCode == null || shortCode.length() == 0) {
                            shortCode = SmpSharedData.getShortCode();
                        }
                        SmpSharedData.setLogin(shortCode, this);
                        isBound = true;
                    } else {
                        response = request.getResponse();
                        response.setCommandStatus(status);
                        serverResponse(response);
                        session.stop();
                    } 
                    break;
                // Any other command before binding is refused with ESME_RINVBNDSTS if it expects a
                // response, and the session is stopped in either case.
                default:
                    if (request.canResponse()) {
                        response = request.getResponse();
                        response.setCommandStatus(4); // ESME_RINVBNDSTS
                        serverResponse(response);
                    }
                    session.stop();
            }
        }
    }

    public void clientResponse(Response response) {
        
        // Log all the interactions between the SMPP GW and the ESME
        if (SmpSharedData.isLoggingOn()) {
            this.paneLogAttribute.append(SmpLogConstants.Attribute_EVENT, SmpLogConstants.Attribute_RECEIVEDFROMESME);
            this.paneLogAttribute.append(SmpLogConstants.Attribute_MESSAGE, trimMessage(response.debugString()));
            SmpLogger.log(LogService.LEVEL_DEBUG, this.paneLogAttribute);
            this.paneLogAttribute.reset();
        }
        
        int command = response.getCommandId();
        
        // The ESME has confirmed an unbind, whether it came from unbind() or elsewhere, so the
        // session can be closed.
        if (command == 0x80000006) { // unbind_resp
            session.stop();
        }
    }
    
    public void serverRequest(Request request) {
        // Requests are sent only while bound and are otherwise dropped without logging. When the
        // send fails, the request is still logged as sent.
        if (isBound) {
            try {
                session.send(request);
            } catch (IOException | PDUException e) {
                e.printStackTrace();
            }
            // Log all the interactions between the SMPP GW and the ESME
            if (SmpSharedData.isLoggingOn()) {
                this.paneLogAttribute.append(SmpLogConstants.Attribute_EVENT, SmpLogConstants.Attribute_SENTTOESME);
                this.paneLogAttribute.append(SmpLogConstants.Attribute_MESSAGE, trimMessage(request.debugString()));
                SmpLogger.log(LogService.LEVEL_DEBUG, this.paneLogAttribute);
                this.paneLogAttribute.reset();
            }
        }
    }
    
    /**
     * Unlike serverRequest, this does not check isBound, because bind rejections and bind
     * responses must reach an ESME that is not yet bound.
     */
    public void serverResponse(Response response) {
        try {
            session.send(response);
        } catch (IOException | PDUException e) {
            e.printStackTrace();
        }
        // Log all the interactions between the SMPP GW and the ESME
        if (SmpSharedData.isLoggingOn()) {
            this.paneLogAttribute.append(SmpLogConstants.Attribute_EVENT, SmpLogConstants.Attribute_SENTTOESME);
            this.paneLogAttribute.append(SmpLogConstants.Attribute_MESSAGE, trimMessage(response.debugString()));
            SmpLogger.log(LogService.LEVEL_DEBUG, this.paneLogAttribute);
            this.paneLogAttribute.reset();
        }
    }
    
    /**
     * Returns 0 only when both values match. For example, with expected values "a" and "b", the
     * pair ("a", "c") gives 14, while ("x", anything) gives 15 because the system ID is checked
     * first.
     */
    private int authenticate(String systemId, String password) {
        int status = 0; // ESME_ROK
        String expectedSystemId = SmpSharedData.getUser();
        String expectedPassword = SmpSharedData.getPassword();
        
        if (expectedSystemId.equals(systemId)) {
            if (!expectedPassword.equals(password)) {
               status = 14; // ESME_RINVPASWD
            }
        } else {
            status = 15; // ESME_RINVSYSID
        }
        return status;
    }
    
    /**
     * Maps an SMPP data_coding byte to a Java charset name, for example 0x08 to "UTF-16". A null
     * result, for 0x02, 0x04, 0x09 to 0x0C or any unlisted value, makes the callers forward the
     * raw bytes unchanged.
     */
    private String getEncoding(byte dataCoding) {
        String encoding = null;
        switch (dataCoding) {
            case 0x00: encoding = "ASCII"; break;
            case 0x01: encoding = "ASCII"; break;
            case 0x03: encoding = "ISO8859_1"; break;
            case 0x02: encoding = null; break;
            case 0x06: encoding =  "ISO8859_5"; break;
            case 0x07: encoding = "ISO8859_8"; break;
            case 0x05: encoding = "EUC_JP"; break;
            case 0x0D: encoding = "EUC_JP"; break;
            case 0x08: encoding = "UTF-16"; break;
            case 0x04: encoding = null; break;     
            case 0x09: encoding = null; break;
            case 0x0A: encoding = null; break;
            case 0x0B: encoding = null; break;
            case 0x0C: encoding = null; break;
        }
        return encoding;
    }

    /**
     * Stops the session of this processor.
     */
    public void stop() {
        session.stop();
    }

    /**
     * Called on the previously bound processor when a new ESME logs in. The Unbind is sent through
     * serverRequest while isBound is still true, which is required for it to be sent. After that,
     * the session is stopped after UNBIND_TIMEOUT whether or not an unbind_resp arrived.
     */
    private void unbind() {
        serverRequest(new Unbind());
    
        try {
            Thread.sleep(UNBIND_TIMEOUT);
        }  catch (InterruptedException e) {
        }
        session.stop();
        SmpSharedData.unbind();
        isBound = false;
    }
    
    /**
     * Cuts the payload section of a PDU debug string down to maxLenPayloadLogged characters, or
     * twice that for the TLV form, and appends "..." if anything was cut; a null message becomes
     * "". Example: with a limit of 12, " msg: HelloWorldHelloWorld)  (opt: " has size 20, so it
     * becomes " msg: HelloWorldHe...)  (opt: ".
     */
    private String trimMessage(String message) {
        if (message == null) {
            return "";
        }
        int markerId1 = message.indexOf(START_MARKER_1);
        // When " msg: " is present, the TLV markers are not examined, and a missing end marker
        // leaves the message untouched.
        if (markerId1 != -1) {
            int markerId2 = message.indexOf(END_MARKER_1, markerId1 + START_MARKER_1.length());
            if (markerId2 == -1) {
                return message;
            } else {
                // The payload length lies between the end of the start marker and the start of the
                // end marker.
                int size = markerId2 - markerId1 - START_MARKER_1.length();
                StringBuffer newMessage = new StringBuffer(90);
                newMessage.append(message.substring(0, markerId1 + START_MARKER_1.length() +
                        Math.min(size, SmpSharedData.maxLenPayloadLogged)));
                if (size > SmpSharedData.maxLenPayloadLogged) {
                    newMessage.append("...");
                }
                // The text is resumed at the end marker itself, so the closing marker and
                // everything after it stay in the log line.
                newMessage.append(message.substring(markerId2));
                return newMessage.toString();
            }
        } else {
            int markerId3 = message.indexOf(START_MARKER_2);
            if (markerId3 != -1) {
                int markerId4 = message.indexOf(END_MARKER_2, markerId3 + START_MARKER_2.length());
                if (markerId4 == -1) {
                    return message;
                }
                int size = markerId4 - markerId3 - START_MARKER_2.length();
                StringBuffer newMessage = new StringBuffer(140);
                newMessage.append(message.substring(0, markerId3 + START_MARKER_2.length() +
                        Math.min(size, SmpSharedData.maxLenPayloadLogged * 2)));
                // The limit is doubled in this branch, so the TLV value may show twice as many
                // characters as short message text.
                if (size > SmpSharedData.maxLenPayloadLogged * 2) {
                    newMessage.append("...");
                }
                newMessage.append(message.substring(markerId4));
                return newMessage.toString();
            } else {
                return message;
            }
        }
    }
    
}//public class SmpPDUProcessor extends PDUProcessor
