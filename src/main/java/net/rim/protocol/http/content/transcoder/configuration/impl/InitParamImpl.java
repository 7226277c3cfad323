package net.rim.protocol.http.content.transcoder.configuration.impl;

import net.rim.protocol.http.content.transcoder.configuration.InitParam;

public class InitParamImpl
    implements InitParam, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    public String value;
    /**
     * Ties this class to JAXBVersion, which holds the version string.
     */
    public final static java.lang.Class version = (net.rim.protocol.http.content.transcoder.configuration.impl.JAXBVersion.class);

    public InitParamImpl() {
    }

    public InitParamImpl(final String value) {
        this.value = value;
    }

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (net.rim.protocol.http.content.transcoder.configuration.InitParam.class);
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "http://www.blackberry.net";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "init-param";
    }

    public String getValue() {
        return value;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(final net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        // Each call returns a new handler starting at 0, so it expects the opening init-param tag
        // before any text.
        return new InitParamImpl$Unmarshaller(this, context);
    }

    public void serializeBody(final net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.a("http://www.blackberry.net", "init-param");
        context.b();
        context.c();
        try {
            // An exception while writing the value is caught and passed to Util.a with this object
            // and the serializer, and context.d() still runs afterwards.
            context.b(this.value, "Value");
        } catch (java.lang.Exception e) {
            net.rim.utility.jaxbruntime.Util.a(this, e, context);
        }
        context.d();
    }

    public void serializeAttributes(final net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public void serializeURIs(final net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return (net.rim.protocol.http.content.transcoder.configuration.InitParam.class);
    }

    /**
     * Static and shared by all instances; it is set on the first createRawValidator call and
     * reused by later calls.
     */
    private static com.sun.msv.grammar.Grammar grammar = null;

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if ((grammar) == null) {
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

}
