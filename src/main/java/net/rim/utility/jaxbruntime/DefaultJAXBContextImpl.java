/*
 * Serves as a JAXBContext built over one GrammarInfo, which is either resolved from a context path
 * or given directly, and passes it to the marshallers and unmarshallers it creates. The grammar is
 * fetched from the GrammarInfo once and cached. Validators and context properties are not
 * supported.
 */
package net.rim.utility.jaxbruntime;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.PropertyException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.Validator;

import com.sun.msv.grammar.Grammar;

/**
 * The JAXBContext of the generated packages. JAXBContext.newInstance("pkg") reaches it through
 * the package's jaxb.properties; each ObjectFactory is one as well.
 */
public class DefaultJAXBContextImpl extends JAXBContext {
    private final GrammarInfo gi;

    /** The grammar, loaded on first use. */
    private Grammar grammar = null;

    public DefaultJAXBContextImpl(String contextPath, ClassLoader classLoader) throws JAXBException {
        this(GrammarInfoFacade.createGrammarInfoFacade(contextPath, classLoader));
    }

    public DefaultJAXBContextImpl(GrammarInfo gi) {
        this.gi = gi;
    }

    public GrammarInfo getGrammarInfo() {
        return gi;
    }

    /**
     * Synchronized so that concurrent first calls load the grammar only once. Later calls return
     * the cached object.
     */
    public synchronized Grammar getGrammar() throws JAXBException {
        if (grammar == null) {
            grammar = gi.getGrammar();
        }
        return grammar;
    }

    public Marshaller createMarshaller() throws JAXBException {
        return new MarshallerImpl(this);
    }

    public Unmarshaller createUnmarshaller() throws JAXBException {
        // The unmarshaller gets both the context and the GrammarInfo directly.
        return new UnmarshallerImpl(this, gi);
    }

    /** Checking a content tree on its own needs the schema grammar, which is not shipped. */
    public Validator createValidator() throws JAXBException {
        throw new JAXBException("Validation of content trees is not available");
    }

    /** Creates an instance of the implementation class of a content interface. */
    public Object newInstance(Class javaContentInterface) throws JAXBException {
        if (javaContentInterface == null) {
            throw new JAXBException("The content interface must not be null");
        }
        // Returns null for an interface that no package of this context binds, and that case is
        // reported below.
        Class c = gi.getDefaultImplementation(javaContentInterface);
        if (c == null) {
            throw new JAXBException("Missing interface: " + javaContentInterface.getName());
        }
        try {
            // Needs an accessible no-argument constructor. Any reflective failure becomes the
            // cause of a JAXBException.
            return c.newInstance();
        } catch (Exception e) {
            throw new JAXBException(e);
        }
    }

    public void setProperty(String name, Object value) throws PropertyException {
        // Every property name is rejected.
        throw new PropertyException(name, value);
    }

    public Object getProperty(String name) throws PropertyException {
        throw new PropertyException(name);
    }
}
