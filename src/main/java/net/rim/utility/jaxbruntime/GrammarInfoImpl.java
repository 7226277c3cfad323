/*
 * Answers the runtime's lookups for one generated package from two maps supplied by its
 * ObjectFactory. One maps root element QNames to interfaces, and the other maps interfaces to
 * implementations. An implementation may be given as a class name; it is loaded on first request
 * through the ObjectFactory's class loader and then cached in the same map. The grammar is
 * deserialized from a resource beside the ObjectFactory every time it is asked for.
 */
package net.rim.utility.jaxbruntime;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Iterator;
import java.util.Map;

import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;

import com.sun.msv.grammar.Grammar;
import com.sun.xml.bind.GrammarImpl;

/**
 * GrammarInfo of one generated package, built from the tables of its ObjectFactory.
 */
public class GrammarInfoImpl implements GrammarInfo {
    /** Root element QName to interface. */
    private final Map rootTagMap;

    /** Interface to implementation class, or its name until it is first loaded. */
    private final Map defaultImplementations;

    /** The ObjectFactory of the package; the grammar is looked up beside it. */
    private final Class objectFactoryClass;

    public GrammarInfoImpl(Map _rootTagMap, Map _defaultImplementations, Class _objectFactoryClass) {
        this.rootTagMap = _rootTagMap;
        this.defaultImplementations = _defaultImplementations;
        this.objectFactoryClass = _objectFactoryClass;
    }

    public final Class getRootElement(String namespaceUri, String localName) {
        // QName turns a null namespace URI into the empty one, so a null URI matches root elements
        // in no namespace.
        return (Class) rootTagMap.get(new QName(namespaceUri, localName));
    }

    public final UnmarshallingEventHandler createUnmarshaller(String namespaceUri, String localName,
            UnmarshallingContext context) {
        Class intf = getRootElement(namespaceUri, localName);
        if (intf == null) {
            return null;
        }
        Class impl = getDefaultImplementation(intf);
        if (impl == null) {
            return null;
        }
        try {
            // The new object builds the handler that fills it. Reflective failures become
            // unchecked errors because this method declares no checked exceptions.
            return ((UnmarshallableObject) impl.newInstance()).createUnmarshaller(context);
        } catch (InstantiationException e) {
            throw new InstantiationError(e.toString());
        } catch (IllegalAccessException e) {
            throw new IllegalAccessError(e.toString());
        }
    }

    public final String[] getProbePoints() {
        // Uses two slots per root element: the namespace URI, then the local part. For example,
        // {ns}a gives "ns", "a".
        String[] r = new String[rootTagMap.size() * 2];
        int i = 0;
        for (Iterator itr = rootTagMap.keySet().iterator(); itr.hasNext();) {
            QName qn = (QName) itr.next();
            r[i++] = qn.getNamespaceURI();
            r[i++] = qn.getLocalPart();
        }
        return r;
    }

    public final boolean recognize(String nsUri, String localName) {
        return rootTagMap.containsKey(new QName(nsUri, localName));
    }

    /**
     * Synchronized because a lookup may replace a String entry with its loaded Class. An interface
     * that is not in the map gives null.
     */
    public final synchronized Class getDefaultImplementation(Class javaContentInterface) {
        Object o = defaultImplementations.get(javaContentInterface);
        if (o instanceof String) {
            o = loadClass((String) o);
            defaultImplementations.put(javaContentInterface, o);
        }
        return (Class) o;
    }

    /** Loads a class; a nested class may be named with '.' before its simple name. */
    private Class loadClass(String name) {
        ClassLoader cl = objectFactoryClass.getClassLoader();
        String n = name;
        while (true) {
            try {
                return Class.forName(n, true, cl);
            } catch (ClassNotFoundException e) {
                int idx = n.lastIndexOf('.');
                if (idx < 0) {
                    throw new NoClassDefFoundError(name);
                }
                // Turns the last remaining '.' into '$' and retries. "a.B.C" is tried as a.B.C,
                // then a.B$C, then a$B$C, and then the method fails with the original name.
                n = n.substring(0, idx) + '$' + n.substring(idx + 1);
            }
        }
    }

    /**
     * The grammar of the package, read from the serialized grammar "bgm.ser" beside the
     * ObjectFactory.
     */
    public final Grammar getGrammar() throws JAXBException {
        // The relative resource name is resolved in the ObjectFactory's package.
        InputStream is = objectFactoryClass.getResourceAsStream("bgm.ser");
        if (is == null) {
            String name = objectFactoryClass.getName();
            // For p.q.ObjectFactory, the message names /p/q/bgm.ser.
            throw new JAXBException("Unable to load the grammar /" + name.substring(0, name.lastIndexOf('.') + 1).replace('.', '/')
                    + "bgm.ser");
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(is);
            GrammarImpl g = (GrammarImpl) ois.readObject();
            ois.close();
            // Connecting the grammar to itself resolves its internal references. The facade
            // connects it again when several packages are combined.
            g.connect(new Grammar[] { g });
            return g;
        } catch (Exception e) {
            throw new JAXBException("Unable to read the grammar", e);
        }
    }

    public final XMLSerializable castToXMLSerializable(Object o) {
        return o instanceof XMLSerializable ? (XMLSerializable) o : null;
    }

    public final ValidatableObject castToValidatableObject(Object o) {
        return o instanceof ValidatableObject ? (ValidatableObject) o : null;
    }
}
