/*
 * Converts the postStats request wrapper to and from SOAP encoding. It has three members: String_1
 * as an xsd:string, arrayOfString_2 as an ArrayOfstring and arrayOfStatistic_3 as an
 * ArrayOfStatistic. initialize fetches one serializer per member into instance fields, so it must
 * be called before either direction is used. doDeserialize accepts the three child elements in any
 * order and sets each one through its setter. doSerializeInstance always writes them in the fixed
 * order String_1, arrayOfString_2, arrayOfStatistic_3. A member whose value is not ready yet is
 * registered with a builder, and the pending state is returned instead of the struct.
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
import com.sun.xml.rpc.wsdl.document.schema.SchemaConstants;

import javax.xml.namespace.QName;

public class MonitorRPC_postStats_RequestStruct2_SOAPSerializer
	extends ObjectSerializerBase
	implements Initializable
{
	/**
	 * Member element names use an empty namespace; each is paired below with the schema type used
	 * to find its serializer.
	 */
	private static final QName ns1_String_1_QNAME =
		new QName("", "String_1");
	private static final QName ns3_string_TYPE_QNAME =
		SchemaConstants.QNAME_TYPE_STRING;
	private CombinedSerializer ns3_myns3_string__java_lang_String_String_Serializer;
	private static final QName ns1_arrayOfString_2_QNAME =
		new QName("", "arrayOfString_2");
	private static final QName ns2_ArrayOfstring_TYPE_QNAME =
		new QName("urn:net_rim_monitor", "ArrayOfstring");
	private CombinedSerializer ns2_myns2_ArrayOfstring__StringArray_SOAPSerializer1;
	private static final QName ns1_arrayOfStatistic_3_QNAME =
		new QName("", "arrayOfStatistic_3");
	private static final QName ns2_ArrayOfStatistic_TYPE_QNAME =
		new QName("urn:net_rim_monitor", "ArrayOfStatistic");
	private CombinedSerializer ns2_myns2_ArrayOfStatistic__StatisticArray_SOAPSerializer1;
	/**
	 * Positions given to registerWithMemberState that tell the builder which member a deferred
	 * value belongs to.
	 */
	private static final int mySTRING_1_INDEX = 0;
	private static final int myARRAYOFSTRING_2_INDEX = 1;
	private static final int myARRAYOFSTATISTIC_3_INDEX = 2;

    public MonitorRPC_postStats_RequestStruct2_SOAPSerializer(QName type, boolean encodeType,
        boolean isNullable, String encodingStyle)
    {
        super(type, encodeType, isNullable, encodingStyle);
    }

    public void initialize(InternalTypeMappingRegistry registry) throws Exception {

        // Each lookup loads its Java class by name only the first time and caches it in a static
        // field shared by every instance of this serializer.
        ns3_myns3_string__java_lang_String_String_Serializer = (CombinedSerializer)
            registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                ((stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass),
                ns3_string_TYPE_QNAME);

        ns2_myns2_ArrayOfstring__StringArray_SOAPSerializer1 = (CombinedSerializer)
            registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                ((stringArrayClass == null) ? (stringArrayClass = loadClass("[Ljava.lang.String;")) : stringArrayClass),
                ns2_ArrayOfstring_TYPE_QNAME);

        ns2_myns2_ArrayOfStatistic__StatisticArray_SOAPSerializer1 = (CombinedSerializer)
            registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                ((statisticArrayClass == null) ? (statisticArrayClass = loadClass("[Lnet.rim.monitor.Statistic;")) : statisticArrayClass),
                ns2_ArrayOfStatistic_TYPE_QNAME);
    }

    public Object doDeserialize(SOAPDeserializationState state,
        XMLReader reader,
        SOAPDeserializationContext context) throws Exception
    {
        MonitorRPC_postStats_RequestStruct2 instance = new MonitorRPC_postStats_RequestStruct2();
        Object member;
        boolean isComplete = true;
        MonitorRPC_postStats_RequestStruct2_SOAPBuilder builder = null;

        // nextElementContent has to be called once before looking
        // for the first child.
        reader.nextElementContent();
        // Iterate over member elements
        for (int memberIndex = 0; memberIndex < 3; memberIndex++) {
            // Get the name of the next element
            QName elementName = reader.getName();


            // Exit if we reach the end of our content
            if (reader.getState() == XMLReader.END)
                break;

            // Each turn handles whichever member comes next. A name seen twice overwrites the
            // earlier value and still uses up a turn, so with String_1, String_1, arrayOfString_2
            // the third member is never set and keeps the instance's default.
            if (elementName.equals(ns1_String_1_QNAME) ) {
                member =  ns3_myns3_string__java_lang_String_String_Serializer.deserialize(
                ns1_String_1_QNAME, reader, context);
                // A SOAPDeserializationState means the value is not resolved yet. One builder,
                // created on first need, is shared by every deferred member of this struct.
                if (member instanceof SOAPDeserializationState) {
                    if (builder == null) {
                        builder = new MonitorRPC_postStats_RequestStruct2_SOAPBuilder();
                    }
                    // Register ourselves with member so that the value
                    // can be set when its available.
                    state = registerWithMemberState(instance, state,
                        member, mySTRING_1_INDEX, builder);
                    isComplete = false;
                } else {
                    instance.setString_1(
                    ((String)
                        (member)));
                }
                // Advances past the member so the next turn, or the final END check, sees the
                // following element.
                reader.nextElementContent();
            } else if (elementName.equals(ns1_arrayOfString_2_QNAME) ) {
                member =  ns2_myns2_ArrayOfstring__StringArray_SOAPSerializer1.deserialize(
                ns1_arrayOfString_2_QNAME, reader, context);
                if (member instanceof SOAPDeserializationState) {
                    if (builder == null) {
                        builder = new MonitorRPC_postStats_RequestStruct2_SOAPBuilder();
                    }
                    // Register ourselves with member so that the value
                    // can be set when its available.
                    state = registerWithMemberState(instance, state,
                        member, myARRAYOFSTRING_2_INDEX, builder);
                    isComplete = false;
                } else {
                    instance.setArrayOfString_2(
                    ((String[])
                        (member)));
                }
                reader.nextElementContent();
            } else if (elementName.equals(ns1_arrayOfStatistic_3_QNAME) ) {
                member =  ns2_myns2_ArrayOfStatistic__StatisticArray_SOAPSerializer1.deserialize(
                ns1_arrayOfStatistic_3_QNAME, reader, context);
                if (member instanceof SOAPDeserializationState) {
                    if (builder == null) {
                        builder = new MonitorRPC_postStats_RequestStruct2_SOAPBuilder();
                    }
                    // Register ourselves with member so that the value
                    // can be set when its available.
                    state = registerWithMemberState(instance, state,
                        member, myARRAYOFSTATISTIC_3_INDEX, builder);
                    isComplete = false;
                } else {
                    instance.setArrayOfStatistic_3(
                    ((Statistic[])
                        (member)));
                }
                reader.nextElementContent();
            } else {
                // An unknown child stops the read; the exception carries the third member's name
                // next to the name found.
                throw new DeserializationException(
                    "soap.unexpectedElementName",
                    new Object[] { ns1_arrayOfStatistic_3_QNAME, elementName });
            }
        }

        // If there are fewer than three children, the loop has already stopped at END and this
        // passes. A fourth child would still be at START after three turns, so this check throws
        // for it.
        XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
        // The state is returned as soon as any one member was deferred, even if the others were
        // set directly.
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
        MonitorRPC_postStats_RequestStruct2 instance = (MonitorRPC_postStats_RequestStruct2)obj;

    }

    /**
     * Serialize this class and its superclasses.
     */
    public void doSerializeInstance(Object obj,
        XMLWriter writer,
        SOAPSerializationContext context)
        throws Exception
    {
        MonitorRPC_postStats_RequestStruct2 instance = (MonitorRPC_postStats_RequestStruct2)obj;

        // Members are written in index order, using the same element names that doDeserialize
        // matches.
        ns3_myns3_string__java_lang_String_String_Serializer.serialize(instance.getString_1(),
            ns1_String_1_QNAME, null, writer, context);
        ns2_myns2_ArrayOfstring__StringArray_SOAPSerializer1.serialize(instance.getArrayOfString_2(),
            ns1_arrayOfString_2_QNAME, null, writer, context);
        ns2_myns2_ArrayOfStatistic__StatisticArray_SOAPSerializer1.serialize(instance.getArrayOfStatistic_3(),
            ns1_arrayOfStatistic_3_QNAME, null, writer, context);
    }

//////////////////////////////////////////////////////////////////
// Cached Classes
//////////////////////////////////////////////////////////////////

    static Class stringClass;
    static Class stringArrayClass;
    static Class statisticArrayClass;

//////////////////////////////////////////////////////////////////
// Class Utilities
//////////////////////////////////////////////////////////////////

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            // Wraps the checked exception in an Error so the class caches can be filled inline in
            // initialize.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
