/*
 * Reads and writes the postStats response wrapper, which has no members, so its element is always
 * empty. Deserializing creates a fresh wrapper and only checks that the element closes at once.
 * Serializing writes no attributes and no content.
 */
package net.rim.monitor;

import com.sun.xml.rpc.encoding.ObjectSerializerBase;
import com.sun.xml.rpc.encoding.SOAPDeserializationContext;
import com.sun.xml.rpc.encoding.SOAPDeserializationState;
import com.sun.xml.rpc.encoding.SOAPSerializationContext;
import com.sun.xml.rpc.streaming.XMLReader;
import com.sun.xml.rpc.streaming.XMLReaderUtil;
import com.sun.xml.rpc.streaming.XMLWriter;

import javax.xml.namespace.QName;

/**
 * Serializes the postStats response wrapper, which has no members: an empty element.
 */
public class MonitorRPC_postStats_ResponseStruct2_SOAPSerializer extends ObjectSerializerBase
{
    public MonitorRPC_postStats_ResponseStruct2_SOAPSerializer(QName type, boolean encodeType, boolean isNullable, String encodingStyle)
    {
        super(type, encodeType, isNullable, encodingStyle);
    }

    public Object doDeserialize(SOAPDeserializationState state, XMLReader reader,
        SOAPDeserializationContext context) throws Exception
    {
        MonitorRPC_postStats_ResponseStruct2 instance = new MonitorRPC_postStats_ResponseStruct2();
        // Moves past the start tag. For an empty wrapper the next event must be the end tag, and
        // verifyReaderState throws if any child content follows.
        reader.nextElementContent();
        XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
        return instance;
    }

    public void doSerializeAttributes(Object obj, XMLWriter writer, SOAPSerializationContext context)
        throws Exception
    {
    }

    /**
     * Writes nothing because the wrapper has no members to serialize.
     */
    public void doSerializeInstance(Object obj, XMLWriter writer, SOAPSerializationContext context)
        throws Exception
    {
    }
}
