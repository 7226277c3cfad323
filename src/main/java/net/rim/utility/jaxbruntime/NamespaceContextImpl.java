/*
 * Keeps the marshaller's namespace bindings as one flat list of prefix, URI pairs, plus a stack of
 * start indices that marks where each open element's declarations begin. The serializer calls
 * startElement, then declareNamespace for every URI that the element and its attributes need, then
 * iterateDeclaredPrefixes to report the new bindings, and endElement to drop them again. Lookups
 * scan the list from the end, so inner bindings shadow outer ones. The xml prefix and its URI are
 * answered without ever being stored.
 */
package net.rim.utility.jaxbruntime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.XMLConstants;

import org.xml.sax.SAXException;

import com.sun.xml.bind.marshaller.NamespacePrefixMapper;

/**
 * Namespace bindings of the marshaller. Each element opens a scope; the namespaces that the
 * element needs are declared in its scope until its start tag is written. The element's own
 * namespace becomes the default namespace; a namespace of an attribute gets a prefix.
 */
public class NamespaceContextImpl implements NamespaceContext2 {
    /**
     * Chooses prefixes for new namespaces; when it is null, declareNamespace takes the caller's
     * preferred prefix as it is.
     */
    private final NamespacePrefixMapper prefixMapper;

    /** Bindings as prefix, URI pairs, innermost last. */
    private final List bindings = new ArrayList();

    /** Start index in bindings of each open scope. */
    private int[] scopes = new int[16];

    /**
     * Number of open scopes; scopes[depth - 1] is the current element's first binding, so
     * isDeclaredHere and iterateDeclaredPrefixes need at least one open scope.
     */
    private int depth = 0;

    /** Counter for generated prefixes. */
    private int iota = 1;

    public NamespaceContextImpl(NamespacePrefixMapper _prefixMapper) {
        this.prefixMapper = _prefixMapper;
    }

    public String declareNamespace(String namespaceUri, String preferedPrefix, boolean requirePrefix) {
        if (namespaceUri.equals(XMLConstants.XML_NS_URI)) {
            return XMLConstants.XML_NS_PREFIX;
        }
        if (!requirePrefix) {
            if (namespaceUri.equals(getNamespaceURI(""))) {
                return "";
            }
        } else if (namespaceUri.length() == 0) {
            return "";
        }
        // a prefix already bound to this URI
        for (int i = bindings.size() - 2; i >= 0; i -= 2) {
            String p = (String) bindings.get(i);
            if (p.length() != 0 && bindings.get(i + 1).equals(namespaceUri) && namespaceUri.equals(getNamespaceURI(p))) {
                return p;
            }
        }
        String prefix = prefixMapper == null ? preferedPrefix : prefixMapper.getPreferredPrefix(namespaceUri, preferedPrefix,
                requirePrefix);
        // With no prefix required and none preferred, the URI becomes the default namespace unless
        // this scope already declared one; e.g. an element in "urn:a" inside a fresh scope gets
        // "".
        if (!requirePrefix && (prefix == null || prefix.length() == 0) && !isDeclaredHere("")) {
            prefix = "";
        } else if (prefix == null || prefix.length() == 0 || isDeclaredHere(prefix)) {
            // Used when a prefix is required but none was preferred, or when the preferred one is
            // already declared in this scope; e.g. if ns1 is bound in an enclosing scope the loop
            // moves on to ns2, and iota keeps counting across elements.
            do {
                prefix = "ns" + (iota++);
            } while (getNamespaceURI(prefix) != null);
        }
        bindings.add(prefix);
        bindings.add(namespaceUri);
        return prefix;
    }

    private boolean isDeclaredHere(String prefix) {
        for (int i = scopes[depth - 1]; i < bindings.size(); i += 2) {
            if (bindings.get(i).equals(prefix)) {
                return true;
            }
        }
        return false;
    }

    public String getNamespaceURI(String prefix) {
        if (prefix.equals(XMLConstants.XML_NS_PREFIX)) {
            return XMLConstants.XML_NS_URI;
        }
        for (int i = bindings.size() - 2; i >= 0; i -= 2) {
            if (bindings.get(i).equals(prefix)) {
                return (String) bindings.get(i + 1);
            }
        }
        // An unbound empty prefix stands for no namespace, so it yields "" rather than null.
        return prefix.length() == 0 ? "" : null;
    }

    public String getPrefix(String uri) {
        Iterator itr = getPrefixes(uri);
        return itr.hasNext() ? (String) itr.next() : null;
    }

    public Iterator getPrefixes(String uri) {
        List r = new ArrayList();
        if (uri.equals(XMLConstants.XML_NS_URI)) {
            r.add(XMLConstants.XML_NS_PREFIX);
        }
        if (uri.equals(getNamespaceURI(""))) {
            r.add("");
        }
        for (int i = bindings.size() - 2; i >= 0; i -= 2) {
            String p = (String) bindings.get(i);
            // The getNamespaceURI check leaves out prefixes that an inner binding has rebound to
            // another URI.
            if (bindings.get(i + 1).equals(uri) && uri.equals(getNamespaceURI(p)) && !r.contains(p)) {
                r.add(p);
            }
        }
        return Collections.unmodifiableList(r).iterator();
    }

    /** Opens the scope of a new element. */
    public void startElement() {
        // Grows by doubling, so 16 slots become 32 when a 17th element opens.
        if (depth == scopes.length) {
            int[] s = new int[depth * 2];
            System.arraycopy(scopes, 0, s, 0, depth);
            scopes = s;
        }
        scopes[depth++] = bindings.size();
    }

    /** Closes the scope of the current element. */
    public void endElement() {
        // Drops every pair added since the matching startElement, so calls must be paired and
        // nested like the elements.
        int start = scopes[--depth];
        while (bindings.size() > start) {
            bindings.remove(bindings.size() - 1);
        }
    }

    /** Calls the callback with each binding declared by the current element. */
    public void iterateDeclaredPrefixes(PrefixCallback callback) throws SAXException {
        for (int i = scopes[depth - 1]; i < bindings.size(); i += 2) {
            callback.onPrefixMapping((String) bindings.get(i), (String) bindings.get(i + 1));
        }
    }

    /** Receives the namespace bindings of an element. */
    public interface PrefixCallback {
        void onPrefixMapping(String prefix, String nsUri) throws SAXException;
    }
}
