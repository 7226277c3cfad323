/*
 * Reads and writes the response wrapper for the getStatisticsHistory operation, whose only member,
 * result, is a StatisticsSnapshot[][]. initialize must run before any serialization, because it
 * looks up the serializer for ArrayOfArrayOfStatisticsSnapshot that both directions delegate to.
 * When reading, the result member may still be unresolved; the instance is then handed to a
 * builder and the deserialization state is returned instead of the object.
 */
package net.rim.monitor;

import com.sun.xml.rpc.encoding.CombinedSerializer;
import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.Initializable;
import com.sun.xml.rpc.encoding.InternalTypeMappingRegistry;
import com.sun.xml.rpc.encoding.ObjectSerializerBase;
import com.sun.xml.rpc.encoding.SOAPDeserializationContext;
import com.sun.xml.rpc.encoding.SOAPDeserializationState;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.encoding.SOAPSerializationContext;
import com.sun.xml.rpc.streaming.XMLReader;
import com.sun.xml.rpc.streaming.XMLReaderUtil;
import com.sun.xml.rpc.streaming.XMLWriter;

import javax.xml.namespace.QName;

public class MonitorRPC_getStatisticsHistory_ResponseStruct2_SOAPSerializer
extends ObjectSerializerBase
implements Initializable {

    // Instance fields
    private CombinedSerializer arrayOfArrayOfStatisticsSnapshotSerializer;

    // Static fields
    private static final QName resultQName = new QName("", "result");
    /**
     * This QName and the two-dimensional array class form the same pair registered for
     * ArrayOfArrayOfStatisticsSnapshot in the service registry, so the lookup in initialize finds
     * that entry.
     */
    private static final QName arrayOfArrayOfStatisticsSnapshotTypeQName = new QName("urn:net_rim_monitor", "ArrayOfArrayOfStatisticsSnapshot");
    /**
     * The slot number the builder uses to know which member to fill once a deferred value arrives.
     */
    private static final int RESULT_INDEX = 0;

    public MonitorRPC_getStatisticsHistory_ResponseStruct2_SOAPSerializer(QName type, boolean encodeType, boolean isNullable, String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);
    }

    /**
     * Until this runs the delegate field is null, and doDeserialize or doSerializeInstance would
     * throw a NullPointerException.
     */
    public void initialize(InternalTypeMappingRegistry registry) throws Exception {        arrayOfArrayOfStatisticsSnapshotSerializer =
      (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/",
        statisticsSnapshotArrayArrayClass == null ? (statisticsSnapshotArrayArrayClass = classForName("[[Lnet.rim.monitor.StatisticsSnapshot;")) : statisticsSnapshotArrayArrayClass,
        arrayOfArrayOfStatisticsSnapshotTypeQName);
    }

    public Object doDeserialize(SOAPDeserializationState state,
        XMLReader reader,
        SOAPDeserializationContext context) throws Exception {
        MonitorRPC_getStatisticsHistory_ResponseStruct2 instance = new MonitorRPC_getStatisticsHistory_ResponseStruct2();
        Object member;
        QName elementName;
        boolean isComplete = true;
        SOAPInstanceBuilder builder = null;

        // Moves to the first child element, or to the wrapper's END if it is empty. In the empty
        // case the START branch is skipped and result keeps whatever value the new instance holds.
        reader.nextElementContent();
        elementName = reader.getName();
        if (reader.getState() == 1) // START
        {
            // Only an element named result with no namespace is accepted as the first child. Any
            // other name raises soap.unexpectedElementName with the expected and actual names.
            if (!elementName.equals(resultQName)) {
                throw new DeserializationException(
                    "soap.unexpectedElementName",
      new Object[] {resultQName,
                    elementName });
            }
            member = arrayOfArrayOfStatisticsSnapshotSerializer.deserialize(resultQName, reader, context);
            // A state object instead of an array means the value is not yet available.
            // registerWithMemberState ties RESULT_INDEX of this instance to the builder, and
            // isComplete turns false, so the caller gets the state, not the instance.
            if (member instanceof SOAPDeserializationState) {
                if (builder == null) {
                    builder = new MonitorRPC_getStatisticsHistory_ResponseStruct2_SOAPBuilder();
                }
                state = registerWithMemberState(instance, state, member, RESULT_INDEX, builder);
                isComplete = false;
            } else
            instance.setResult((StatisticsSnapshot[][])member);
            reader.nextElementContent();
        }
        // After result only the wrapper's END may follow, so a second child element fails this
        // check.
        XMLReaderUtil.verifyReaderState(reader, XMLReader.END);return isComplete ? instance : state;
    }

    public void doSerializeAttributes(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
        MonitorRPC_getStatisticsHistory_ResponseStruct2 instance = (MonitorRPC_getStatisticsHistory_ResponseStruct2)obj;
    }

    public void doSerializeInstance(Object obj, XMLWriter writer, SOAPSerializationContext context)
    throws Exception {
        MonitorRPC_getStatisticsHistory_ResponseStruct2 instance = (MonitorRPC_getStatisticsHistory_ResponseStruct2)obj;
        arrayOfArrayOfStatisticsSnapshotSerializer.serialize(instance.getResult(), resultQName, null, writer, context);
    }

    /**
     * The empty body leaves the wrapper element's own name unchecked; only the child's name is
     * checked in doDeserialize.
     */
    protected void verifyName(XMLReader reader, QName expectedName)
    throws Exception {
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    /**
     * This class keeps its own cache for the two-dimensional array class, apart from the
     * registry's field of the same name.
     */
    static Class statisticsSnapshotArrayArrayClass = null;
}
