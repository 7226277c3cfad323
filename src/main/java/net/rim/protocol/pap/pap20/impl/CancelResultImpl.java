/*
 * Models a cancel-result element with a required code attribute, an optional desc attribute and
 * zero or more address children, and converts it to and from XML events. serializeBody always
 * writes code, writes desc only when it is non-null, and brackets both with three passes over the
 * addresses. The nested Unmarshaller is a ten-state machine, numbered 0 to 9, whose labelled
 * continues let one event skip past the optional desc and the first-address slot until it reaches
 * a state that can consume it. CancelResponseImpl's Unmarshaller spawns this class for each
 * cancel-result child. Validation reuses a statically cached grammar.
 */
package net.rim.protocol.pap.pap20.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import java.util.ArrayList;
import java.util.List;

import net.rim.protocol.pap.pap20.CancelResult;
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
/**
 * Implementation of the cancel-result message in the PAP protocol.  This contains the 
 * result code, an optional description and the address information it applies to.
 */
public class CancelResultImpl
    implements CancelResult, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{
    public static final Class jaxbVersion = JAXBVersion.class;
    /**
     * Null until getAddresses first runs. Serialization treats null as zero addresses.
     */
    public ListImpl addresses;
    /**
     * Required attribute, written on every serialization.
     */
    public String code;
    /**
     * Optional attribute. null means absent: serializeBody then omits desc, and the Unmarshaller
     * leaves it null when the element has no desc.
     */
    public String desc;

    private static final Class cancelResultClass() { return CancelResult.class; }

    /**
     * Must agree with the namespace URI the Unmarshaller compares for cancel-result.
     */
    public String ____jaxb_ri____getNamespaceURI() { return ""; }

    /**
     * Must match the literal tested in the Unmarshaller's state 0 and passed to startElement.
     */
    public String ____jaxb_ri____getLocalName() { return "cancel-result"; }
    public ListImpl getAddresses() {
        // Created on first access, so additions through the returned list go straight into this
        // object.
        if (addresses==null) {
            addresses = new ListImpl(new ArrayList());
        }
        return addresses;
    }
    public List getAddress() {
        // Same list instance as getAddresses, typed as java.util.List.
        return getAddresses();
    }
    
    /**
     * {@inheritDoc}
     */
    public String getCode() {
        return code;
    }
    
    /**
     * {@inheritDoc}
     */
    public void setCode(String value) {
        // Stored unchanged, unlike the Unmarshaller's assignCode, which applies whitespace
        // replacement.
        code = value;
    }
    
    /**
     * {@inheritDoc}
     */
    public String getDesc() {
        return desc;
    }

    /**
     * {@inheritDoc}
     */
    public void setDesc(String value) {
        // Setting null makes serializeBody drop the desc attribute.
        desc = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        // Each call yields a new handler that fills this instance.
        return new Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // Read once and used as the bound for all three address passes.
        int addresses_size = ((this.addresses == null)?0:this.addresses.size());
        context.startElement("", "cancel-result");
        // First pass, finished by endNamespaceDecls before any attribute of this element is
        // written.
        for (int i = 0; (i!= addresses_size); ++i) {
            context.childAsURIs(((JAXBObject) this.addresses.get(i)), "Address");
        }
        context.endNamespaceDecls();
        // code is emitted whatever its value. A conversion exception is passed to
        // Util.handlePrintConversionException instead of being rethrown here.
        context.startAttribute("", "code");
        try {
            context.text(code, "Code");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        // With code "x" and desc null, only code="x" is written. A non-null desc adds a second
        // attribute after code.
        if (desc != null) {
            context.startAttribute("", "desc");
            try {
                context.text(desc, "Desc");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        // Second pass: children's attributes follow this element's code and desc, before
        // endAttributes.
        for (int i = 0; (i!= addresses_size); ++i) {
            context.childAsAttributes(((JAXBObject) this.addresses.get(i)), "Address");
        }
        context.endAttributes();
        // Third pass writes each address as content, in list order.
        for (int i = 0; (i!= addresses_size); ++i) {
            context.childAsBody(((JAXBObject) this.addresses.get(i)), "Address");
        }
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int addresses_size = ((this.addresses == null)?0:this.addresses.size());
        
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int addresses_size = ((this.addresses == null)?0:this.addresses.size());
        
    }

    public Class getPrimaryInterface() {
        return CancelResult.class;
    }

    public DocumentDeclaration createRawValidator() {
        // The grammar is built on the first call and cached; each call wraps it in a new
        // REDocumentDeclaration.
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(grammar);
    }
    /**
     * Static, so one grammar is shared by every instance.
     */
    private static Grammar grammar;

    /**
     * States are 0 (waiting for cancel-result), 1 (code pending), 2 and 3 (inside the code
     * attribute, before and after its text), 4 (optional desc), 5 and 6 (inside desc, before and
     * after its text), 7 (first address slot), 8 (more addresses or the closing tag), and 9
     * (finished).
     */
    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {
        public final CancelResultImpl cancelResult;

        public Unmarshaller(CancelResultImpl cancelResult, UnmarshallingContext context) {
            super(context, "----------");
            // Every assignment made while parsing goes through this reference.
            this.cancelResult = cancelResult;
        }

        public Unmarshaller(CancelResultImpl cancelResult, UnmarshallingContext context, int startState) {
            this(cancelResult, context);
            // Starts at a caller-chosen state, overriding the one left by the two-argument
            // constructor.
            this.state = startState;
        }

        public Object owner() {
            return cancelResult;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            // Scratch index into the pushed attribute set, reused by the code and desc lookups.
            int ___idx;
    L0:
            while (true) {
                switch (state) {
                    case  0 :
                        // Names are compared by reference, so matching needs the same String
                        // instances as these literals. The attributes are pushed for the code and
                        // desc lookups that follow.
                        if ((("cancel-result" == ___local)&&("" == ___uri))) {
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return ;
                        }
                        break ;
                    case  1 :
                        // code is taken from the pushed set, then the labelled continue
                        // re-dispatches the same event in state 4.
                        ___idx = context.getAttribute("", "code");
                        if (___idx >= 0) {
                            assignCode(context.eatAttribute(___idx));
                            state = 4;
                            continue L0;
                        }
                        // Without code, the event goes to super.enterElement.
                        break ;
                    case  4 :
                        // desc is optional. Whether it is found or not, the state becomes 7 and
                        // the event is re-dispatched; the only difference is whether desc gets
                        // assigned.
                        ___idx = context.getAttribute("", "desc");
                        if (___idx >= 0) {
                            assignDesc(context.eatAttribute(___idx));
                            state = 7;
                            continue L0;
                        }
                        state = 7;
                        continue L0;
                    case  7 :
                        if ((("address" == ___local)&&("" == ___uri))) {
                            // The spawned AddressImpl is added at once, with 8 as the state that
                            // accepts further addresses.
                            cancelResult.getAddresses().add(((AddressImpl) spawnChildFromEnterElement((net.rim.protocol.pap.pap20.impl.AddressImpl.class), 8, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        // A non-address element skips the first-address slot and is checked again
                        // in state 8.
                        state = 8;
                        continue L0;
                    case  8 :
                        if ((("address" == ___local)&&("" == ___uri))) {
                            cancelResult.getAddresses().add(((AddressImpl) spawnChildFromEnterElement((net.rim.protocol.pap.pap20.impl.AddressImpl.class), 8, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        // Still not an address, so the event goes to the superclass.
                        break ;
                    case  9 :
                        // After the element has closed, events belong to the parent's content.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        private void assignCode(String value)
            throws SAXException
        {
            try {
                // WhiteSpaceProcessor.replace turns tabs, carriage returns and line feeds into
                // spaces without collapsing, so "a\nb" is stored as "a b". Failures go to
                // handleParseConversionException.
                cancelResult.code = WhiteSpaceProcessor.replace(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void assignDesc(String value)
            throws SAXException
        {
            try {
                // Same whitespace replacement and error handling as assignCode, applied to desc.
                cancelResult.desc = WhiteSpaceProcessor.replace(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int ___idx;
    L0:
            while (true) {
                switch (state) {
                    case  1 :
                        // Trace for a cancel-result with only code="x": entry moves state 0 to 1.
                        // On the closing tag, state 1 stores code and moves to 4. With no desc,
                        // state 4 moves to 7, then 7 moves to 8, and 8 matches cancel-result, pops
                        // the attributes and ends in 9.
                        ___idx = context.getAttribute("", "code");
                        if (___idx >= 0) {
                            assignCode(context.eatAttribute(___idx));
                            state = 4;
                            continue L0;
                        }
                        break ;
                    case  4 :
                        ___idx = context.getAttribute("", "desc");
                        if (___idx >= 0) {
                            assignDesc(context.eatAttribute(___idx));
                            state = 7;
                            continue L0;
                        }
                        state = 7;
                        continue L0;
                    case  7 :
                        // Moving from 7 to 8 lets an element with no addresses close.
                        state = 8;
                        continue L0;
                    case  8 :
                        // Popping balances the push made in state 0.
                        if ((("cancel-result" == ___local)&&("" == ___uri))) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break ;
                    case  9 :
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
    L0:
            while (true) {
                switch (state) {
                    case  1 :
                        // A code attribute event means its value will come as text in state 2.
                        if ((("code" == ___local)&&("" == ___uri))) {
                            state = 2;
                            return ;
                        }
                        break ;
                    case  4 :
                        // A desc attribute event leads to state 5, which waits for its text.
                        if ((("desc" == ___local)&&("" == ___uri))) {
                            state = 5;
                            return ;
                        }
                        // Any other attribute skips desc and moves through 7 to 8. State 8 has no
                        // case here, so the event ends at super.enterAttribute.
                        state = 7;
                        continue L0;
                    case  7 :
                        state = 8;
                        continue L0;
                    case  9 :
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
            int ___idx;
    L0:
            while (true) {
                switch (state) {
                    case  1 :
                        // Same attribute-set lookup as on element entry, followed by a re-dispatch
                        // in state 4.
                        ___idx = context.getAttribute("", "code");
                        if (___idx >= 0) {
                            assignCode(context.eatAttribute(___idx));
                            state = 4;
                            continue L0;
                        }
                        break ;
                    case  3 :
                        // code text was already stored in state 2, so ending the attribute moves
                        // on to the desc check.
                        if ((("code" == ___local)&&("" == ___uri))) {
                            state = 4;
                            return ;
                        }
                        break ;
                    case  4 :
                        // desc is assigned if present; either way the state moves to 7 and the
                        // loop continues.
                        ___idx = context.getAttribute("", "desc");
                        if (___idx >= 0) {
                            assignDesc(context.eatAttribute(___idx));
                            state = 7;
                            continue L0;
                        }
                        state = 7;
                        continue L0;
                    case  6 :
                        // Ending the desc attribute after its text skips straight to the first
                        // address slot.
                        if ((("desc" == ___local)&&("" == ___uri))) {
                            state = 7;
                            return ;
                        }
                        break ;
                    case  7 :
                        // State 8 has no case in this method, so the event reaches
                        // super.leaveAttribute.
                        state = 8;
                        continue L0;
                    case  9 :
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
            int ___idx;
            try {
    L0:
                while (true)
                    switch (state) {
                        case  1 :
                            // If code is found, the text is re-dispatched in state 4. If not, the
                            // text is dropped.
                            ___idx = context.getAttribute("", "code");
                            if (___idx >= 0) {
                                assignCode(context.eatAttribute(___idx));
                                state = 4;
                                continue L0;
                            }
                            return ;
                        case  2 :
                            // Text in state 2 is the code value. State 3 then waits for the
                            // attribute end.
                            assignCode(value);
                            state = 3;
                            return ;
                        case  4 :
                            ___idx = context.getAttribute("", "desc");
                            if (___idx >= 0) {
                                assignDesc(context.eatAttribute(___idx));
                                state = 7;
                                continue L0;
                            }
                            state = 7;
                            continue L0;
                        case  5 :
                            // Text in state 5 is the desc value. State 6 then waits for the
                            // attribute end.
                            assignDesc(value);
                            state = 6;
                            return ;
                        case  7 :
                            // Text after the attributes moves the state to 8 and then reaches
                            // default, so it is discarded.
                            state = 8;
                            continue L0;
                        case  9 :
                            revertToParentFromText(value);
                            return ;
                        // Text in any other state is discarded; super.handleText is never called.
                        default :
                            return ;
                    }
            } catch (RuntimeException e) {
                // RuntimeExceptions from text handling are passed to handleUnexpectedTextException
                // with the value that caused them.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
