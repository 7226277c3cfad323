/*
 * Maps a PAP `<pap>` element to a Java object. The element has an optional `product-name`
 * attribute and exactly one child message or response object, which is kept in `content`.
 * `serializeBody` writes the element through an `XMLSerializer` and asks the child for its
 * namespace URIs, attributes and body in three separate passes. The nested `Unmarshaller` is a
 * SAX-driven state machine that fills the fields of the `PapImpl` that created it.
 * `createRawValidator` builds validators over one grammar, which is loaded lazily and shared by
 * every instance.
 */
package net.rim.protocol.pap.pap20.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.pap.pap20.Pap;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import com.sun.xml.bind.WhiteSpaceProcessor;

public class PapImpl implements Pap, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

   private static final Class papInterface() {
      return Pap.class;
   }

   /**
    * This empty namespace and the local name "pap" are the same pair that `serializeBody` writes
    * and that the unmarshaller matches on the start and end tags.
    */
   @Override
   public String ____jaxb_ri____getNamespaceURI() {
      return "";
   }

   @Override
   public String ____jaxb_ri____getLocalName() {
      return "pap";
   }
   /**
    * A null value means the attribute is absent, and `serializeBody` then writes no `product-name`
    * attribute. Unmarshalled values arrive here after whitespace replacement.
    */
   public java.lang.String productName;
   /**
    * Holds at most one child. The unmarshaller stores one of the eleven message or response Impl
    * types here, and `serializeBody` casts it to `JAXBObject` for each of its three passes.
    */
   public java.lang.Object content;
   /**
    * Static, so it is shared by all instances. It is filled on the first `createRawValidator` call
    * and reused after that.
    */
   private static Grammar schemaGrammar;
   public final static java.lang.Class jaxbVersionClass = JAXBVersion.class;

   @Override
   public String getProductName() {
      return productName;
   }

   @Override
   public void setProductName(String value) {
      productName = (value);
   }

   @Override
   public Object getContent() {
      return content;
   }

   @Override
   public void setContent(Object value) {
      content = (value);
   }

   /**
    * Returns a live zero-or-one element view over `content`, not a snapshot, because each call
    * reads the field again. If `content` is null, `size()` is 0 and `get(0)` throws
    * `IndexOutOfBoundsException("0")`. Once content is set, `size()` is 1 and only index 0 is
    * valid. `set` and `remove` are inherited from `AbstractList` and throw
    * `UnsupportedOperationException`.
    */
   public java.util.List getPushMessageOrPushResponseOrCancelMessageOrCancelResponseOrResultnotificationMessageOrResultnotificationResponseOrStatusqueryMessageOrStatusqueryResponseOrCcqMessageOrCcqResponseOrBadmessageResponse() {
      return new java.util.AbstractList() {
         public Object get(int index) {
            if (index != 0 || content == null) {
               throw new IndexOutOfBoundsException(String.valueOf(index));
            }
            return content;
         }

         public int size() {
            return content == null ? 0 : 1;
         }

         // Any index is accepted and the element overwrites `content`, so a second add still
         // leaves `size()` at 1. `AbstractList.add(Object)` routes here as `add(size(), e)`.
         public void add(int index, Object element) {
            content = element;
         }
      };
   }

   @Override
   public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
      return new Unmarshaller(this, context);
   }

   @Override
   public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
      throws org.xml.sax.SAXException {
      // The call order matters. Namespace URIs must be declared before `endNamespaceDecls`, and
      // all attributes, ours and the child's, must come before `endAttributes`. Only then may body
      // content follow.
      context.startElement("","pap");
      context.childAsURIs(((JAXBObject) content), "Content");
      context.endNamespaceDecls();
      if (productName != null) {
         context.startAttribute("","product-name");
         // A print conversion failure for the attribute value goes to
         // `Util.handlePrintConversionException` rather than being rethrown directly.
         try {
            context.text(productName, "ProductName");
         } catch (java.lang.Exception e) {
            Util.handlePrintConversionException(this, e, context);
         }
         context.endAttribute();
      }
      context.childAsAttributes(((JAXBObject) content), "Content");
      context.endAttributes();
      context.childAsBody(((JAXBObject) content), "Content");
      context.endElement();
   }

   /**
    * Emits nothing, because this element's own attribute is written inside `serializeBody` after
    * `startElement`.
    */
   @Override
   public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
      throws org.xml.sax.SAXException {
   }

   /**
    * Emits nothing; the namespace URIs come from the child in `serializeBody`'s `childAsURIs`
    * pass.
    */
   @Override
   public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
      throws org.xml.sax.SAXException {
   }

   @Override
   public java.lang.Class getPrimaryInterface() {
      return net.rim.protocol.pap.pap20.Pap.class;
   }

   /**
    * A new `REDocumentDeclaration` is made on each call, while the deserialized grammar is built
    * once and kept in the static field.
    */
   @Override
   public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
      if (schemaGrammar == null) {
         schemaGrammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
      }
      return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaGrammar);
   }

    // States: 0 before root, 1 reading product-name attribute, 2-3 inside that attribute,
    // 4 expecting the content element, 5 after content, 6 done.

    // State machine unmarshalling a <pap> element; states that consume an attribute
    // move on and re-dispatch the same event.
    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {
        /**
         * The object this handler fills in; `owner()` returns it.
         */
        private final PapImpl impl;

        /**
         * Used by `createUnmarshaller`. The protected overload below lets a caller resume at a
         * chosen state.
         */
        public Unmarshaller(PapImpl impl, UnmarshallingContext context) {
            super(context, "-------");
            this.impl = impl;
        }

        /**
         * The state is assigned after the base constructor has run, so it replaces whatever the
         * superclass set.
         */
        protected Unmarshaller(PapImpl impl, UnmarshallingContext context, int state) {
            this(impl, context);
            this.state = state;
        }

        public Object owner() {
            return impl;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            // A `continue` re-runs the switch with the new state for the same event. A `break`
            // falls through to the superclass handler, which receives events that no state
            // accepts.
            while (true) {
                switch (state) {
                    case 1:
                        // The attribute is optional. If it is found, its value is consumed and
                        // stored; either way the machine moves to state 4 and re-dispatches this
                        // start tag as the content child.
                        int i = context.getAttribute("", "product-name");
                        if (i >= 0) {
                            setProductName(context.eatAttribute(i));
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    case 0:
                        // Names are compared by reference, so a match needs the same String
                        // instance as the literal, as with interned names.
                        if (("pap" == ___local)&&("" == ___uri)) {
                            // Makes the start tag's attributes available to the `getAttribute`
                            // lookups in state 1. The push is paired with `popAttributes` in
                            // `leaveElement`.
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return ;
                        }
                        break;
                    case 6:
                        // After `</pap>` has been seen, further events belong to the parent
                        // handler and are handed back to it.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    // State 4: exactly one message child is accepted. Each branch stores the spawned
                    // child in impl.content and sets this handler to state 5. An unknown name breaks
                    // to the superclass.
                    case 4:
                        if (("push-message" == ___local)&&("" == ___uri)) {
                            impl.content = ((PushMessageImpl) spawnChildFromEnterElement((net.rim.protocol.pap.pap20.impl.PushMessageImpl.class), 5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("push-response" == ___local)&&("" == ___uri)) {
                            impl.content = ((PushResponseImpl) spawnChildFromEnterElement((net.rim.protocol.pap.pap20.impl.PushResponseImpl.class), 5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("cancel-message" == ___local)&&("" == ___uri)) {
                            impl.content = ((CancelMessageImpl) spawnChildFromEnterElement((net.rim.protocol.pap.pap20.impl.CancelMessageImpl.class), 5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("cancel-response" == ___local)&&("" == ___uri)) {
                            impl.content = ((CancelResponseImpl) spawnChildFromEnterElement((net.rim.protocol.pap.pap20.impl.CancelResponseImpl.class), 5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("resultnotification-message" == ___local)&&("" == ___uri)) {
                            impl.content = ((ResultnotificationMessageImpl) spawnChildFromEnterElement((net.rim.protocol.pap.pap20.impl.ResultnotificationMessageImpl.class), 5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("resultnotification-response" == ___local)&&("" == ___uri)) {
                            impl.content = ((ResultnotificationResponseImpl) spawnChildFromEnterElement((net.rim.protocol.pap.pap20.impl.ResultnotificationResponseImpl.class), 5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("statusquery-message" == ___local)&&("" == ___uri)) {
                            impl.content = ((StatusqueryMessageImpl) spawnChildFromEnterElement((net.rim.protocol.pap.pap20.impl.StatusqueryMessageImpl.class), 5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("statusquery-response" == ___local)&&("" == ___uri)) {
                            impl.content = ((StatusqueryResponseImpl) spawnChildFromEnterElement((net.rim.protocol.pap.pap20.impl.StatusqueryResponseImpl.class), 5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("ccq-message" == ___local)&&("" == ___uri)) {
                            impl.content = ((CcqMessageImpl) spawnChildFromEnterElement((net.rim.protocol.pap.pap20.impl.CcqMessageImpl.class), 5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("ccq-response" == ___local)&&("" == ___uri)) {
                            impl.content = ((CcqResponseImpl) spawnChildFromEnterElement((net.rim.protocol.pap.pap20.impl.CcqResponseImpl.class), 5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("badmessage-response" == ___local)&&("" == ___uri)) {
                            impl.content = ((BadmessageResponseImpl) spawnChildFromEnterElement((net.rim.protocol.pap.pap20.impl.BadmessageResponseImpl.class), 5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        break;
                }
                // Reached by `break` from states 0 and 4, and by any state with no case here (2, 3
                // and 5).
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        private void setProductName(String value) throws SAXException {
            try {
                // `WhiteSpaceProcessor.replace` turns tab, CR and LF into spaces, so "a\tb" is
                // stored as "a b". Conversion failures are reported through
                // `handleParseConversionException`.
                impl.productName = WhiteSpaceProcessor.replace(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    // Reached when the end tag arrives before any child. For example, `<pap
                    // product-name="x"/>` stores "x" and moves to state 4. State 4 has no case
                    // here, so the end tag then goes to `super.leaveElement`.
                    case 1:
                        int i = context.getAttribute("", "product-name");
                        if (i >= 0) {
                            setProductName(context.eatAttribute(i));
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    case 5:
                        if (("pap" == ___local)&&("" == ___uri)) {
                            // Undoes the `pushAttributes` from the matching start tag before
                            // control returns to the parent.
                            context.popAttributes();
                            state = 6;
                            return ;
                        }
                        break;
                    case 6:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case 1:
                        // A `product-name` attribute event moves to state 2, so the following text
                        // is read as its value. Any other attribute skips to state 4 and is
                        // re-dispatched, which then reaches the superclass.
                        if (("product-name" == ___local)&&("" == ___uri)) {
                            state = 2;
                            return ;
                        }
                        state = 4;
                        continue;
                    case 6:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case 1:
                        int i = context.getAttribute("", "product-name");
                        if (i >= 0) {
                            setProductName(context.eatAttribute(i));
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    // Closes the `product-name` attribute whose value was taken in state 2, and
                    // the machine then waits for the content child.
                    case 3:
                        if (("product-name" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return ;
                        }
                        break;
                    case 6:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        public void handleText(String value)
            throws SAXException
        {
            try {
                while (true) {
                    switch (state) {
                        case 6:
                            revertToParentFromText(value);
                            return ;
                        // Same attribute check as the other handlers: text that arrives while
                        // still in state 1 first settles the optional attribute, then is
                        // re-dispatched in state 4.
                        case 1:
                            int i = context.getAttribute("", "product-name");
                            if (i >= 0) {
                                setProductName(context.eatAttribute(i));
                                state = 4;
                                continue;
                            }
                            state = 4;
                            continue;
                        case 2:
                            // Text in state 2 is the attribute value. Moving to state 3 means the
                            // next event must be `leaveAttribute` for `product-name`.
                            setProductName(value);
                            state = 3;
                            return ;
                    }
                    // Text in states 0, 3, 4 and 5 is dropped without passing it to the
                    // superclass.
                    return ;
                }
            } catch (RuntimeException e) {
                // Runtime exceptions from conversion or state handling are passed to
                // `handleUnexpectedTextException` together with the offending text.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
