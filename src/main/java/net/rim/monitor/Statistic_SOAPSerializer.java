/*
 * Converts a Statistic to and from a SOAP-encoded struct with seven child elements: count,
 * instant, max, min, name, timestamp and total. initialize picks serializers for int, double,
 * String and long; the double serializer is reused for instant, max, min and total.
 * doSerializeInstance always writes all seven in that order. doDeserialize reads them back in the
 * same order, treats each as optional, and fills a new Statistic through its plain setters, so
 * totals are taken as sent rather than recomputed through setValue. Only name can come back
 * deferred, in which case the pending state is returned instead of the object.
 */
package net.rim.monitor;

import com.sun.xml.rpc.encoding.CombinedSerializer;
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

public class Statistic_SOAPSerializer
	extends ObjectSerializerBase
	implements Initializable
{
	/**
	 * Element names use an empty namespace; the type names beside them are the XML Schema
	 * built-ins used to look up serializers.
	 */
	private static final QName ns1_count_QNAME =
		new QName("", "count");
	private static final QName ns3_int_TYPE_QNAME =
		SchemaConstants.QNAME_TYPE_INT;
	/**
	 * Like the other three serializer fields, this is set only in initialize and stays null until
	 * initialize has run.
	 */
	private CombinedSerializer ns3_myns3__int__int_Int_Serializer;
	private static final QName ns1_instant_QNAME =
		new QName("", "instant");
	private static final QName ns3_double_TYPE_QNAME =
		SchemaConstants.QNAME_TYPE_DOUBLE;
	private CombinedSerializer ns3_myns3__double__double_Double_Serializer;
	private static final QName ns1_max_QNAME =
		new QName("", "max");
	private static final QName ns1_min_QNAME =
		new QName("", "min");
	private static final QName ns1_name_QNAME =
		new QName("", "name");
	private static final QName ns3_string_TYPE_QNAME =
		SchemaConstants.QNAME_TYPE_STRING;
	private CombinedSerializer ns3_myns3_string__java_lang_String_String_Serializer;
	private static final QName ns1_timestamp_QNAME =
		new QName("", "timestamp");
	private static final QName ns3_long_TYPE_QNAME =
		SchemaConstants.QNAME_TYPE_LONG;
	private CombinedSerializer ns3_myns3__long__long_Long_Serializer;
	private static final QName ns1_total_QNAME =
		new QName("", "total");
	/**
	 * Member positions in the same order that elements are read and written; the name index is the
	 * one handed to registerWithMemberState.
	 */
	private static final int myCOUNT_INDEX = 0;
	private static final int myINSTANT_INDEX = 1;
	private static final int myMAX_INDEX = 2;
	private static final int myMIN_INDEX = 3;
	private static final int myNAME_INDEX = 4;
	private static final int myTIMESTAMP_INDEX = 5;
	private static final int myTOTAL_INDEX = 6;

    public Statistic_SOAPSerializer(QName type, boolean encodeType,
        boolean isNullable, String encodingStyle)
    {
        super(type, encodeType, isNullable, encodingStyle);
    }

    public void initialize(InternalTypeMappingRegistry registry) throws Exception {

        // Primitive types such as Integer.TYPE are passed directly, while String is loaded by name
        // once and cached in stringClass.
        ns3_myns3__int__int_Int_Serializer = (CombinedSerializer)
            registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                java.lang.Integer.TYPE,
                ns3_int_TYPE_QNAME);

        ns3_myns3__double__double_Double_Serializer = (CombinedSerializer)
            registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                java.lang.Double.TYPE,
                ns3_double_TYPE_QNAME);

        ns3_myns3_string__java_lang_String_String_Serializer = (CombinedSerializer)
            registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                ((stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass),
                ns3_string_TYPE_QNAME);

        ns3_myns3__long__long_Long_Serializer = (CombinedSerializer)
            registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                java.lang.Long.TYPE,
                ns3_long_TYPE_QNAME);
    }

    public Object doDeserialize(SOAPDeserializationState state,
        XMLReader reader,
        SOAPDeserializationContext context) throws Exception
    {
        // Starts from the no-argument constructor, so a skipped numeric member stays 0 and a
        // skipped name stays null.
        Statistic instance = new Statistic();
        Object member;
        boolean isComplete = true;
        Statistic_SOAPBuilder builder = null;

        // nextElementContent has to be called once before looking
        // for the first child.
        reader.nextElementContent();

            // Get the name of the next element
        QName elementName = reader.getName();

        // Deserialize the member with its corresponding serializer
            if (reader.getState() == XMLReader.START && elementName.equals(ns1_count_QNAME)) {
        // A member is read only when the reader sits on a start tag with the expected name;
        // otherwise this step is skipped and the next expected name is tried on the same element.
        member =  ns3_myns3__int__int_Int_Serializer.deserialize(
            ns1_count_QNAME, reader, context);
            // The value is cast to its wrapper type and unboxed into the setter; unlike name, no
            // check for a deferred state is made here.
            instance.setCount(
            (java.lang.Integer)
                member);
            // Moving past the element exposes the next one to the following check.
            reader.nextElementContent();
        }

        // Get the name of the next element
        elementName = reader.getName();

        // Deserialize the member with its corresponding serializer
            if (reader.getState() == XMLReader.START && elementName.equals(ns1_instant_QNAME)) {
        member =  ns3_myns3__double__double_Double_Serializer.deserialize(
            ns1_instant_QNAME, reader, context);
            instance.setInstant(
            (java.lang.Double)
                member);
            reader.nextElementContent();
        }

        // Get the name of the next element
        elementName = reader.getName();

        // Deserialize the member with its corresponding serializer
            if (reader.getState() == XMLReader.START && elementName.equals(ns1_max_QNAME)) {
        member =  ns3_myns3__double__double_Double_Serializer.deserialize(
            ns1_max_QNAME, reader, context);
            instance.setMax(
            (java.lang.Double)
                member);
            reader.nextElementContent();
        }

        // Get the name of the next element
        elementName = reader.getName();

        // Deserialize the member with its corresponding serializer
            if (reader.getState() == XMLReader.START && elementName.equals(ns1_min_QNAME)) {
        member =  ns3_myns3__double__double_Double_Serializer.deserialize(
            ns1_min_QNAME, reader, context);
            instance.setMin(
            (java.lang.Double)
                member);
            reader.nextElementContent();
        }

        // Get the name of the next element
        elementName = reader.getName();

        // Deserialize the member with its corresponding serializer
            if (reader.getState() == XMLReader.START && elementName.equals(ns1_name_QNAME)) {
        // name is the only member checked for a SOAPDeserializationState. When deferred, the
        // struct is registered under myNAME_INDEX so the name can be set once it is resolved.
        member =  ns3_myns3_string__java_lang_String_String_Serializer.deserialize(
            ns1_name_QNAME, reader, context);
        if (member instanceof SOAPDeserializationState) {
            if (builder == null) {
                builder = new Statistic_SOAPBuilder();
            }
            // Register ourselves with member so that the value
            // can be set when its available.
            state = registerWithMemberState(instance, state,
                member, myNAME_INDEX, builder);
            // Marks the result as pending, so the state rather than the instance is returned
            // below.
            isComplete = false;
        } else {
            instance.setName(
            ((java.lang.String)
                member));
        }
            reader.nextElementContent();
        }

        // Get the name of the next element
        elementName = reader.getName();

        // Deserialize the member with its corresponding serializer
            if (reader.getState() == XMLReader.START && elementName.equals(ns1_timestamp_QNAME)) {
        member =  ns3_myns3__long__long_Long_Serializer.deserialize(
            ns1_timestamp_QNAME, reader, context);
            instance.setTimestamp(
            (java.lang.Long)
                member);
            reader.nextElementContent();
        }

        // Get the name of the next element
        elementName = reader.getName();

        // Deserialize the member with its corresponding serializer
            if (reader.getState() == XMLReader.START && elementName.equals(ns1_total_QNAME)) {
        member =  ns3_myns3__double__double_Double_Serializer.deserialize(
            ns1_total_QNAME, reader, context);
            // total is the last member, so after this step the reader must be at the wrapper's
            // end.
            instance.setTotal(
            (java.lang.Double)
                member);
            reader.nextElementContent();
        }

        // Elements must arrive in the fixed order, because an out-of-order one is never consumed
        // and fails here. For example, with total sent before count, the first six checks skip,
        // total is read, and the reader then stands on count rather than END.
        XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
        // Returns the finished Statistic unless name was deferred.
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
        // Writes no attributes; the cast only makes a non-Statistic fail with ClassCastException.
        Statistic instance = (Statistic)obj;

    }

    /**
     * Serialize this class and its superclasses.
     */
    public void doSerializeInstance(Object obj,
        XMLWriter writer,
        SOAPSerializationContext context)
        throws Exception
    {
        Statistic instance = (Statistic)obj;

        // Primitive values are boxed so the shared object serializers can write them, in the same
        // order doDeserialize expects.
        ns3_myns3__int__int_Int_Serializer.serialize(
         new Integer(instance.getCount()),
                ns1_count_QNAME, null, writer, context);
        ns3_myns3__double__double_Double_Serializer.serialize(
         new Double(instance.getInstant()),
                ns1_instant_QNAME, null, writer, context);
        ns3_myns3__double__double_Double_Serializer.serialize(
         new Double(instance.getMax()),
                ns1_max_QNAME, null, writer, context);
        ns3_myns3__double__double_Double_Serializer.serialize(
         new Double(instance.getMin()),
                ns1_min_QNAME, null, writer, context);
        // name is passed unchanged, so how a null name is written depends on the string
        // serializer.
        ns3_myns3_string__java_lang_String_String_Serializer.serialize(instance.getName(),
            ns1_name_QNAME, null, writer, context);
        // The timestamp is boxed as a Long to match the long serializer found in initialize.
        ns3_myns3__long__long_Long_Serializer.serialize(
         new Long(instance.getTimestamp()),
                ns1_timestamp_QNAME, null, writer, context);
        ns3_myns3__double__double_Double_Serializer.serialize(
         new Double(instance.getTotal()),
                ns1_total_QNAME, null, writer, context);
    }

//////////////////////////////////////////////////////////////////
// Cached Classes
//////////////////////////////////////////////////////////////////

    static Class stringClass;

//////////////////////////////////////////////////////////////////
// Class Utilities
//////////////////////////////////////////////////////////////////

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            // Wraps the checked exception in an Error so stringClass can be filled inline in
            // initialize.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
