/*
 * Holds one PAP cancel-result: a code attribute that is always written, an optional desc
 * attribute, and a lazily created list of address children. serializeBody makes three passes over
 * the addresses: namespace URIs, then code, desc and child attributes, then child bodies. The
 * nested Unmarshaller is a state machine over SAX-style events. It claims the start tag, takes
 * code (states 1 to 3) and then desc (states 4 to 6) from the pushed attributes or from attribute
 * events, and collects addresses in states 7 and 8. State 9 passes events to the parent. Unlike
 * the sibling classes, it retries an event after a state change by calling the same handler method
 * recursively.
 */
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

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
public class CancelResultImpl implements CancelResult, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{
  /**
   * Optional; when null, serializeBody omits the desc attribute.
   */
  public String desc;
  /**
   * Null until getAddresses first runs; serialization reads null as no addresses.
   */
  public ListImpl addresses;
  /**
   * Always serialized as an attribute, even when null.
   */
  public String code;
  public final static Class version = (JAXBVersion.class);
  /**
   * Built on the first createRawValidator call and shared by all instances.
   */
  private static com.sun.msv.grammar.Grammar grammar;

  private static final Class interfaceClass() {
    return (CancelResult.class);
  }

  /**
   * Unqualified element; the unmarshaller checks for the same empty URI.
   */
  public String ____jaxb_ri____getNamespaceURI() {
    return "";
  }

  /**
   * The same name is written by serializeBody and expected in unmarshaller state 0.
   */
  public String ____jaxb_ri____getLocalName() {
    return "cancel-result";
  }

  /**
   * Creates the ListImpl over an ArrayList on first access, so getAddress, serialization and the
   * unmarshaller share one list from then on.
   */
  public ListImpl getAddresses() {
    if (addresses == null) {
      addresses = new ListImpl(new ArrayList());
    }
    return addresses;
  }

  public List getAddress() {
    return (this.getAddresses());
  }

  public String getCode() {
    return code;
  }

  public void setCode(String value) {
    this.code = value;
  }

  public String getDesc() {
    return desc;
  }

  public void setDesc(String value) {
    this.desc = value;
  }

  /**
   * Returns a new handler per call that writes into this instance.
   */
  public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
    return new Unmarshaller(this, context);
  }

  /**
   * idx2 is the address count (0 when the list was never created). idx_1, idx3 and idx1 are
   * separate counters, one per pass, so each pass walks all addresses. With two addresses the
   * output order is URIs(a0), URIs(a1), code, desc if set, attrs(a0), attrs(a1), bodies(a0),
   * bodies(a1), end tag.
   */
  public void serializeBody(XMLSerializer context)
    throws SAXException
  {
    int idx1 = 0;
    int idx2 = (this.addresses) == null? 0 :(this.addresses.size());
    context.startElement("", "cancel-result");
    int idx_1 = idx1;
    while (idx_1 != idx2) {
      // Child namespace URIs are gathered before endNamespaceDecls closes the declaration phase.
      context.childAsURIs(((JAXBObject)((this.addresses).get(idx_1++))), "Address");
    }
    context.endNamespaceDecls();
    int idx3 = idx1;
    // code is written unconditionally; errors from text go to Util.handlePrintConversionException
    // with this object.
    context.startAttribute("", "code");
    try {
      context.text(code, "Code");
    } catch (Exception e) {
      Util.handlePrintConversionException(this, e, context);
    }
    context.endAttribute();
    // desc is skipped entirely when null, so no empty attribute appears.
    if (desc!= null) {
      context.startAttribute("", "desc");
      try {
        context.text(desc, "Desc");
      } catch (Exception e) {
        Util.handlePrintConversionException(this, e, context);
      }
      context.endAttribute();
    }
    // Child attributes share this start tag and must precede endAttributes.
    while (idx3 != idx2) {
      context.childAsAttributes(((JAXBObject)((this.addresses).get(idx3++))), "Address");
    }
    context.endAttributes();
    // Bodies come only after endAttributes has closed the start tag.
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

  /**
   * Deserializes the grammar on first call only; every call wraps it in a new
   * REDocumentDeclaration.
   */
  public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
    if (grammar == null) {
      grammar = SchemaDeserializer.deserialize("");
    }
    return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
  }

    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {
        /**
         * Object the handler fills.
         */
        public final CancelResultImpl impl;

        public Unmarshaller(CancelResultImpl impl, UnmarshallingContext context) {
            super(context, "----------");
            this.impl = impl;
        }

        /**
         * Resumes at a given state instead of the default, for use mid-element.
         */
        public Unmarshaller(CancelResultImpl impl, UnmarshallingContext context, int restoreFrom) {
            this(impl, context);
            this.state = restoreFrom;
        }

        public Object owner() {
            return (impl);
        }

        /**
         * A state that only advances sets the new state and calls enterElement again with the same
         * event. Events no case accepts reach super.enterElement. Trace for a start tag with only
         * a code attribute, holding one address: the start tag moves 0 to 1. The address tag in
         * state 1 eats code, moves to 4 and recurses. State 4 finds no desc, moves to 7 and
         * recurses. State 7 appends a child that resumes this handler in 8.
         */
        @Override
        public void enterElement(final String ___uri, final String ___local, final String ___qname, final Attributes __atts)
            throws SAXException
        {
            switch (this.state) {
                case  0:
                    // == compares references, so the names passed in must be the same instances as
                    // these literals, for example interned strings.
                    if ((("cancel-result" == ___local)&&("" == ___uri))) {
                        // Saves the tag's attributes so states 1 and 4 can fetch code and desc.
                        context.pushAttributes(__atts, false);
                        this.state = 1;
                        return ;
                    } else {
                        break;
                    }
                case  1:
                    {
                        // code is required on this path: if it is missing from the pushed
                        // attributes, the event falls to super.
                        int idx = context.getAttribute("", "code");
                        if (idx >= 0) {
                            this.parseCode(context.eatAttribute(idx));
                            this.state = 4;
                            this.enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        break;
                    }
                case  4:
                    {
                        // desc is optional: present or not, the handler moves to 7 and re-handles
                        // the event.
                        int idx = context.getAttribute("", "desc");
                        if (idx >= 0) {
                            this.parseDesc(context.eatAttribute(idx));
                            this.state = 7;
                            this.enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        this.state = 7;
                        this.enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                case  7:
                    if ((("address" == ___local)&&("" == ___uri))) {
                        // The child handler resumes this one in state 8, where only more address
                        // elements are accepted.
                        impl.getAddresses().add(((AddressImpl)this.spawnChildFromEnterElement((AddressImpl.class), 8, ___uri, ___local, ___qname, __atts)));
                        return ;
                    } else {
                        // A non-address element means no addresses; it is retried in state 8.
                        this.state = 8;
                    }
                    this.enterElement(___uri, ___local, ___qname, __atts);
                    return ;
                case  8:
                    if ((("address" == ___local)&&("" == ___uri))) {
                        impl.getAddresses().add(((AddressImpl)this.spawnChildFromEnterElement((AddressImpl.class), 8, ___uri, ___local, ___qname, __atts)));
                        return ;
                    } else {
                        break;
                    }
                case  9:
                    // After the end tag, events belong to the parent handler.
                    this.revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Applies WhiteSpaceProcessor.replace, turning tabs, line feeds and carriage returns into
         * spaces, before storing code. Conversion failures go to handleParseConversionException.
         */
        private void parseCode(String value)
            throws SAXException
        {
            try {
                impl.code = WhiteSpaceProcessor.replace(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Same whitespace replacement and error handling as parseCode, but for desc.
         */
        private void parseDesc(String value)
            throws SAXException
        {
            try {
                impl.desc = WhiteSpaceProcessor.replace(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * The recursion mirrors enterElement: an end tag seen before any child still has to
         * consume code and desc. It then passes 7 to 8 and pops attributes only for the matching
         * cancel-result end tag.
         */
        @Override
        public void leaveElement(final String ___uri, final String ___local, final String ___qname)
            throws SAXException
        {
            switch (this.state) {
                case  1:
                    {
                        int idx = context.getAttribute("", "code");
                        if (idx >= 0) {
                            this.parseCode(context.eatAttribute(idx));
                            this.state = 4;
                            this.leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    }
                case  4:
                    {
                        int idx = context.getAttribute("", "desc");
                        if (idx >= 0) {
                            this.parseDesc(context.eatAttribute(idx));
                            this.state = 7;
                            this.leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        this.state = 7;
                        this.leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                case  7:
                    // Moving from 7 to 8 lets an element with no addresses end normally.
                    this.state = 8;
                    this.leaveElement(___uri, ___local, ___qname);
                    return ;
                case  8:
                    if ((("cancel-result" == ___local)&&("" == ___uri))) {
                        // Balances the pushAttributes from state 0.
                        context.popAttributes();
                        this.state = 9;
                        return ;
                    } else {
                        break;
                    }
                case  9:
                    this.revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        @Override
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            // Attribute-event path: code's value arrives in state 2 and its end in state 3; desc's
            // value arrives in state 5 and its end in state 6.
            switch (this.state) {
                case  1:
                    if ((("code" == ___local)&&("" == ___uri))) {
                        this.state = 2;
                        return ;
                    } else {
                        break;
                    }
                case  4:
                    if ((("desc" == ___local)&&("" == ___uri))) {
                        this.state = 5;
                        return ;
                    }
                    // Any attribute other than desc skips the optional desc, and the event is
                    // retried in state 7.
                    this.state = 7;
                    this.enterAttribute(___uri, ___local, ___qname);
                    return ;
                case  7:
                    this.state = 8;
                    this.enterAttribute(___uri, ___local, ___qname);
                    return ;
                case  9:
                    this.revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        @Override
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            // States 1 and 4 again try the pushed attributes first, so code and desc are consumed
            // whichever path delivers them.
            switch (this.state) {
                case  1:
                    {
                        int idx = context.getAttribute("", "code");
                        if (idx >= 0) {
                            this.parseCode(context.eatAttribute(idx));
                            this.state = 4;
                            this.leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    }
                case  3:
                    // Closing code leads to state 4, where desc is looked for next.
                    if ((("code" == ___local)&&("" == ___uri))) {
                        this.state = 4;
                        return ;
                    }
                    break;
                case  4:
                    {
                        int idx = context.getAttribute("", "desc");
                        if (idx >= 0) {
                            this.parseDesc(context.eatAttribute(idx));
                            this.state = 7;
                            this.leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        this.state = 7;
                        this.leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                case  6:
                    // Closing desc leads to state 7, the address section.
                    if ((("desc" == ___local)&&("" == ___uri))) {
                        this.state = 7;
                        return ;
                    }
                    break;
                case  7:
                    this.state = 8;
                    this.leaveAttribute(___uri, ___local, ___qname);
                    return ;
                case  9:
                    this.revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * States 2 and 5 take the text as the code or desc value. States 1 and 4 first consume the
         * pushed attributes and recurse. Text in an unlisted state, or in state 1 without code, is
         * dropped without reaching super. A RuntimeException goes to
         * handleUnexpectedTextException.
         */
        @Override
        public void handleText(final String value)
            throws SAXException
        {
            try {
                switch (this.state) {
                    case  1:
                        {
                            int idx = context.getAttribute("", "code");
                            if (idx >= 0) {
                                this.parseCode(context.eatAttribute(idx));
                                this.state = 4;
                                this.handleText(value);
                                return ;
                            }
                            break;
                        }
                    case  2:
                        this.parseCode(value);
                        this.state = 3;
                        return ;
                    case  4:
                        {
                            int idx = context.getAttribute("", "desc");
                            if (idx >= 0) {
                                this.parseDesc(context.eatAttribute(idx));
                                this.state = 7;
                                this.handleText(value);
                                return ;
                            }
                            // Without desc, the text is re-handled in state 7 and then 8, where it
                            // is ignored.
                            this.state = 7;
                            this.handleText(value);
                            return ;
                        }
                    case  5:
                        this.parseDesc(value);
                        this.state = 6;
                        return ;
                    case  7:
                        this.state = 8;
                        this.handleText(value);
                        return ;
                    case  9:
                        this.revertToParentFromText(value);
                        return ;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
