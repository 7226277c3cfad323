package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.pap.pap10.Pap;

public class PapImpl
    implements Pap, RIElement, JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable,
    net.rim.utility.jaxbruntime.ValidatableObject
{

    public String productName;
    public Object content;

    public final static java.lang.Class version = net.rim.protocol.pap.pap10.impl.JAXBVersion.class;

    private static com.sun.msv.grammar.Grammar schemaFragment;

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return net.rim.protocol.pap.pap10.Pap.class;
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "";
    }

    public java.lang.String getVersion() {
        return productName;
    }

    public void setVersion(java.lang.String value) {
        productName = value;
    }

    public java.lang.Object getContent() {
        return content;
    }

    public void setContent(java.lang.Object value) {
        content = value;
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new PapImpl$Unmarshaller(this, context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer target)
        throws org.xml.sax.SAXException
    {
        final net.rim.utility.jaxbruntime.XMLSerializer _target = target;
        target.startElement("", "");
        _target.childAsURIs(((JAXBObject)(content)), "Content");
        _target.endNamespaceDecls();
        if (productName!= null) {
            target.startAttribute("", "product-name");
            try {
                _target.text(productName, "ProductName");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, _target);
            }
            target.endAttribute();
        }
        _target.childAsAttributes(((JAXBObject)(content)), "Content");
        _target.endAttributes();
        _target.childAsBody(((JAXBObject)(content)), "Content");
        target.endElement();
    }

    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer target)
        throws org.xml.sax.SAXException
    {
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer target)
        throws org.xml.sax.SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return (net.rim.protocol.pap.pap10.Pap.class);
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

}
