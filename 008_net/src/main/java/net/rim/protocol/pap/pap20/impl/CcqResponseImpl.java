package net.rim.protocol.pap.pap20.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.pap.pap20.Address;
import net.rim.protocol.pap.pap20.CcqResponse;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;

public class CcqResponseImpl implements CcqResponse, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    public Address address;
    public java.lang.String code;
    public java.lang.String desc;
    public java.lang.String queryId;

///////////////////////////////////////////////////////////////////////
//
// Factory methods
//
///////////////////////////////////////////////////////////////////////

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if((grammar == null)) {
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new net.rim.protocol.pap.pap20.impl.CcqResponseImpl$Unmarshaller(this,context);
    }


///////////////////////////////////////////////////////////////////////
//
// Constant values
//
///////////////////////////////////////////////////////////////////////

    public static final Class versionClass = net.rim.protocol.pap.pap20.impl.JAXBVersion.class;

    private static final java.lang.Class getResponseInterface() {
        return CcqResponse.class;
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "ccq-response";
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address value) {
        address = value;
    }

    public java.lang.String getMessage() {
        return code;
    }

    public void setMessage(java.lang.String value) {
        code = value;
    }

    public java.lang.String getReason() {
        return desc;
    }

    public void setReason(java.lang.String value) {
        desc = value;
    }

    public java.lang.String getDetail() {
        return queryId;
    }

    public void setDetail(java.lang.String value) {
        queryId = value;
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {
        context.a("", "ccq-response");
        context.c(((com.sun.xml.bind.JAXBObject) address), "Address");
        context.b();
        context.c("", "code");
        // serialize property code
        try {
            context.b(code, "Code");
        } catch (java.lang.Exception e) {
            net.rim.utility.jaxbruntime.Util.a(this, e, context);
        }
        context.e();
        if((queryId != null)) {
            context.c("", "query-id");
            // serialize property queryId
            try {
                context.b(queryId, "QueryId");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.a(this, e, context);
            }
            context.e();
        }
        if((desc != null)) {
            context.c("", "desc");
            // serialize property desc
            try {
                context.b(desc, "Desc");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.a(this, e, context);
            }
            context.e();
        }
        context.b(((com.sun.xml.bind.JAXBObject) address), "Address");
        context.c();
        context.a(((com.sun.xml.bind.JAXBObject) address), "Address");
        context.d();
    }

    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {
    }

    public Class getPrimaryInterface() {
        return CcqResponse.class;
    }

    private static com.sun.msv.grammar.Grammar grammar;
}
