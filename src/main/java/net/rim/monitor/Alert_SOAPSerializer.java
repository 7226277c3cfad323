/*
 * Reads and writes an Alert as two SOAP-encoded string elements with an empty namespace, message
 * then type. initialize must run before either direction, because both use the string serializer
 * it fetches from the registry. While reading, a member that refers forward to a value not yet
 * read comes back as a deserialization state. The serializer then hands that member to an
 * Alert_SOAPBuilder and returns the state instead of the Alert, so the caller finishes the object
 * later.
 */
package net.rim.monitor;

public class Alert_SOAPSerializer extends com.sun.xml.rpc.encoding.ObjectSerializerBase
   implements com.sun.xml.rpc.encoding.Initializable {

   private static final javax.xml.namespace.QName messageQName =
      new javax.xml.namespace.QName("", "message");

   private static final javax.xml.namespace.QName stringTypeQName =
      com.sun.xml.rpc.wsdl.document.schema.SchemaConstants.QNAME_TYPE_STRING;
   /**
    * Null until initialize runs; doDeserialize and doSerializeInstance both dereference it.
    */
   private com.sun.xml.rpc.encoding.CombinedSerializer stringSerializer;
   private static final javax.xml.namespace.QName typeQName =
      new javax.xml.namespace.QName("", "type");

   // Constant indices for fields
   private static final int MESSAGE_INDEX = 0, TYPE_INDEX = 1;

   public Alert_SOAPSerializer(javax.xml.namespace.QName type,
      boolean encodeType, boolean isNullable, java.lang.String encodingStyle) {
      super(type, encodeType, isNullable, encodingStyle);
   }

   /**
    * Looks up the serializer registered for java.lang.String under the SOAP encoding namespace.
    * The String class is loaded on first use and cached in the static stringClass.
    */
   public void initialize(
      com.sun.xml.rpc.encoding.InternalTypeMappingRegistry registry)
      throws java.lang.Exception {
      // Get serializers for each field
      stringSerializer =
         (com.sun.xml.rpc.encoding.CombinedSerializer) registry.getSerializer(
            "http://schemas.xmlsoap.org/soap/encoding/",
            stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass,
            stringTypeQName);
   }

   public java.lang.Object doDeserialize(
      com.sun.xml.rpc.encoding.SOAPDeserializationState state,
      com.sun.xml.rpc.streaming.XMLReader reader,
      com.sun.xml.rpc.encoding.SOAPDeserializationContext context)
      throws java.lang.Exception {
      Alert instance = new Alert();
      Alert_SOAPBuilder builder = null;
      java.lang.Object member = null;
      // Stays true only if both members were read directly; a single forward reference flips it
      // and changes what is returned.
      boolean isComplete = true;
      javax.xml.namespace.QName elementName = null;
      // Deserialize the fields from elements
      reader.nextElementContent();
      elementName = reader.getName();
      // Elements are matched in fixed order. A message element is consumed only when it comes
      // first, and a missing one is skipped, leaving the field unset.
      if ((reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START)
         && (elementName.equals(messageQName))) {
         member =
            stringSerializer.deserialize(messageQName,
               reader, context);
         if (member instanceof com.sun.xml.rpc.encoding.SOAPDeserializationState) {
            // Member not yet complete: register a builder to fill it in later
            if (builder == null) {
               builder = new Alert_SOAPBuilder();
            }
            state =
               registerWithMemberState(instance, state, member,
                  MESSAGE_INDEX, builder);

            isComplete = false;
         } else
            instance.setMessage((java.lang.String) member);
         // Advances past the member so the next check sees the following element or the closing
         // tag.
         reader.nextElementContent();
      }
      elementName = reader.getName();
      if ((reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START)
         && (elementName.equals(typeQName))) {
         member =
            stringSerializer.deserialize(typeQName, reader,
               context);
         if (member instanceof com.sun.xml.rpc.encoding.SOAPDeserializationState) {
            // Member not yet complete: register a builder to fill it in later
            if (builder == null) {
               builder = new Alert_SOAPBuilder();
            }
            state =
               registerWithMemberState(instance, state, member, TYPE_INDEX,
                  builder);

            isComplete = false;
         } else
            instance.setType((java.lang.String) member);
         reader.nextElementContent();
      }
      // Anything left after type fails here, including the two members in reverse order, because
      // the reader must now be at the end tag.
      com.sun.xml.rpc.streaming.XMLReaderUtil.verifyReaderState(reader,
         com.sun.xml.rpc.streaming.XMLReader.END);
      // Returning the state tells the caller the Alert is still incomplete; the builder finishes
      // it when the referenced values arrive.
      return isComplete ? (java.lang.Object) instance : (java.lang.Object) state;
   }

   public void doSerializeAttributes(java.lang.Object obj,
      com.sun.xml.rpc.streaming.XMLWriter writer,
      com.sun.xml.rpc.encoding.SOAPSerializationContext context)
      throws java.lang.Exception {
      Alert instance = (Alert) obj;
   }

   public void doSerializeInstance(java.lang.Object obj,
      com.sun.xml.rpc.streaming.XMLWriter writer,
      com.sun.xml.rpc.encoding.SOAPSerializationContext context)
      throws java.lang.Exception {
      Alert instance = (Alert) obj;
      // Both members are always written, message before type, which is the order doDeserialize
      // expects.
      stringSerializer.serialize(instance.getMessage(), messageQName, null,
         writer, context);
      stringSerializer.serialize(instance.getType(), typeQName, null, writer,
         context);
   }

   static Class stringClass;
   /**
    * Turns a ClassNotFoundException into NoClassDefFoundError, so initialize's lookup raises an
    * unchecked error instead of a checked one.
    */
   static Class classForName(java.lang.String className) {
      try {
         return Class.forName(className);
      } catch (java.lang.ClassNotFoundException e) {
         throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
   }
}
