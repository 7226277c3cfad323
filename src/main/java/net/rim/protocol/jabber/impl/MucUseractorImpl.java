package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.MucUseractor;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
public class MucUseractorImpl
    extends MucUseractorTypeImpl
    implements MucUseractor, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    public static final Class jaxbImplVersion = JAXBVersion.class;
    private static Grammar __rngschema;

    private static final Class getMucUseractorClass() {
        return MucUseractor.class;
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "http://jabber.org/protocol/muc#user";
    }

    public String ____jaxb_ri____getLocalName() {
        return "actor";
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException {
        context.startElement("http://jabber.org/protocol/muc#user", "actor");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException {
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException {
    }

    public Class getPrimaryInterface() {
        return MucUseractor.class;
    }

    public DocumentDeclaration createRawValidator() {
        if (__rngschema == null) {
            __rngschema = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(__rngschema);
    }

    /**
     * States: 0 waits for the opening actor tag, 1 is inside the tag with its attributes pushed, 2
     * waits for the closing tag, and 3 means the element is finished. The states always advance
     * forward, 0 to 1 to 2 to 3.
     */
    public static class Unmarshaller
      extends AbstractUnmarshallingEventHandlerImpl
    {
      /**
       * Builds a handler that resumes at a given state instead of starting at state 0.
       */
      protected Unmarshaller(MucUseractorImpl impl, UnmarshallingContext context, int state)
      {
        this(impl, context);
        this.state = state;
      }

      public Unmarshaller(MucUseractorImpl impl, UnmarshallingContext context)
      {
        super(context, "----");
        this.mucUseractor = impl;
      }

      public void enterElement(String uri, String localName, String qname, Attributes attributes)
        throws SAXException
      {
        switch (this.state)
        {
        case 0: 
          // The == checks compare references, so they match only when the context passes the same
          // string instances as these interned literals.
          if (("actor" == localName) && ("http://jabber.org/protocol/muc#user" == uri))
          {
            this.context.pushAttributes(attributes, true);
            this.state = 1;
            return;
          }
          break;
        case 1: 
          // Inside the element, any element event is held back until the pushed jid attribute is
          // consumed. The same event is then re-sent to whichever handler the context reports as
          // current.
          int i = this.context.getAttribute("", "jid");
          if (i >= 0)
          {
            this.context.consumeAttribute(i);
            this.context.getCurrentHandler().enterElement(uri, localName, qname, attributes);
            return;
          }
          break;
        case 3: 
          // Once the closing tag has been handled, this handler hands the event to its parent and
          // does not process it itself.
          revertToParentFromEnterElement(uri, localName, qname, attributes); return;
        }
        super.enterElement(uri, localName, qname, attributes);
      }

      public void leaveElement(String uri, String localName, String qname)
        throws SAXException
      {
        switch (this.state)
        {
        case 0: 
        default: 
          break;
        case 1: 
          int i = this.context.getAttribute("", "jid");
          if (i >= 0)
          {
            this.context.consumeAttribute(i);
            this.context.getCurrentHandler().leaveElement(uri, localName, qname);
            return;
          }
          break;
        case 2: 
          // The closing actor tag pops the attributes pushed in state 0, which keeps the context's
          // attribute stack balanced. It then marks the element as finished.
          if (("actor" == localName) && ("http://jabber.org/protocol/muc#user" == uri))
          {
            this.context.popAttributes();
            this.state = 3;
            return;
          }
          break;
        case 3: 
          revertToParentFromLeaveElement(uri, localName, qname); return;
        }
        super.leaveElement(uri, localName, qname);
      }

      public void enterAttribute(String uri, String localName, String qname)
        throws SAXException
      {
        switch (this.state)
        {
        case 1: 
          // The 2 passed to the spawn is the only way to reach state 2 in this code. So the
          // closing tag is accepted only after the jid attribute has gone through the type's
          // unmarshaller.
          if (("jid" == localName) && ("" == uri))
          {
            // the jid attribute is read by the type's own unmarshaller
            spawnHandlerFromEnterAttribute(((MucUseractorTypeImpl) mucUseractor).new Unmarshaller(context), 2, uri, localName, qname);
            return;
          }
          break;
        case 3: 
          revertToParentFromEnterAttribute(uri, localName, qname); return;
        }
        super.enterAttribute(uri, localName, qname);
      }

      public void leaveAttribute(String uri, String localName, String qname)
        throws SAXException
      {
        switch (this.state)
        {
        case 1: 
          int i = this.context.getAttribute("", "jid");
          if (i >= 0)
          {
            this.context.consumeAttribute(i);
            this.context.getCurrentHandler().leaveAttribute(uri, localName, qname);
            return;
          }
          break;
        case 3: 
          revertToParentFromLeaveAttribute(uri, localName, qname); return;
        }
        super.leaveAttribute(uri, localName, qname);
      }

      public void handleText(String text)
        throws SAXException
      {
        try
        {
          // This switch has no call to super and no default, so text in state 0 or 2, or in state
          // 1 with no jid attribute left, is dropped without error.
          switch (this.state)
          {
          case 1: 
            int i = this.context.getAttribute("", "jid");
            if (i >= 0)
            {
              this.context.consumeAttribute(i);
              this.context.getCurrentHandler().text(text);
              return;
            }
            break;
          case 3: 
            revertToParentFromText(text); break;
          }
        }
        catch (RuntimeException e)
        {
          // A RuntimeException raised while text is dispatched is passed to the base handler
          // rather than escaping.
          handleUnexpectedTextException(text, e);
        }
      }

      public Object owner()
      {
        return this.mucUseractor;
      }

      /**
       * Holds the object being filled. owner() returns it, which ties this handler to one
       * MucUseractorImpl instance.
       */
      private final MucUseractorImpl mucUseractor;
    }

}
