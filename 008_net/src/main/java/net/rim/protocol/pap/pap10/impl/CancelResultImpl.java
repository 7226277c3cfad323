package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import java.util.ArrayList;
import java.util.List;

import net.rim.protocol.pap.pap10.CancelResult;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class CancelResultImpl implements CancelResult, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{
  public String desc;
  public ListImpl addresses;
  public String code;
  public final static Class version = (JAXBVersion.class);
  private static com.sun.msv.grammar.Grammar grammar;

  private static final Class interfaceClass() {
    return (CancelResult.class);
  }

  public String ____jaxb_ri____getNamespaceURI() {
    return "";
  }

  public String ____jaxb_ri____getLocalName() {
    return "cancel-result";
  }

  public ListImpl getAddresses() {
    if (addresses == null) {
      addresses = new ListImpl(new ArrayList());
    }
    return addresses;
  }

  public List getMessageIds() {
    return (this.getAddresses());
  }

  public String getStatus() {
    return code;
  }

  public void setStatus(String value) {
    this.code = value;
  }

  public String getReason() {
    return desc;
  }

  public void setReason(String value) {
    this.desc = value;
  }

  public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
    return new CancelResultImpl$Unmarshaller(this, context);
  }

  public void serializeBody(XMLSerializer context)
    throws SAXException
  {
    int idx1 = 0;
    int idx2 = (this.addresses) == null? 0 :(this.addresses.size());
    context.startElement("", "cancel-result");
    int idx_1 = idx1;
    while (idx_1 != idx2) {
      context.childAsURIs(((JAXBObject)((this.addresses).get(idx_1++))), "Address");
    }
    context.endNamespaceDecls();
    int idx3 = idx1;
    context.startAttribute("", "code");
    try {
      context.text(code, "Code");
    } catch (Exception e) {
      Util.handlePrintConversionException(this, e, context);
    }
    context.endAttribute();
    if (desc!= null) {
      context.startAttribute("", "desc");
      try {
        context.text(desc, "Desc");
      } catch (Exception e) {
        Util.handlePrintConversionException(this, e, context);
      }
      context.endAttribute();
    }
    while (idx3 != idx2) {
      context.childAsAttributes(((JAXBObject)((this.addresses).get(idx3++))), "Address");
    }
    context.endAttributes();
    while (idx1 != idx2) {
      context.childAsBody(((JAXBObject)((this.addresses).get(idx1++))), "Address");
    }
    context.endElement();
  }

  public void serializeAttributes(XMLSerializer context)
    throws SAXException
  {
    int idx1 = 0;
    int idx2 = (this.addresses) == null? 0 :(this.addresses.size());
  }

  public void serializeURIs(XMLSerializer context)
    throws SAXException
  {
    int idx1 = 0;
    int idx2 = (this.addresses) == null? 0 :(this.addresses.size());
  }

  public Class getPrimaryInterface() {
    return (CancelResult.class);
  }

  public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
    if (grammar == null) {
      grammar = SchemaDeserializer.deserialize("");
    }
    return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
  }

}
