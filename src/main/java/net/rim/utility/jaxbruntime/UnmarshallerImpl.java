/*
 * Creates a fresh SAXUnmarshallerHandlerImpl for every parse and installs it as both content
 * handler and error handler of the reader. With validation on, events first pass through
 * verifyingHandler, which sends them to a verifier of the context's grammar and to the handler.
 * Parser failures become UnmarshalException, and the result is read from the handler once the
 * parse has ended. A DOM node takes the same route through an identity transformer.
 */
package net.rim.utility.jaxbruntime;

import java.io.IOException;

import javax.xml.bind.JAXBException;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.UnmarshallerHandler;
import javax.xml.bind.helpers.AbstractUnmarshallerImpl;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;

import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import org.iso_relax.verifier.impl.ForkContentHandler;

import com.sun.msv.verifier.Verifier;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;

/**
 * Unmarshaller of the generated packages: the parser's events drive the generated state
 * machines. With validation on, the document is also checked against the grammar of the context
 * where the package ships one ("bgm.ser"); the state machines refuse what their grammar does not
 * allow in any case.
 */
public class UnmarshallerImpl extends AbstractUnmarshallerImpl {
    final DefaultJAXBContextImpl context;

    private final GrammarInfo grammarInfo;

    /**
     * Set on the reader after a parse, so the reader no longer refers to the finished handler.
     */
    private static final DefaultHandler dummyHandler = new DefaultHandler();

    public UnmarshallerImpl(DefaultJAXBContextImpl context, GrammarInfo gi) {
        this.context = context;
        this.grammarInfo = gi;
    }

    public UnmarshallerHandler getUnmarshallerHandler() {
        return new SAXUnmarshallerHandlerImpl(this, grammarInfo);
    }

    protected Object unmarshal(XMLReader reader, InputSource source) throws JAXBException {
        SAXUnmarshallerHandlerImpl handler = new SAXUnmarshallerHandlerImpl(this, grammarInfo);
        try {
            reader.setContentHandler(handler);
            reader.setErrorHandler(handler);
            if (isValidating()) {
                // Replaces the content handler only; the error handler set above stays the
                // unmarshaller handler.
                reader.setContentHandler(verifyingHandler(handler));
            }
            reader.parse(source);
        } catch (IOException e) {
            throw new UnmarshalException(e);
        } catch (SAXException e) {
            throw createUnmarshalException(e);
        }
        // Throws UnmarshalException when no root element was seen or the event handler asked to
        // stop.
        Object result = handler.getResult();
        reader.setContentHandler(dummyHandler);
        reader.setErrorHandler(dummyHandler);
        return result;
    }

    /** Returns the handler behind a verifier of the context's grammar, or the handler alone if there is no grammar. */
    private ContentHandler verifyingHandler(SAXUnmarshallerHandlerImpl handler) throws JAXBException {
        com.sun.msv.grammar.Grammar grammar;
        try {
            grammar = context.getGrammar();
        } catch (JAXBException e) {
            // The context throws when it has no grammar; the handler is then used on its own.
            return handler; // no grammar shipped: the state machines are the check
        }
        try {
            // The handler also goes to the Verifier, and every event is sent to both the verifier
            // and the handler.
            return new ForkContentHandler(new Verifier(new REDocumentDeclaration(grammar), handler), handler);
        } catch (RuntimeException e) {
            // Failures while building the verifier surface as a JAXBException.
            throw new JAXBException(e);
        }
    }

    public final Object unmarshal(Node node) throws JAXBException {
        SAXUnmarshallerHandlerImpl handler = new SAXUnmarshallerHandlerImpl(this, grammarInfo);
        try {
            // The node is replayed as SAX events into the same handler the reader path uses.
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(node),
                    new SAXResult(isValidating() ? verifyingHandler(handler) : handler));
        } catch (TransformerException e) {
            // The transformer wraps exceptions thrown by the handler; unwrapping gives
            // SAXExceptions the same conversion as in the reader path.
            Throwable t = e.getException() != null ? e.getException() : e;
            if (t instanceof SAXException) {
                throw createUnmarshalException((SAXException) t);
            }
            throw new UnmarshalException(t);
        }
        return handler.getResult();
    }
}
