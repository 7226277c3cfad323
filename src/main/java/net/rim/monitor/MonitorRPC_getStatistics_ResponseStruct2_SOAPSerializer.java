/*
 * Converts the getStatistics response wrapper to and from its SOAP-encoded form. Its only member
 * is an element named result holding an ArrayOfStatisticsSnapshot. initialize looks up the array
 * serializer and stores it in an instance field that doDeserialize and doSerializeInstance both
 * delegate to, so initialize must run before either of them. When reading, a result that is not
 * yet available comes back as a SOAPDeserializationState; the struct is then handed to a builder,
 * and the pending state is returned in place of the finished object.
 */
package net.rim.monitor;

import com.sun.xml.rpc.encoding.CombinedSerializer;
import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.Initializable;
import com.sun.xml.rpc.encoding.InternalTypeMappingRegistry;
import com.sun.xml.rpc.encoding.ObjectSerializerBase;
import com.sun.xml.rpc.encoding.SOAPDeserializationContext;
import com.sun.xml.rpc.encoding.SOAPDeserializationState;
import com.sun.xml.rpc.encoding.SOAPSerializationContext;
import com.sun.xml.rpc.streaming.XMLReader;
import com.sun.xml.rpc.streaming.XMLReaderUtil;
import com.sun.xml.rpc.streaming.XMLWriter;

import javax.xml.namespace.QName;

public class MonitorRPC_getStatistics_ResponseStruct2_SOAPSerializer
	extends ObjectSerializerBase
	implements Initializable
{
	private static final QName ns1_result_QNAME =
		new QName("", "result");
	private static final QName ns2_ArrayOfStatisticsSnapshot_TYPE_QNAME =
		new QName("urn:net_rim_monitor", "ArrayOfStatisticsSnapshot");
	/**
	 * Assigned only in initialize and null until then, so serializing or deserializing before
	 * initialize fails on this field.
	 */
	private CombinedSerializer ns2_myns2_ArrayOfStatisticsSnapshot__StatisticsSnapshotArray_SOAPSerializer1;
	/**
	 * Member position passed to registerWithMemberState, so that a deferred value is matched to
	 * the result member.
	 */
	private static final int myRESULT_INDEX = 0;

    public MonitorRPC_getStatistics_ResponseStruct2_SOAPSerializer(QName type, boolean encodeType,
        boolean isNullable, String encodingStyle)
    {
        super(type, encodeType, isNullable, encodingStyle);
    }

    public void initialize(InternalTypeMappingRegistry registry) throws Exception {

        // StatisticsSnapshot[] is loaded by name only once and cached in the static
        // snapshotArrayClass, then paired with the ArrayOfStatisticsSnapshot type under SOAP
        // encoding.
        ns2_myns2_ArrayOfStatisticsSnapshot__StatisticsSnapshotArray_SOAPSerializer1 = (CombinedSerializer)
            registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                ((snapshotArrayClass == null) ? (snapshotArrayClass = loadClass("[Lnet.rim.monitor.StatisticsSnapshot;")) : snapshotArrayClass),
                ns2_ArrayOfStatisticsSnapshot_TYPE_QNAME);
    }

    public Object doDeserialize(SOAPDeserializationState state,
        XMLReader reader,
        SOAPDeserializationContext context) throws Exception
    {
        MonitorRPC_getStatistics_ResponseStruct2 instance = new MonitorRPC_getStatistics_ResponseStruct2();
        Object member;
        boolean isComplete = true;
        MonitorRPC_getStatistics_ResponseStruct2_SOAPBuilder builder = null;

        // nextElementContent has to be called once before looking
        // for the first child.
        reader.nextElementContent();
        {
            // Get the name of the next element
            QName elementName = reader.getName();

            // Only a start tag is read as the member. If the wrapper is empty, the reader is
            // already at END, result stays unset, and the instance is returned as complete.
            if (reader.getState() == XMLReader.START) {

                // Any other child name is rejected rather than skipped, and the exception carries
                // both the expected name and the name found.
                if (!elementName.equals(ns1_result_QNAME)) {
                    throw new DeserializationException(
                        "soap.unexpectedElementName",
                        new Object[] { ns1_result_QNAME, elementName });
                }

                member = ns2_myns2_ArrayOfStatisticsSnapshot__StatisticsSnapshotArray_SOAPSerializer1.deserialize(
                ns1_result_QNAME, reader, context);
                // A state object means the array is still being resolved. The builder is created
                // on first need, and the state returned by registration replaces the caller's.
                if (member instanceof SOAPDeserializationState) {
                    if (builder == null) {
                        builder = new MonitorRPC_getStatistics_ResponseStruct2_SOAPBuilder();
                    }
                    // Register ourselves with member so that the value
                    // can be set when its available.
                    state = registerWithMemberState(instance, state,
                        member, myRESULT_INDEX, builder);
                    isComplete = false;
                } else {
                    instance.setResult(
                    ((StatisticsSnapshot[])
                        (member)));
                }
                // Moves past the result element so the check below sees the wrapper's end tag; a
                // second child would leave the reader at START and fail that check.
                reader.nextElementContent();
            }
        }

        XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
        return isComplete ? (Object)instance : (Object)state;
    }

    /**
     * Serialize attributes of this class and its superclasses.
     */
    public void doSerializeAttributes(Object obj,
        XMLWriter writer,
        SOAPSerializationContext context)
        throws Exception
    {
        // Writes no attributes; the cast only makes an object of another type fail with
        // ClassCastException.
        MonitorRPC_getStatistics_ResponseStruct2 instance = (MonitorRPC_getStatistics_ResponseStruct2)obj;

    }

    /**
     * Serialize this class and its superclasses.
     */
    public void doSerializeInstance(Object obj,
        XMLWriter writer,
        SOAPSerializationContext context)
        throws Exception
    {
        MonitorRPC_getStatistics_ResponseStruct2 instance = (MonitorRPC_getStatistics_ResponseStruct2)obj;

        ns2_myns2_ArrayOfStatisticsSnapshot__StatisticsSnapshotArray_SOAPSerializer1.serialize(instance.getResult(),
            ns1_result_QNAME, null, writer, context);
    }

    /**
     * The empty body makes no check on the element name it is given.
     */
    protected void verifyName(XMLReader reader, QName expectedName)
        throws Exception
    {
    }

//////////////////////////////////////////////////////////////////
// Cached Classes
//////////////////////////////////////////////////////////////////

    static Class snapshotArrayClass;

//////////////////////////////////////////////////////////////////
// Class Utilities
//////////////////////////////////////////////////////////////////

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            // Turns the checked exception into an Error so the static class cache can be filled
            // inside an expression.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
