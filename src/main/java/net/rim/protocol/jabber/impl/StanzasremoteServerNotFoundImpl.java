/*
 * Maps the XMPP stanza error element remote-server-not-found to an object holding its text content
 * in a single string. serializeBody writes the element with that string as its text, and the
 * nested Unmarshaller rebuilds it from parse callbacks. The Unmarshaller is a state machine: state
 * 0 waits for the start tag, 1 expects text, 2 expects the end tag, and 3 hands later events back
 * to the parent handler. Parsing writes straight into the field that getValue and setValue use.
 * createRawValidator builds a grammar on its first call and caches it in a static field shared by
 * every instance.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.jabber.StanzasremoteServerNotFound;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;

public class StanzasremoteServerNotFoundImpl implements StanzasremoteServerNotFound, RIElement, JAXBObject, UnmarshallableObject,
    XMLSerializable, ValidatableObject {

  /**
   * The element's only content. It is public because the Unmarshaller assigns it directly. It
   * stays null after the no-argument constructor until setValue or unmarshalling sets it.
   */
  public String remoteServer;
  public static final Class versionClass = JAXBVersion.class;
  /**
   * Null until the first createRawValidator call, then reused by all instances.
   */
  private static Grammar grammar;

  public StanzasremoteServerNotFoundImpl() {

  }

  public StanzasremoteServerNotFoundImpl(String remoteServer) {
    this.remoteServer = remoteServer;
  }

  /*
   ***********************************************************
   * INTERFACE IMPLEMENTATION METHODS FOR GETTER AND SETTER
   ***********************************************************
   */

  private final static Class PRIMARY_INTERFACE_CLASS() {
    return net.rim.protocol.jabber.StanzasremoteServerNotFound.class;
  }

  public java.lang.String getValue() {
    return remoteServer;
  }

  public void setValue(java.lang.String value) {
    remoteServer = value;
  }
  
  /* (non-Javadoc)
   * @see com.sun.xml.bind.RIElement#____jaxb_ri____getNamespaceURI()
   */
  public String ____jaxb_ri____getNamespaceURI() {
      // Namespace and local name must match the literals used in serializeBody and in the
      // Unmarshaller's tag checks, or a serialized element would not parse back.
      return ("urn:ietf:params:xml:ns:xmpp-stanzas");
  }

  /* (non-Javadoc)
   * @see com.sun.xml.bind.RIElement#____jaxb_ri____getLocalName()
   */
  public String ____jaxb_ri____getLocalName() {
      return ("remote-server-not-found");
  }
  
  public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
    return new Unmarshaller(this, context);
  }

  public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context) throws org.xml.sax.SAXException {
    final net.rim.utility.jaxbruntime.XMLSerializer serializer = context;
    // The namespace and attribute sections are closed with nothing added, since the element
    // carries neither; both must be closed before text can be written.
    context.startElement("urn:ietf:params:xml:ns:xmpp-stanzas", "remote-server-not-found");
    context.endNamespaceDecls();
    context.endAttributes();
    try {
      context.text(remoteServer, "Value");
    } catch (java.lang.Exception e) {
      // A failure converting the string is passed to the runtime's print-conversion handler rather
      // than escaping as a raw exception.
      net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, serializer);
    }
    context.endElement();
  }

  /**
   * Left empty because the element has no attributes.
   */
  public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context) throws org.xml.sax.SAXException {
  }

  /**
   * Left empty because no extra namespace URIs are needed beyond the element's own.
   */
  public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context) throws org.xml.sax.SAXException {
  }
  
  public java.lang.Class getPrimaryInterface() {
    return PRIMARY_INTERFACE_CLASS();
  }
  
  public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
    // The grammar is created only once; later calls wrap the cached one in a new declaration.
    if (grammar == null) {
      grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
    }
    return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
  }

    public static class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {
        /**
         * Target object that parsed text is written into; owner returns it.
         */
        public final net.rim.protocol.jabber.impl.StanzasremoteServerNotFoundImpl impl;

        public Unmarshaller(net.rim.protocol.jabber.impl.StanzasremoteServerNotFoundImpl _impl, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "----");
            this.impl = _impl;
        }

        public Unmarshaller(net.rim.protocol.jabber.impl.StanzasremoteServerNotFoundImpl _impl, net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(_impl,context);
            // Lets a parent start this handler in the middle of the element rather than at state
            // 0.
            state = startState;
        }

        public java.lang.Object owner() {
            return impl;
        }

        @Override
        public void enterElement(java.lang.String uri, java.lang.String local, java.lang.String qname, org.xml.sax.Attributes atts)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case 0:
                    if (("remote-server-not-found" == local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == uri)) {
                        // Attributes pushed here are popped when the end tag is matched in state
                        // 2, keeping the context's attribute stack balanced.
                        context.pushAttributes(atts, true);
                        state = 1;
                        return ;
                    }
                    break;
                case 3:
                    // State 3 means this element is finished, so the event belongs to the
                    // enclosing handler.
                    revertToParentFromEnterElement(uri, local, qname, atts);
                    return ;
            }
            super.enterElement(uri, local, qname, atts);
        }

        @Override
        public void leaveElement(java.lang.String uri, java.lang.String local, java.lang.String qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case 2:
                    // The end tag is accepted only in state 2, that is, after text has been
                    // stored; in any other state it goes to the superclass.
                    if (("remote-server-not-found" == local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case 3:
                    revertToParentFromLeaveElement(uri, local, qname);
                    return ;
            }
            super.leaveElement(uri, local, qname);
        }

        @Override
        public void enterAttribute(java.lang.String uri, java.lang.String local, java.lang.String qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case 3:
                    revertToParentFromEnterAttribute(uri, local, qname);
                    return ;
                default:
                    super.enterAttribute(uri, local, qname);
                    break;
            }
        }

        @Override
        public void leaveAttribute(java.lang.String uri, java.lang.String local, java.lang.String qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case 3:
                    revertToParentFromLeaveAttribute(uri, local, qname);
                    return ;
                default:
                    super.leaveAttribute(uri, local, qname);
                    break;
            }
        }

        @Override
        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                // Trace for an element whose text is example.net: enterElement moves 0 to 1, this
                // call stores example.net and moves 1 to 2, and leaveElement moves 2 to 3. Text
                // arriving in state 0 or 2 matches no case and is dropped here.
                switch (state) {
                    case 3:
                        revertToParentFromText(value);
                        return ;
                    case 1:
                        storeRemoteServer(value);
                        state = 2;
                        return ;
                }
            } catch (java.lang.RuntimeException e) {
                // Runtime failures from storing or from handing text back to the parent are routed
                // to the superclass handler.
                handleUnexpectedTextException(value, e);
            }
        }

        private void storeRemoteServer(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                // Conversion failures here go to handleParseConversionException.
                impl.remoteServer = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
