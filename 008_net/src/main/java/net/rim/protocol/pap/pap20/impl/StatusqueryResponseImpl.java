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

import net.rim.protocol.pap.pap20.StatusqueryResponse;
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
public class StatusqueryResponseImpl implements StatusqueryResponse, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {


    public ListImpl statusqueryResults;
    public String pushId;
    public final static Class jaxbVersionClass = JAXBVersion.class;
    private static Grammar grammar;

    public String ____jaxb_ri____getLocalName() {
        return "statusquery-response";
    }

    private static final Class getType() {
        return StatusqueryResponse.class;
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String getPushId() {
        return this.pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public ListImpl getStatusqueryResults() {
        if (statusqueryResults == null) {
            statusqueryResults = new ListImpl(new ArrayList());
        }
        return statusqueryResults;
    }

    public List getStatusqueryResult() {
        return this.getStatusqueryResults();
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        JAXBObject i;
        int idx1 = 0;
        int len1;
        len1 = ((statusqueryResults == null)?0 :statusqueryResults.size());
        context.startElement("", "statusquery-response");
        int idx2 = idx1;
        while (idx2!= len1) {
            i = ((JAXBObject)statusqueryResults.get((idx2 ++)));
            context.childAsURIs(i, "StatusqueryResult");
        }
        context.endNamespaceDecls();
        context.startAttribute("", "push-id");
        try {
            context.text(pushId, "PushId");
        }
        catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        idx2 = idx1;
        while (idx2!= len1) {
            i = ((JAXBObject)statusqueryResults.get((idx2 ++)));
            context.childAsAttributes(i, "StatusqueryResult");
        }
        context.endAttributes();
        while (idx1!= len1) {
            i = ((JAXBObject)statusqueryResults.get((idx1 ++)));
            context.childAsBody(i, "StatusqueryResult");
        }
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int idx1 = 0;
        int len1;
        len1 = ((statusqueryResults == null)?0 :statusqueryResults.size());
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int idx1 = 0;
        int len1;
        len1 = ((statusqueryResults == null)?0 :statusqueryResults.size());
    }

    public Class getPrimaryInterface() {
        return StatusqueryResponse.class;
    }

    public DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(grammar);
    }

    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        public final StatusqueryResponseImpl core;

        public Unmarshaller(StatusqueryResponseImpl core, UnmarshallingContext context) {
            super(context, "-------");
            this.core = core;
        }

        public Unmarshaller(StatusqueryResponseImpl core, UnmarshallingContext context, int startState) {
            this(core, context);
            _fsmState = startState;
        }

        public Object owner() {
            return core;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int __attIdx;
            while (true) {
                switch (_fsmState) {
                    case  0:
                        if ((("statusquery-response" == ___local)&&("" == ___uri))) {
                            _context.pushAttributes(__atts, false);
                            _fsmState = 1;
                            return ;
                        } else {
                            break;
                        }
                    case  1:
                        if (((__attIdx = _context.getAttribute("", "push-id")) >= 0)) {
                            this.setPushId(_context.eatAttribute(__attIdx));
                            _fsmState = 4;
                            continue;
                        } else {
                            break;
                        }
                    case  5:
                        if ((("statusquery-result" == ___local)&&("" == ___uri))) {
                            core.getStatusqueryResults().add(((StatusqueryResultImpl)spawnChildFromEnterElement(StatusqueryResultImpl.class, 5, ___uri, ___local, ___qname, __atts)));
                            return ;
                        } else {
                            break;
                        }
                    case  6:
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    case  4:
                        if ((("statusquery-result" == ___local)&&("" == ___uri))) {
                            core.getStatusqueryResults().add(((StatusqueryResultImpl)spawnChildFromEnterElement(StatusqueryResultImpl.class, 5, ___uri, ___local, ___qname, __atts)));
                            return ;
                        } else {
                            break;
                        }
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                break;
            }
            return ;
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int __attIdx;
            while (true) {
                switch (_fsmState) {
                    case  6:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case  5:
                        if ((("statusquery-response" == ___local)&&("" == ___uri))) {
                            _context.popAttributes();
                            _fsmState = 6;
                            return ;
                        } else {
                            break;
                        }
                    case  1:
                        if (((__attIdx = _context.getAttribute("", "push-id")) >= 0)) {
                            this.setPushId(_context.eatAttribute(__attIdx));
                            _fsmState = 4;
                            continue;
                        } else {
                            break;
                        }
                }
                super.leaveElement(___uri, ___local, ___qname);
                break;
            }
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (_fsmState) {
                case  1:
                    if ((("push-id" == ___local)&&("" == ___uri))) {
                        _fsmState = 2;
                        return ;
                    } else {
                        break;
                    }
                case  6:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int __attIdx;
            while (true) {
                switch (_fsmState) {
                    case  6:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    case  3:
                        if ((("push-id" == ___local)&&("" == ___uri))) {
                            _fsmState = 4;
                            return ;
                        } else {
                            break;
                        }
                    case  1:
                        if (((__attIdx = _context.getAttribute("", "push-id")) >= 0)) {
                            this.setPushId(_context.eatAttribute(__attIdx));
                            _fsmState = 4;
                            continue;
                        } else {
                            break;
                        }
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                break;
            }
        }

        public void handleText(String value)
            throws SAXException
        {
            int __attIdx;
            try {
                while (true) {
                    switch (_fsmState) {
                        case  6:
                            revertToParentFromText(value);
                            return ;
                        case  2:
                            this.setPushId(value);
                            _fsmState = 3;
                            return ;
                        case  1:
                            if (((__attIdx = _context.getAttribute("", "push-id")) >= 0)) {
                                this.setPushId(_context.eatAttribute(__attIdx));
                                _fsmState = 4;
                                continue;
                            } else {
                                break;
                            }
                    }
                    break;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        private void setPushId(String value)
            throws SAXException
        {
            try {
                core.pushId = ((String) WhiteSpaceProcessor.replace(value));
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
