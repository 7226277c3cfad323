/*
 * Client-side SOAP stub that invokes three remote monitor operations over JAX-RPC: reading the
 * current statistics snapshots, reading a two-level history of snapshots, and posting statistics.
 * Each public operation tags its request with an operation code, wraps a request struct in a body
 * block together with its serializer, and sends it to the address held in the endpoint property.
 * While the reply is read, _readFirstBodyElement uses that same operation code to pick the
 * matching response deserializer and stores the decoded struct as the response body. The public
 * method then takes its result from that body. The serializers live in instance fields that are
 * assigned only in _initialize and shared by every call.
 */
package net.rim.monitor;

import com.sun.xml.rpc.client.SenderException;
import com.sun.xml.rpc.client.StreamingSenderState;
import com.sun.xml.rpc.client.StubBase;
import com.sun.xml.rpc.encoding.CombinedSerializer;
import com.sun.xml.rpc.encoding.InternalTypeMappingRegistry;
import com.sun.xml.rpc.encoding.SOAPDeserializationContext;
import com.sun.xml.rpc.encoding.SOAPDeserializationState;
import com.sun.xml.rpc.soap.message.InternalSOAPMessage;
import com.sun.xml.rpc.soap.message.SOAPBlockInfo;
import com.sun.xml.rpc.streaming.XMLReader;

import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.HandlerChain;

public class MonitorRPC_PortType_Stub extends StubBase implements MonitorRPC_PortType {
    /**
     * Hands the handler chain to the base class, which exposes it as _handlerChain for _start on
     * each call, and stores a fixed endpoint address. _send reads the property anew on every call,
     * so setting ENDPOINT_ADDRESS_PROPERTY later redirects all following calls.
     */
    public MonitorRPC_PortType_Stub(HandlerChain handlerChain) {
        super(handlerChain);
        _setProperty(ENDPOINT_ADDRESS_PROPERTY, "REPLACE_WITH_ACTUAL_URL");
    }


    /**
     * Sends a request struct with no fields and returns the result of the response struct. Each
     * element of the outer array is itself an array of snapshots.
     */
    public StatisticsSnapshot[][] getStatisticsHistory() throws RemoteException {
        try {
            StreamingSenderState _state = _start(_handlerChain);
            InternalSOAPMessage _request = _state.getRequest();
            // The code must be set before _send, because _readFirstBodyElement reads it back from
            // this request to choose how the reply is decoded.
            _request.setOperationCode(getStatisticsHistory_OPCODE);

            // This operation takes no arguments, so the struct only gives the serializer an object
            // to write as the body element.
            MonitorRPC_getStatisticsHistory_RequestStruct2
                    _myMonitorRPC_getStatisticsHistory_RequestStruct2 =
                    new MonitorRPC_getStatisticsHistory_RequestStruct2();

            SOAPBlockInfo _bodyBlock = new SOAPBlockInfo(ns1_getStatisticsHistory_getStatisticsHistory_QNAME);
            _bodyBlock.setValue(_myMonitorRPC_getStatisticsHistory_RequestStruct2);
            // The serializer field is assigned only in _initialize, so writing the body depends on
            // that method having run first.
            _bodyBlock.setSerializer(ns1_myMonitorRPC_getStatisticsHistory_RequestStruct2_SOAPSerializer);
            _request.setBody(_bodyBlock);
            _state.getMessageContext().setProperty("http.soap.action", "");
            // The response has been read by the time this returns. During that read,
            // _readFirstBodyElement fills the response body consulted below.
            _send((String) _getProperty(ENDPOINT_ADDRESS_PROPERTY), _state);

            MonitorRPC_getStatisticsHistory_ResponseStruct2 _myMonitorRPC_getStatisticsHistory_ResponseStruct2 = null;
            Object _responseObj = _state.getResponse().getBody().getValue();
            // The deserializer may hand back a SOAPDeserializationState instead of the struct
            // itself. In that case getInstance() yields the struct, so both shapes end up as the
            // same typed value.
            if (_responseObj instanceof SOAPDeserializationState) {
                _myMonitorRPC_getStatisticsHistory_ResponseStruct2 =
                        (MonitorRPC_getStatisticsHistory_ResponseStruct2) ((SOAPDeserializationState) _responseObj).getInstance();
            } else {
                _myMonitorRPC_getStatisticsHistory_ResponseStruct2 = (MonitorRPC_getStatisticsHistory_ResponseStruct2) _responseObj;
            }

            return _myMonitorRPC_getStatisticsHistory_ResponseStruct2.getResult();
        } catch (RemoteException e) {
            throw e;
        } catch (JAXRPCException e) {
            throw new RemoteException(e.getMessage(), e);
        } catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            } else {
                throw new RemoteException(e.getMessage(), e);
            }
        }
    }

    /**
     * Copies the three arguments into the request struct unchanged and sends them. Nothing is
     * returned, so a call has succeeded only when no exception escapes.
     */
    public void postStats(String string_1, String[] arrayOfString_2, Statistic[] arrayOfStatistic_3) throws RemoteException {
        try {
            StreamingSenderState _state = _start(_handlerChain);
            InternalSOAPMessage _request = _state.getRequest();
            _request.setOperationCode(postStats_OPCODE);

            MonitorRPC_postStats_RequestStruct2 _myMonitorRPC_postStats_RequestStruct2 =
                    new MonitorRPC_postStats_RequestStruct2();
            _myMonitorRPC_postStats_RequestStruct2.setString_1(string_1);
            _myMonitorRPC_postStats_RequestStruct2.setArrayOfString_2(arrayOfString_2);
            _myMonitorRPC_postStats_RequestStruct2.setArrayOfStatistic_3(arrayOfStatistic_3);

            SOAPBlockInfo _bodyBlock = new SOAPBlockInfo(ns1_postStats_postStats_QNAME);
            _bodyBlock.setValue(_myMonitorRPC_postStats_RequestStruct2);
            _bodyBlock.setSerializer(ns1_myMonitorRPC_postStats_RequestStruct2_SOAPSerializer);
            _request.setBody(_bodyBlock);
            // Sets the SOAPAction property on the message context for the transport, the same way
            // as in the other two operations.
            _state.getMessageContext().setProperty("http.soap.action", "");
            _send((String) _getProperty(ENDPOINT_ADDRESS_PROPERTY), _state);

            // The reply still passes through _deserialize_postStats, so a malformed reply fails
            // the call even though no value is returned.
            MonitorRPC_postStats_ResponseStruct2 _myMonitorRPC_postStats_ResponseStruct2 = null;
            Object _responseObj = _state.getResponse().getBody().getValue();
            if (_responseObj instanceof SOAPDeserializationState) {
                _myMonitorRPC_postStats_ResponseStruct2 =
                        (MonitorRPC_postStats_ResponseStruct2) ((SOAPDeserializationState) _responseObj).getInstance();
            } else {
                _myMonitorRPC_postStats_ResponseStruct2 = (MonitorRPC_postStats_ResponseStruct2) _responseObj;
            }

            return;
        } catch (RemoteException e) {
            throw e;
        } catch (JAXRPCException e) {
            throw new RemoteException(e.getMessage(), e);
        } catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            } else {
                throw new RemoteException(e.getMessage(), e);
            }
        }
    }

    /**
     * Follows the same sequence as getStatisticsHistory but returns a single array of snapshots.
     */
    public StatisticsSnapshot[] getStatistics() throws RemoteException {
        try {
            StreamingSenderState _state = _start(_handlerChain);
            InternalSOAPMessage _request = _state.getRequest();
            // Code 2 routes the reply to _deserialize_getStatistics.
            _request.setOperationCode(getStatistics_OPCODE);

            MonitorRPC_getStatistics_RequestStruct2 _myMonitorRPC_getStatistics_RequestStruct2 =
                    new MonitorRPC_getStatistics_RequestStruct2();

            SOAPBlockInfo _bodyBlock = new SOAPBlockInfo(ns1_getStatistics_getStatistics_QNAME);
            _bodyBlock.setValue(_myMonitorRPC_getStatistics_RequestStruct2);
            _bodyBlock.setSerializer(ns1_myMonitorRPC_getStatistics_RequestStruct2_SOAPSerializer);
            _request.setBody(_bodyBlock);
            _state.getMessageContext().setProperty("http.soap.action", "");
            _send((String) _getProperty(ENDPOINT_ADDRESS_PROPERTY), _state);

            MonitorRPC_getStatistics_ResponseStruct2 _myMonitorRPC_getStatistics_ResponseStruct2 = null;
            Object _responseObj = _state.getResponse().getBody().getValue();
            if (_responseObj instanceof SOAPDeserializationState) {
                _myMonitorRPC_getStatistics_ResponseStruct2 =
                        (MonitorRPC_getStatistics_ResponseStruct2) ((SOAPDeserializationState) _responseObj).getInstance();
            } else {
                _myMonitorRPC_getStatistics_ResponseStruct2 = (MonitorRPC_getStatistics_ResponseStruct2) _responseObj;
            }

            return _myMonitorRPC_getStatistics_ResponseStruct2.getResult();
        } catch (RemoteException e) {
            throw e;
        } catch (JAXRPCException e) {
            throw new RemoteException(e.getMessage(), e);
        } catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            } else {
                throw new RemoteException(e.getMessage(), e);
            }
        }
    }

    /**
     * Dispatches on the operation code stored in the request of this same state, so a reply is
     * decoded by the deserializer of the operation that sent it. For example, postStats sets code
     * 1, so its reply goes to _deserialize_postStats. Any code other than 0, 1 or 2 raises a
     * SenderException that carries the code as text.
     */
    protected void _readFirstBodyElement(XMLReader bodyReader, SOAPDeserializationContext deserializationContext, StreamingSenderState state) throws Exception {
        int opcode = state.getRequest().getOperationCode();
        switch (opcode) {
            case getStatisticsHistory_OPCODE:
                _deserialize_getStatisticsHistory(bodyReader, deserializationContext, state);
                break;
            case postStats_OPCODE:
                _deserialize_postStats(bodyReader, deserializationContext, state);
                break;
            case getStatistics_OPCODE:
                _deserialize_getStatistics(bodyReader, deserializationContext, state);
                break;
            default:
                throw new SenderException("sender.response.unrecognizedOperation", Integer.toString(opcode));
        }
    }

    /**
     * Reads the reply element under the getStatisticsHistoryResponse name with the matching
     * serializer. It wraps the decoded object in a new body block on the response, where
     * getStatisticsHistory finds it after _send returns.
     */
    private void _deserialize_getStatisticsHistory(
            XMLReader bodyReader,
            SOAPDeserializationContext deserializationContext,
            StreamingSenderState state
    ) throws Exception {
        Object myMonitorRPC_getStatisticsHistory_ResponseStruct2Obj = ns1_myMonitorRPC_getStatisticsHistory_ResponseStruct2_SOAPSerializer.deserialize(
                ns1_getStatisticsHistory_getStatisticsHistoryResponse_QNAME,
                bodyReader,
                deserializationContext);
        SOAPBlockInfo bodyBlock = new SOAPBlockInfo(ns1_getStatisticsHistory_getStatisticsHistoryResponse_QNAME);
        bodyBlock.setValue(myMonitorRPC_getStatisticsHistory_ResponseStruct2Obj);
        state.getResponse().setBody(bodyBlock);
    }

    /**
     * Same pattern for postStats. The decoded struct is stored as the body, where postStats reads
     * it.
     */
    private void _deserialize_postStats(
            XMLReader bodyReader,
            SOAPDeserializationContext deserializationContext,
            StreamingSenderState state
    ) throws Exception {
        Object myMonitorRPC_postStats_ResponseStruct2Obj = ns1_myMonitorRPC_postStats_ResponseStruct2_SOAPSerializer.deserialize(
                ns1_postStats_postStatsResponse_QNAME,
                bodyReader,
                deserializationContext);
        SOAPBlockInfo bodyBlock = new SOAPBlockInfo(ns1_postStats_postStatsResponse_QNAME);
        bodyBlock.setValue(myMonitorRPC_postStats_ResponseStruct2Obj);
        state.getResponse().setBody(bodyBlock);
    }

    /**
     * Same pattern for getStatistics, whose caller returns getResult() from the stored struct.
     */
    private void _deserialize_getStatistics(
            XMLReader bodyReader,
            SOAPDeserializationContext deserializationContext,
            StreamingSenderState state
    ) throws Exception {
        Object myMonitorRPC_getStatistics_ResponseStruct2Obj = ns1_myMonitorRPC_getStatistics_ResponseStruct2_SOAPSerializer.deserialize(
                ns1_getStatistics_getStatisticsResponse_QNAME,
                bodyReader,
                deserializationContext);
        SOAPBlockInfo bodyBlock = new SOAPBlockInfo(ns1_getStatistics_getStatisticsResponse_QNAME);
        bodyBlock.setValue(myMonitorRPC_getStatistics_ResponseStruct2Obj);
        state.getResponse().setBody(bodyBlock);
    }

    /**
     * Envelopes use SOAP section 5 encoding, the same encoding-style key used for every serializer
     * lookup in _initialize.
     */
    public String _getDefaultEnvelopeEncodingStyle() {
        return "http://schemas.xmlsoap.org/soap/encoding/";
    }

    public String _getImplicitEnvelopeEncodingStyle() {
        return "";
    }

    /**
     * Returns the same fixed SOAP encoding URI as the envelope default.
     */
    public String _getEncodingStyle() {
        return "http://schemas.xmlsoap.org/soap/encoding/";
    }

    /**
     * The encoding style is fixed, so any attempt to change it fails with
     * UnsupportedOperationException.
     */
    public void _setEncodingStyle(String encodingStyle) {
        throw new UnsupportedOperationException("cannot set encoding style");
    }

    /**
     * Prefix and URI pairs declared on outgoing envelopes, here the ns0 prefix bound to the
     * service namespace.
     */
    protected String[] _getNamespaceDeclarations() {
        return myNamespace_declarations;
    }

    /**
     * Returns an empty array, so the stub declares no SOAP headers as understood.
     */
    public QName[] _getUnderstoodHeaders() {
        return understoodHeaderNames;
    }

    protected void _preHandlingHook(StreamingSenderState state) throws Exception {
        super._preHandlingHook(state);
    }

    /**
     * Returns the decision of the base class unchanged.
     */
    protected boolean _preRequestSendingHook(StreamingSenderState state) throws Exception {
        boolean bool = false;
        bool = super._preRequestSendingHook(state);
        return bool;
    }

    /**
     * Fetches one serializer for each request struct and each response struct from the registry.
     * Each lookup is keyed by SOAP encoding, Java class and schema type QName. This is the only
     * place those fields are assigned, so it has to run before any operation is called.
     */
    public void _initialize(InternalTypeMappingRegistry registry) throws Exception {
        super._initialize(registry);

        // Each class argument is resolved lazily: class$ fills the static field the first time,
        // and later lookups reuse it. If the struct class is missing, class$ raises a
        // NoClassDefFoundError.
        ns1_myMonitorRPC_getStatistics_ResponseStruct2_SOAPSerializer = (CombinedSerializer) registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                class$net$rim$monitor$MonitorRPC_getStatistics_ResponseStruct2 == null ? (class$net$rim$monitor$MonitorRPC_getStatistics_ResponseStruct2 = class$("net.rim.monitor.MonitorRPC_getStatistics_ResponseStruct2")) : class$net$rim$monitor$MonitorRPC_getStatistics_ResponseStruct2,
                ns1_getStatisticsResponse_TYPE_QNAME);
        ns1_myMonitorRPC_getStatistics_RequestStruct2_SOAPSerializer = (CombinedSerializer) registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                class$net$rim$monitor$MonitorRPC_getStatistics_RequestStruct2 == null ? (class$net$rim$monitor$MonitorRPC_getStatistics_RequestStruct2 = class$("net.rim.monitor.MonitorRPC_getStatistics_RequestStruct2")) : class$net$rim$monitor$MonitorRPC_getStatistics_RequestStruct2,
                ns1_getStatistics_TYPE_QNAME);
        ns1_myMonitorRPC_getStatisticsHistory_RequestStruct2_SOAPSerializer = (CombinedSerializer) registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                class$net$rim$monitor$MonitorRPC_getStatisticsHistory_RequestStruct2 == null ? (class$net$rim$monitor$MonitorRPC_getStatisticsHistory_RequestStruct2 = class$("net.rim.monitor.MonitorRPC_getStatisticsHistory_RequestStruct2")) : class$net$rim$monitor$MonitorRPC_getStatisticsHistory_RequestStruct2,
                ns1_getStatisticsHistory_TYPE_QNAME);
        ns1_myMonitorRPC_postStats_ResponseStruct2_SOAPSerializer = (CombinedSerializer) registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                class$net$rim$monitor$MonitorRPC_postStats_ResponseStruct2 == null ? (class$net$rim$monitor$MonitorRPC_postStats_ResponseStruct2 = class$("net.rim.monitor.MonitorRPC_postStats_ResponseStruct2")) : class$net$rim$monitor$MonitorRPC_postStats_ResponseStruct2,
                ns1_postStatsResponse_TYPE_QNAME);
        ns1_myMonitorRPC_getStatisticsHistory_ResponseStruct2_SOAPSerializer = (CombinedSerializer) registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                class$net$rim$monitor$MonitorRPC_getStatisticsHistory_ResponseStruct2 == null ? (class$net$rim$monitor$MonitorRPC_getStatisticsHistory_ResponseStruct2 = class$("net.rim.monitor.MonitorRPC_getStatisticsHistory_ResponseStruct2")) : class$net$rim$monitor$MonitorRPC_getStatisticsHistory_ResponseStruct2,
                ns1_getStatisticsHistoryResponse_TYPE_QNAME);
        ns1_myMonitorRPC_postStats_RequestStruct2_SOAPSerializer = (CombinedSerializer) registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                class$net$rim$monitor$MonitorRPC_postStats_RequestStruct2 == null ? (class$net$rim$monitor$MonitorRPC_postStats_RequestStruct2 = class$("net.rim.monitor.MonitorRPC_postStats_RequestStruct2")) : class$net$rim$monitor$MonitorRPC_postStats_RequestStruct2,
                ns1_postStats_TYPE_QNAME);
    }

    /**
     * Loads a class by name and turns the checked ClassNotFoundException into a
     * NoClassDefFoundError, so callers inside expressions need no checked-exception handling.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cause) {
            throw new NoClassDefFoundError(cause.getMessage());
        }
    }

    private final static QName _portName = new QName("urn:net_rim_monitor", "MonitorRPCPort");

    /**
     * Each request stores one of these codes, and _readFirstBodyElement matches the code in its
     * switch. They must stay distinct, or replies would be decoded with the wrong serializer.
     */
    private final static int getStatisticsHistory_OPCODE = 0;
    private final static int postStats_OPCODE = 1;
    private final static int getStatistics_OPCODE = 2;

    /**
     * Each operation has two QNames. The element QName names the body element on the wire, and the
     * TYPE QName is the schema type used in _initialize to look up the serializer. Both share the
     * service namespace and the operation name.
     */
    private final static QName ns1_getStatisticsHistory_getStatisticsHistory_QNAME = new QName("urn:net_rim_monitor", "getStatisticsHistory");
    private final static QName ns1_getStatisticsHistory_TYPE_QNAME = new QName("urn:net_rim_monitor", "getStatisticsHistory");
    private CombinedSerializer ns1_myMonitorRPC_getStatisticsHistory_RequestStruct2_SOAPSerializer;
    /**
     * Response elements use the operation name with a Response suffix.
     * _deserialize_getStatisticsHistory expects this name on the reply.
     */
    private final static QName ns1_getStatisticsHistory_getStatisticsHistoryResponse_QNAME = new QName("urn:net_rim_monitor", "getStatisticsHistoryResponse");
    private final static QName ns1_getStatisticsHistoryResponse_TYPE_QNAME = new QName("urn:net_rim_monitor", "getStatisticsHistoryResponse");
    private CombinedSerializer ns1_myMonitorRPC_getStatisticsHistory_ResponseStruct2_SOAPSerializer;
    private final static QName ns1_postStats_postStats_QNAME = new QName("urn:net_rim_monitor", "postStats");
    private final static QName ns1_postStats_TYPE_QNAME = new QName("urn:net_rim_monitor", "postStats");
    private CombinedSerializer ns1_myMonitorRPC_postStats_RequestStruct2_SOAPSerializer;
    private final static QName ns1_postStats_postStatsResponse_QNAME = new QName("urn:net_rim_monitor", "postStatsResponse");
    private final static QName ns1_postStatsResponse_TYPE_QNAME = new QName("urn:net_rim_monitor", "postStatsResponse");
    private CombinedSerializer ns1_myMonitorRPC_postStats_ResponseStruct2_SOAPSerializer;
    private final static QName ns1_getStatistics_getStatistics_QNAME = new QName("urn:net_rim_monitor", "getStatistics");
    private final static QName ns1_getStatistics_TYPE_QNAME = new QName("urn:net_rim_monitor", "getStatistics");
    private CombinedSerializer ns1_myMonitorRPC_getStatistics_RequestStruct2_SOAPSerializer;
    private final static QName ns1_getStatistics_getStatisticsResponse_QNAME = new QName("urn:net_rim_monitor", "getStatisticsResponse");
    private final static QName ns1_getStatisticsResponse_TYPE_QNAME = new QName("urn:net_rim_monitor", "getStatisticsResponse");
    private CombinedSerializer ns1_myMonitorRPC_getStatistics_ResponseStruct2_SOAPSerializer;

    /**
     * Laid out as alternating prefix and namespace URI entries.
     */
    private final static String[] myNamespace_declarations = new String[]{"ns0", "urn:net_rim_monitor"};
    private final static QName[] understoodHeaderNames = new QName[]{};

    /**
     * Class caches filled by class$ the first time _initialize needs them. They are static, so
     * every stub instance shares them after the first load.
     */
    static Class class$net$rim$monitor$MonitorRPC_getStatistics_ResponseStruct2;
    static Class class$net$rim$monitor$MonitorRPC_getStatistics_RequestStruct2;
    static Class class$net$rim$monitor$MonitorRPC_getStatisticsHistory_RequestStruct2;
    static Class class$net$rim$monitor$MonitorRPC_postStats_ResponseStruct2;
    static Class class$net$rim$monitor$MonitorRPC_getStatisticsHistory_ResponseStruct2;
    static Class class$net$rim$monitor$MonitorRPC_postStats_RequestStruct2;
}
