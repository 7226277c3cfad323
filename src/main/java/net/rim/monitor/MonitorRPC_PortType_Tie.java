/*
 * Serves three SOAP operations (getStatisticsHistory, postStats, getStatistics) by passing each
 * request to the MonitorRPC_PortType object returned by getTarget(). peekFirstBodyElement turns
 * the first body element's name into an opcode. readFirstBodyElement reads that opcode,
 * deserializes the body with the matching request serializer and stores the result back in the
 * request. processingHook reads the same opcode and calls the matching invoke_ method, which
 * unwraps the request struct, calls the target and sets either a response block or a fault block.
 * The six serializers are resolved once in the constructor and shared by every request, and
 * methodMap caches reflective Method lookups per opcode.
 */
package net.rim.monitor;

/**
 * The target is reached only through getTarget() and is cast to MonitorRPC_PortType in each
 * invoke_ method, so a target of any other type fails with ClassCastException when the first
 * request runs.
 */
public class MonitorRPC_PortType_Tie
    extends com.sun.xml.rpc.server.TieBase
    implements com.sun.xml.rpc.encoding.SerializerConstants {

    /**
     * Indexed by opcode 0 to 2, so its length 3 must match the OPCODE constants and the upper
     * bound checked in getMethodForOpcode. Each slot stays null until getMethodForOpcode first
     * asks for that opcode.
     */
    private java.lang.reflect.Method[] methodMap = new java.lang.reflect.Method[3];

    private static final javax.xml.namespace.QName portName =
        new javax.xml.namespace.QName(
            "urn:net_rim_monitor",
            "MonitorRPCPort");

    /**
     * These values are both switch labels and indexes into methodMap. A new operation needs the
     * next free value, a larger methodMap and a matching change to the bound in
     * getMethodForOpcode.
     */
    private static final int getStatisticsHistory_OPCODE = 0;
    private static final int postStats_OPCODE = 1;
    private static final int getStatistics_OPCODE = 2;

    /**
     * Element name of the request body. peekFirstBodyElement and getOpcodeForFirstBodyElementName
     * match incoming elements against it, and deserialize_getStatisticsHistory passes it to the
     * deserializer. It equals the TYPE_QNAME below, but the two constants serve separate roles.
     */
    private static final javax.xml.namespace.QName ns1_getStatisticsHistory_getStatisticsHistory_QNAME =
        new javax.xml.namespace.QName(
            "urn:net_rim_monitor",
            "getStatisticsHistory");

    /**
     * Schema type name, used only as the lookup key for the request serializer in initialize.
     */
    private static final javax.xml.namespace.QName ns1_getStatisticsHistory_TYPE_QNAME =
        new javax.xml.namespace.QName(
            "urn:net_rim_monitor",
            "getStatisticsHistory");

    /**
     * Null until initialize runs in the constructor. deserialize_getStatisticsHistory dereferences
     * it without a check.
     */
    private com.sun.xml.rpc.encoding.CombinedSerializer ns1_myMonitorRPC_getStatisticsHistory_RequestStruct2_SOAPSerializer;

    /**
     * Name given to the response body block built in invoke_getStatisticsHistory.
     */
    private static final javax.xml.namespace.QName ns1_getStatisticsHistory_getStatisticsHistoryResponse_QNAME =
        new javax.xml.namespace.QName(
            "urn:net_rim_monitor",
            "getStatisticsHistoryResponse");

    private static final javax.xml.namespace.QName ns1_getStatisticsHistoryResponse_TYPE_QNAME =
        new javax.xml.namespace.QName(
            "urn:net_rim_monitor",
            "getStatisticsHistoryResponse");

    private com.sun.xml.rpc.encoding.CombinedSerializer ns1_myMonitorRPC_getStatisticsHistory_ResponseStruct2_SOAPSerializer;

    private static final javax.xml.namespace.QName ns1_postStats_postStats_QNAME =
        new javax.xml.namespace.QName(
            "urn:net_rim_monitor",
            "postStats");

    private static final javax.xml.namespace.QName ns1_postStats_TYPE_QNAME =
        new javax.xml.namespace.QName(
            "urn:net_rim_monitor",
            "postStats");

    private com.sun.xml.rpc.encoding.CombinedSerializer ns1_myMonitorRPC_postStats_RequestStruct2_SOAPSerializer;

    private static final javax.xml.namespace.QName ns1_postStats_postStatsResponse_QNAME =
        new javax.xml.namespace.QName(
            "urn:net_rim_monitor",
            "postStatsResponse");

    private static final javax.xml.namespace.QName ns1_postStatsResponse_TYPE_QNAME =
        new javax.xml.namespace.QName(
            "urn:net_rim_monitor",
            "postStatsResponse");

    private com.sun.xml.rpc.encoding.CombinedSerializer ns1_myMonitorRPC_postStats_ResponseStruct2_SOAPSerializer;

    private static final javax.xml.namespace.QName ns1_getStatistics_getStatistics_QNAME =
        new javax.xml.namespace.QName(
            "urn:net_rim_monitor",
            "getStatistics");

    private static final javax.xml.namespace.QName ns1_getStatistics_TYPE_QNAME =
        new javax.xml.namespace.QName(
            "urn:net_rim_monitor",
            "getStatistics");

    private com.sun.xml.rpc.encoding.CombinedSerializer ns1_myMonitorRPC_getStatistics_RequestStruct2_SOAPSerializer;

    private static final javax.xml.namespace.QName ns1_getStatistics_getStatisticsResponse_QNAME =
        new javax.xml.namespace.QName(
            "urn:net_rim_monitor",
            "getStatisticsResponse");

    private static final javax.xml.namespace.QName ns1_getStatisticsResponse_TYPE_QNAME =
        new javax.xml.namespace.QName(
            "urn:net_rim_monitor",
            "getStatisticsResponse");

    private com.sun.xml.rpc.encoding.CombinedSerializer ns1_myMonitorRPC_getStatistics_ResponseStruct2_SOAPSerializer;

    /**
     * Entries alternate prefix and namespace URI, so here "ns0" is bound to urn:net_rim_monitor.
     * getNamespaceDeclarations returns the array itself, so changing it changes every later
     * response.
     */
    private static final String[] myNamespace_declarations = {
        "ns0",
        "urn:net_rim_monitor",
    };

    /**
     * Empty, so this tie claims to understand no SOAP header.
     */
    private static final javax.xml.namespace.QName[] understoodHeaderNames =
        new javax.xml.namespace.QName[] {};

    /**
     * super must receive the registry before initialize reads internalTypeMappingRegistry, because
     * the six serializer fields are filled from it. Any lookup failure surfaces as this
     * constructor's Exception.
     */
    public MonitorRPC_PortType_Tie() throws Exception {
        super(new
            MonitorRPC_Service_SerializerRegistry().getRegistry());
        initialize(internalTypeMappingRegistry);
    }

    private void invoke_getStatisticsHistory(com.sun.xml.rpc.server.StreamingHandlerState state)
        throws java.lang.Exception {
        // Starts as null and is always assigned by one of the two branches below. A body value of
        // any other type fails at the cast.
        MonitorRPC_getStatisticsHistory_RequestStruct2 myMonitorRPC_getStatisticsHistory_RequestStruct2 = null;

        Object myMonitorRPC_getStatisticsHistory_RequestStruct2Obj = state.getRequest().getBody().getValue();
        // The deserializer may store a SOAPDeserializationState in place of the finished object.
        // getInstance returns the struct it built, and the else branch handles a body that already
        // holds the struct.
        if (myMonitorRPC_getStatisticsHistory_RequestStruct2Obj instanceof com.sun.xml.rpc.encoding.SOAPDeserializationState) {
            myMonitorRPC_getStatisticsHistory_RequestStruct2 = (MonitorRPC_getStatisticsHistory_RequestStruct2)((com.sun.xml.rpc.encoding.SOAPDeserializationState)myMonitorRPC_getStatisticsHistory_RequestStruct2Obj).getInstance();
        } else {
            myMonitorRPC_getStatisticsHistory_RequestStruct2 = (MonitorRPC_getStatisticsHistory_RequestStruct2)myMonitorRPC_getStatisticsHistory_RequestStruct2Obj;
        }


        // Only SOAPFaultException becomes a SOAP fault here. Any other exception from the target
        // escapes through the throws clause to the caller.
        try {

            // A two-level array of snapshots. It is passed to the response struct as-is, with no
            // check for null or empty rows.
            StatisticsSnapshot[][] result =
                ((MonitorRPC_PortType)getTarget()).getStatisticsHistory();

            MonitorRPC_getStatisticsHistory_ResponseStruct2 myMonitorRPC_getStatisticsHistory_ResponseStruct2 = new MonitorRPC_getStatisticsHistory_ResponseStruct2();
            myMonitorRPC_getStatisticsHistory_ResponseStruct2.setResult(result);

            // The response is wrapped in a block named getStatisticsHistoryResponse and paired
            // with its own serializer so it can be written later.
            com.sun.xml.rpc.soap.message.SOAPBlockInfo bodyBlock =
                new com.sun.xml.rpc.soap.message.SOAPBlockInfo(ns1_getStatisticsHistory_getStatisticsHistoryResponse_QNAME);
            bodyBlock.setValue(myMonitorRPC_getStatisticsHistory_ResponseStruct2);
            bodyBlock.setSerializer(ns1_myMonitorRPC_getStatisticsHistory_ResponseStruct2_SOAPSerializer);
            state.getResponse().setBody(bodyBlock);

        } catch (javax.xml.rpc.soap.SOAPFaultException e) {
            // Code, string, actor and detail are copied unchanged from the exception into the
            // fault that is sent back.
            com.sun.xml.rpc.soap.message.SOAPFaultInfo fault =
                new com.sun.xml.rpc.soap.message.SOAPFaultInfo(
                e.getFaultCode(),
                e.getFaultString(),
                e.getFaultActor(),
                e.getDetail());
            com.sun.xml.rpc.soap.message.SOAPBlockInfo faultBlock =
                new com.sun.xml.rpc.soap.message.SOAPBlockInfo(com.sun.xml.rpc.encoding.soap.SOAPConstants.QNAME_SOAP_FAULT);
            faultBlock.setValue(fault);
            // The second constructor argument depends only on whether the exception carried a
            // detail element.
            faultBlock.setSerializer(
                new com.sun.xml.rpc.encoding.SOAPFaultInfoSerializer(
                false,
                e.getDetail() == null));
            state.getResponse().setBody(faultBlock);
            // Setting the fault as the body is not enough on its own. setFailure also marks the
            // response as a failure.
            state.getResponse().setFailure(true);
        }
    }


    private void invoke_postStats(com.sun.xml.rpc.server.StreamingHandlerState state)
        throws java.lang.Exception {
        MonitorRPC_postStats_RequestStruct2 myMonitorRPC_postStats_RequestStruct2 = null;

        // Same unwrapping as in invoke_getStatisticsHistory. Here the struct is needed, because
        // its three fields become the call's arguments.
        Object myMonitorRPC_postStats_RequestStruct2Obj = state.getRequest().getBody().getValue();
        if (myMonitorRPC_postStats_RequestStruct2Obj instanceof com.sun.xml.rpc.encoding.SOAPDeserializationState) {
            myMonitorRPC_postStats_RequestStruct2 = (MonitorRPC_postStats_RequestStruct2)((com.sun.xml.rpc.encoding.SOAPDeserializationState)myMonitorRPC_postStats_RequestStruct2Obj).getInstance();
        } else {
            myMonitorRPC_postStats_RequestStruct2 = (MonitorRPC_postStats_RequestStruct2)myMonitorRPC_postStats_RequestStruct2Obj;
        }


        // The arguments go in the order String, String[], Statistic[], which matches the parameter
        // types that internalGetMethodForOpcode gives for postStats. Reordering one means
        // reordering the other.
        try {

            ((MonitorRPC_PortType)getTarget()).postStats(
                myMonitorRPC_postStats_RequestStruct2.getString_1()
                , myMonitorRPC_postStats_RequestStruct2.getArrayOfString_2()
                , myMonitorRPC_postStats_RequestStruct2.getArrayOfStatistic_3());

            // No result is captured from postStats, so the response struct is sent empty and
            // serves only as the postStatsResponse element.
            MonitorRPC_postStats_ResponseStruct2 myMonitorRPC_postStats_ResponseStruct2 = new MonitorRPC_postStats_ResponseStruct2();

            com.sun.xml.rpc.soap.message.SOAPBlockInfo bodyBlock =
                new com.sun.xml.rpc.soap.message.SOAPBlockInfo(ns1_postStats_postStatsResponse_QNAME);
            bodyBlock.setValue(myMonitorRPC_postStats_ResponseStruct2);
            bodyBlock.setSerializer(ns1_myMonitorRPC_postStats_ResponseStruct2_SOAPSerializer);
            state.getResponse().setBody(bodyBlock);

        } catch (javax.xml.rpc.soap.SOAPFaultException e) {
            com.sun.xml.rpc.soap.message.SOAPFaultInfo fault =
                new com.sun.xml.rpc.soap.message.SOAPFaultInfo(
                e.getFaultCode(),
                e.getFaultString(),
                e.getFaultActor(),
                e.getDetail());
            com.sun.xml.rpc.soap.message.SOAPBlockInfo faultBlock =
                new com.sun.xml.rpc.soap.message.SOAPBlockInfo(com.sun.xml.rpc.encoding.soap.SOAPConstants.QNAME_SOAP_FAULT);
            faultBlock.setValue(fault);
            faultBlock.setSerializer(
                new com.sun.xml.rpc.encoding.SOAPFaultInfoSerializer(
                false,
                e.getDetail() == null));
            state.getResponse().setBody(faultBlock);
            state.getResponse().setFailure(true);
        }
    }


    private void invoke_getStatistics(com.sun.xml.rpc.server.StreamingHandlerState state)
        throws java.lang.Exception {
        MonitorRPC_getStatistics_RequestStruct2 myMonitorRPC_getStatistics_RequestStruct2 = null;

        // Same two-way unwrapping as the other invoke_ methods.
        Object myMonitorRPC_getStatistics_RequestStruct2Obj = state.getRequest().getBody().getValue();
        if (myMonitorRPC_getStatistics_RequestStruct2Obj instanceof com.sun.xml.rpc.encoding.SOAPDeserializationState) {
            myMonitorRPC_getStatistics_RequestStruct2 = (MonitorRPC_getStatistics_RequestStruct2)((com.sun.xml.rpc.encoding.SOAPDeserializationState)myMonitorRPC_getStatistics_RequestStruct2Obj).getInstance();
        } else {
            myMonitorRPC_getStatistics_RequestStruct2 = (MonitorRPC_getStatistics_RequestStruct2)myMonitorRPC_getStatistics_RequestStruct2Obj;
        }


        try {

            // A single-level array, unlike the two-level history result. The response struct takes
            // the array as-is.
            StatisticsSnapshot[] result =
                ((MonitorRPC_PortType)getTarget()).getStatistics();

            MonitorRPC_getStatistics_ResponseStruct2 myMonitorRPC_getStatistics_ResponseStruct2 = new MonitorRPC_getStatistics_ResponseStruct2();
            myMonitorRPC_getStatistics_ResponseStruct2.setResult(result);

            // The response goes under the getStatisticsResponse element name with the serializer
            // resolved for it in initialize.
            com.sun.xml.rpc.soap.message.SOAPBlockInfo bodyBlock =
                new com.sun.xml.rpc.soap.message.SOAPBlockInfo(ns1_getStatistics_getStatisticsResponse_QNAME);
            bodyBlock.setValue(myMonitorRPC_getStatistics_ResponseStruct2);
            bodyBlock.setSerializer(ns1_myMonitorRPC_getStatistics_ResponseStruct2_SOAPSerializer);
            state.getResponse().setBody(bodyBlock);

        } catch (javax.xml.rpc.soap.SOAPFaultException e) {
            com.sun.xml.rpc.soap.message.SOAPFaultInfo fault =
                new com.sun.xml.rpc.soap.message.SOAPFaultInfo(
                e.getFaultCode(),
                e.getFaultString(),
                e.getFaultActor(),
                e.getDetail());
            com.sun.xml.rpc.soap.message.SOAPBlockInfo faultBlock =
                new com.sun.xml.rpc.soap.message.SOAPBlockInfo(com.sun.xml.rpc.encoding.soap.SOAPConstants.QNAME_SOAP_FAULT);
            faultBlock.setValue(fault);
            faultBlock.setSerializer(
                new com.sun.xml.rpc.encoding.SOAPFaultInfoSerializer(
                false,
                e.getDetail() == null));
            state.getResponse().setBody(faultBlock);
            state.getResponse().setFailure(true);
        }
    }


    /**
     * Comparison uses the full QName, so both namespace and local name must match. For example,
     * {urn:net_rim_monitor}postStats sets opcode 1, while the same local name in another namespace
     * throws SOAPProtocolViolationException keyed "soap.operation.unrecognized" with the element
     * name.
     */
    protected void peekFirstBodyElement(com.sun.xml.rpc.streaming.XMLReader bodyReader,
        com.sun.xml.rpc.encoding.SOAPDeserializationContext deserializationContext,
        com.sun.xml.rpc.server.StreamingHandlerState state)
        throws java.lang.Exception {

        // This only records the opcode on the request. readFirstBodyElement and processingHook
        // both read it back, so this method must run before either of them.
        if (bodyReader.getName().equals(ns1_getStatisticsHistory_getStatisticsHistory_QNAME)) {
            state.getRequest().setOperationCode(getStatisticsHistory_OPCODE);
        } else if (bodyReader.getName().equals(ns1_postStats_postStats_QNAME)) {
            state.getRequest().setOperationCode(postStats_OPCODE);
        } else if (bodyReader.getName().equals(ns1_getStatistics_getStatistics_QNAME)) {
            state.getRequest().setOperationCode(getStatistics_OPCODE);
        } else {
            throw new com.sun.xml.rpc.soap.streaming.SOAPProtocolViolationException("soap.operation.unrecognized", bodyReader.getName().toString());
        }

    }


    /**
     * Uses the opcode set by peekFirstBodyElement rather than re-reading the element name. Any
     * value outside 0 to 2 throws the same unrecognized-operation exception, here reporting the
     * number.
     */
    protected void readFirstBodyElement(com.sun.xml.rpc.streaming.XMLReader bodyReader,
        com.sun.xml.rpc.encoding.SOAPDeserializationContext deserializationContext,
        com.sun.xml.rpc.server.StreamingHandlerState state)
        throws java.lang.Exception {

        int opcode = state.getRequest().getOperationCode();
        switch (opcode) {
            case getStatisticsHistory_OPCODE:
                deserialize_getStatisticsHistory(bodyReader, deserializationContext, state);
                break;
            case postStats_OPCODE:
                deserialize_postStats(bodyReader, deserializationContext, state);
                break;
            case getStatistics_OPCODE:
                deserialize_getStatistics(bodyReader, deserializationContext, state);
                break;
            default:
                throw new com.sun.xml.rpc.soap.streaming.SOAPProtocolViolationException("soap.operation.unrecognized", Integer.toString(opcode));
        }

    }

    /**
     * The serializer consumes the request element from bodyReader. The result, which may still be
     * a SOAPDeserializationState, is stored as the request body, where invoke_getStatisticsHistory
     * later reads and unwraps it.
     */
    private void deserialize_getStatisticsHistory(com.sun.xml.rpc.streaming.XMLReader bodyReader,
        com.sun.xml.rpc.encoding.SOAPDeserializationContext deserializationContext,
        com.sun.xml.rpc.server.StreamingHandlerState state)
        throws java.lang.Exception {
        Object myMonitorRPC_getStatisticsHistory_RequestStruct2Obj = ns1_myMonitorRPC_getStatisticsHistory_RequestStruct2_SOAPSerializer.deserialize(
            ns1_getStatisticsHistory_getStatisticsHistory_QNAME,
            bodyReader,
            deserializationContext);
        com.sun.xml.rpc.soap.message.SOAPBlockInfo bodyBlock =
            new com.sun.xml.rpc.soap.message.SOAPBlockInfo(ns1_getStatisticsHistory_getStatisticsHistory_QNAME);
        bodyBlock.setValue(myMonitorRPC_getStatisticsHistory_RequestStruct2Obj);
        state.getRequest().setBody(bodyBlock);

    }

    /**
     * Same pattern for postStats: the body element is deserialized into a request struct, wrapped
     * in a block under the request element name and stored for invoke_postStats.
     */
    private void deserialize_postStats(com.sun.xml.rpc.streaming.XMLReader bodyReader,
        com.sun.xml.rpc.encoding.SOAPDeserializationContext deserializationContext,
        com.sun.xml.rpc.server.StreamingHandlerState state)
        throws java.lang.Exception {
        Object myMonitorRPC_postStats_RequestStruct2Obj = ns1_myMonitorRPC_postStats_RequestStruct2_SOAPSerializer.deserialize(
            ns1_postStats_postStats_QNAME,
            bodyReader,
            deserializationContext);
        com.sun.xml.rpc.soap.message.SOAPBlockInfo bodyBlock =
            new com.sun.xml.rpc.soap.message.SOAPBlockInfo(ns1_postStats_postStats_QNAME);
        bodyBlock.setValue(myMonitorRPC_postStats_RequestStruct2Obj);
        state.getRequest().setBody(bodyBlock);

    }

    /**
     * Same pattern for getStatistics, feeding invoke_getStatistics.
     */
    private void deserialize_getStatistics(com.sun.xml.rpc.streaming.XMLReader bodyReader,
        com.sun.xml.rpc.encoding.SOAPDeserializationContext deserializationContext,
        com.sun.xml.rpc.server.StreamingHandlerState state)
        throws java.lang.Exception {
        Object myMonitorRPC_getStatistics_RequestStruct2Obj = ns1_myMonitorRPC_getStatistics_RequestStruct2_SOAPSerializer.deserialize(
            ns1_getStatistics_getStatistics_QNAME,
            bodyReader,
            deserializationContext);
        com.sun.xml.rpc.soap.message.SOAPBlockInfo bodyBlock =
            new com.sun.xml.rpc.soap.message.SOAPBlockInfo(ns1_getStatistics_getStatistics_QNAME);
        bodyBlock.setValue(myMonitorRPC_getStatistics_RequestStruct2Obj);
        state.getRequest().setBody(bodyBlock);

    }


    /**
     * Dispatches on the opcode that is already on the request, so it depends on
     * peekFirstBodyElement having run. An opcode outside 0 to 2 throws instead of producing a
     * fault response.
     */
    protected void processingHook(com.sun.xml.rpc.server.StreamingHandlerState state) throws java.lang.Exception {
        switch (state.getRequest().getOperationCode()) {
            case getStatisticsHistory_OPCODE:
                invoke_getStatisticsHistory(state);
                break;
            case postStats_OPCODE:
                invoke_postStats(state);
                break;
            case getStatistics_OPCODE:
                invoke_getStatistics(state);
                break;
            default:
                throw new com.sun.xml.rpc.soap.streaming.SOAPProtocolViolationException("soap.operation.unrecognized", Integer.toString(state.getRequest().getOperationCode()));
        }
    }

    /**
     * The SOAP encoding URI returned here is the same one initialize uses to look up every
     * serializer.
     */
    public java.lang.String getDefaultEnvelopeEncodingStyle() {
        return "http://schemas.xmlsoap.org/soap/encoding/";
    }

    public java.lang.String getImplicitEnvelopeEncodingStyle() {
        return "";
    }

    /**
     * Unlike peekFirstBodyElement, this never throws. null gives -1, the three known element names
     * give opcodes 0 to 2, and any other name is handed to the superclass.
     */
    public int getOpcodeForFirstBodyElementName(javax.xml.namespace.QName bodyName) {
        if (bodyName == null) {
            return -1;
        } else
            if (bodyName.equals(ns1_getStatisticsHistory_getStatisticsHistory_QNAME)) {
                return getStatisticsHistory_OPCODE;
            } else if (bodyName.equals(ns1_postStats_postStats_QNAME)) {
                return postStats_OPCODE;
            } else if (bodyName.equals(ns1_getStatistics_getStatistics_QNAME)) {
                return getStatistics_OPCODE;
            } else {
                return super.getOpcodeForFirstBodyElementName(bodyName);
            }

    }

    /**
     * Resolves the MonitorRPC_PortType method for an opcode by name and exact parameter types. Any
     * opcode other than 0 to 2 matches no case and returns null. getMethod throws
     * NoSuchMethodException if the interface lacks that exact signature.
     */
    private java.lang.reflect.Method internalGetMethodForOpcode(int opcode)
        throws java.lang.ClassNotFoundException, java.lang.NoSuchMethodException {
        java.lang.reflect.Method theMethod = null;

        switch (opcode) {
            case getStatisticsHistory_OPCODE:
                {
                    // An empty parameter array selects the no-argument getStatisticsHistory.
                    Class[] carray = new Class[] {
                        
                    };
                    // The class is looked up by name once and stored in the static field. Later
                    // calls reuse the stored Class.
                    theMethod =
                        (class$net$rim$monitor$MonitorRPC_PortType == null ? (class$net$rim$monitor$MonitorRPC_PortType = class$("net.rim.monitor.MonitorRPC_PortType")) : class$net$rim$monitor$MonitorRPC_PortType).getMethod("getStatisticsHistory", carray);
                    break;
                }
            case postStats_OPCODE:
                {
                    // Parameter types: String, then the array classes String[] and Statistic[],
                    // named by their JVM array descriptors for Class.forName.
                    Class[] carray = new Class[] {
                        (class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String),
                        
                        Class.forName("[Ljava.lang.String;"),
                        
                        Class.forName("[Lnet.rim.monitor.Statistic;")

                    };
                    theMethod =
                        (class$net$rim$monitor$MonitorRPC_PortType == null ? (class$net$rim$monitor$MonitorRPC_PortType = class$("net.rim.monitor.MonitorRPC_PortType")) : class$net$rim$monitor$MonitorRPC_PortType).getMethod("postStats", carray);
                    break;
                }
            case getStatistics_OPCODE:
                {
                    // An empty parameter array selects the no-argument getStatistics.
                    Class[] carray = new Class[] {
                        
                    };
                    theMethod =
                        (class$net$rim$monitor$MonitorRPC_PortType == null ? (class$net$rim$monitor$MonitorRPC_PortType = class$("net.rim.monitor.MonitorRPC_PortType")) : class$net$rim$monitor$MonitorRPC_PortType).getMethod("getStatistics", carray);
                    break;
                }
        }

        return theMethod;
    }

    /**
     * Opcodes below 0 or above 2 return null without touching methodMap. For example, the first
     * call with opcode 1 fills methodMap[1] with postStats via internalGetMethodForOpcode, and
     * later calls return that cached Method. Nothing guards concurrent first calls, so two callers
     * may both do the lookup before the slot is set.
     */
    public java.lang.reflect.Method getMethodForOpcode(int opcode)
        throws java.lang.ClassNotFoundException, java.lang.NoSuchMethodException {
        if (opcode <= -1) {
            return null;
        } else if (opcode >= 3) {
            return null;
        } else if (methodMap[opcode] == null) {
            methodMap[opcode] = internalGetMethodForOpcode(opcode);
        }

        return methodMap[opcode];
    }

    /**
     * Returns the shared static array itself, not a copy.
     */
    protected java.lang.String[] getNamespaceDeclarations() {
        return myNamespace_declarations;
    }

    public javax.xml.namespace.QName[] getUnderstoodHeaders() {
        return understoodHeaderNames;
    }

    /**
     * Adds nothing to the superclass's behaviour. It returns exactly what super.preHandlingHook
     * returns.
     */
    protected boolean preHandlingHook(com.sun.xml.rpc.server.StreamingHandlerState state) throws java.lang.Exception {
        boolean bool = false;
        bool = super.preHandlingHook(state);

        return bool;
    }

    /**
     * Only delegates to the superclass.
     */
    protected void postResponseWritingHook(com.sun.xml.rpc.server.StreamingHandlerState state) throws java.lang.Exception {
        super.postResponseWritingHook(state);
    }

    /**
     * Each serializer is found by the same encoding URI, its Java struct class and its schema type
     * QName, then cast to CombinedSerializer. A registry entry of another type fails here with
     * ClassCastException, and the order of the six lookups does not matter.
     */
    private void initialize(com.sun.xml.rpc.encoding.InternalTypeMappingRegistry registry) throws Exception {
        ns1_myMonitorRPC_getStatistics_ResponseStruct2_SOAPSerializer = (com.sun.xml.rpc.encoding.CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", (class$net$rim$monitor$MonitorRPC_getStatistics_ResponseStruct2 == null ? (class$net$rim$monitor$MonitorRPC_getStatistics_ResponseStruct2 = class$("net.rim.monitor.MonitorRPC_getStatistics_ResponseStruct2")) : class$net$rim$monitor$MonitorRPC_getStatistics_ResponseStruct2), ns1_getStatisticsResponse_TYPE_QNAME);
        ns1_myMonitorRPC_getStatistics_RequestStruct2_SOAPSerializer = (com.sun.xml.rpc.encoding.CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", (class$net$rim$monitor$MonitorRPC_getStatistics_RequestStruct2 == null ? (class$net$rim$monitor$MonitorRPC_getStatistics_RequestStruct2 = class$("net.rim.monitor.MonitorRPC_getStatistics_RequestStruct2")) : class$net$rim$monitor$MonitorRPC_getStatistics_RequestStruct2), ns1_getStatistics_TYPE_QNAME);
        ns1_myMonitorRPC_getStatisticsHistory_RequestStruct2_SOAPSerializer = (com.sun.xml.rpc.encoding.CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", (class$net$rim$monitor$MonitorRPC_getStatisticsHistory_RequestStruct2 == null ? (class$net$rim$monitor$MonitorRPC_getStatisticsHistory_RequestStruct2 = class$("net.rim.monitor.MonitorRPC_getStatisticsHistory_RequestStruct2")) : class$net$rim$monitor$MonitorRPC_getStatisticsHistory_RequestStruct2), ns1_getStatisticsHistory_TYPE_QNAME);
        ns1_myMonitorRPC_postStats_ResponseStruct2_SOAPSerializer = (com.sun.xml.rpc.encoding.CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", (class$net$rim$monitor$MonitorRPC_postStats_ResponseStruct2 == null ? (class$net$rim$monitor$MonitorRPC_postStats_ResponseStruct2 = class$("net.rim.monitor.MonitorRPC_postStats_ResponseStruct2")) : class$net$rim$monitor$MonitorRPC_postStats_ResponseStruct2), ns1_postStatsResponse_TYPE_QNAME);
        ns1_myMonitorRPC_getStatisticsHistory_ResponseStruct2_SOAPSerializer = (com.sun.xml.rpc.encoding.CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", (class$net$rim$monitor$MonitorRPC_getStatisticsHistory_ResponseStruct2 == null ? (class$net$rim$monitor$MonitorRPC_getStatisticsHistory_ResponseStruct2 = class$("net.rim.monitor.MonitorRPC_getStatisticsHistory_ResponseStruct2")) : class$net$rim$monitor$MonitorRPC_getStatisticsHistory_ResponseStruct2), ns1_getStatisticsHistoryResponse_TYPE_QNAME);
        ns1_myMonitorRPC_postStats_RequestStruct2_SOAPSerializer = (com.sun.xml.rpc.encoding.CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", (class$net$rim$monitor$MonitorRPC_postStats_RequestStruct2 == null ? (class$net$rim$monitor$MonitorRPC_postStats_RequestStruct2 = class$("net.rim.monitor.MonitorRPC_postStats_RequestStruct2")) : class$net$rim$monitor$MonitorRPC_postStats_RequestStruct2), ns1_postStats_TYPE_QNAME);
    }
    /**
     * These static fields cache Class objects. Each stays null until the first expression that
     * uses it calls class$, and every such use tests for null first.
     */
    static Class class$net$rim$monitor$MonitorRPC_PortType;
    static Class class$java$lang$String;
    static Class class$net$rim$monitor$MonitorRPC_getStatistics_ResponseStruct2;
    static Class class$net$rim$monitor$MonitorRPC_getStatistics_RequestStruct2;
    static Class class$net$rim$monitor$MonitorRPC_getStatisticsHistory_RequestStruct2;
    static Class class$net$rim$monitor$MonitorRPC_postStats_ResponseStruct2;
    static Class class$net$rim$monitor$MonitorRPC_getStatisticsHistory_ResponseStruct2;
    static Class class$net$rim$monitor$MonitorRPC_postStats_RequestStruct2;

    /**
     * Wraps Class.forName so it can be used inside the field-caching expressions. A missing class
     * becomes NoClassDefFoundError, an unchecked error that keeps the original message, so callers
     * need no catch block.
     */
    static Class class$(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
