/*
 * Combines the GrammarInfo of every package on a context path behind one GrammarInfo. Lookups ask
 * the packages in context-path order and take the first non-null or true answer, so when two
 * packages bind the same name the earlier one wins. The static factory loads each package's
 * ObjectFactory and returns a lone package's GrammarInfo without wrapping it. The combined grammar
 * is built once, lazily: the package grammars are connected to each other and then joined with
 * choices.
 */
package net.rim.utility.jaxbruntime;

import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.xml.bind.JAXBException;

import com.sun.msv.grammar.Expression;
import com.sun.msv.grammar.ExpressionPool;
import com.sun.msv.grammar.Grammar;
import com.sun.xml.bind.GrammarImpl;

/**
 * GrammarInfo of a context path that names several packages: it asks each package's GrammarInfo
 * in turn.
 */
class GrammarInfoFacade implements GrammarInfo {
    /**
     * Ordered as the packages appear in the context path, and never changed after construction.
     */
    private final GrammarInfo[] grammarInfos;

    /** The union of the grammars of all packages, built on first use. */
    private Grammar bgm = null;

    public GrammarInfoFacade(GrammarInfo[] items) throws JAXBException {
        grammarInfos = items;
    }

    public UnmarshallingEventHandler createUnmarshaller(String namespaceUri, String localName, UnmarshallingContext context) {
        for (int i = 0; i < grammarInfos.length; i++) {
            UnmarshallingEventHandler ueh = grammarInfos[i].createUnmarshaller(namespaceUri, localName, context);
            if (ueh != null) {
                return ueh;
            }
        }
        return null;
    }

    public Class getRootElement(String namespaceUri, String localName) {
        for (int i = 0; i < grammarInfos.length; i++) {
            Class c = grammarInfos[i].getRootElement(namespaceUri, localName);
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    public boolean recognize(String nsUri, String localName) {
        for (int i = 0; i < grammarInfos.length; i++) {
            if (grammarInfos[i].recognize(nsUri, localName)) {
                return true;
            }
        }
        return false;
    }

    public String[] getProbePoints() {
        ArrayList probePointList = new ArrayList();
        for (int i = 0; i < grammarInfos.length; i++) {
            String[] points = grammarInfos[i].getProbePoints();
            // Each package already returns flat namespace/local pairs, so plain concatenation
            // keeps them paired.
            for (int j = 0; j < points.length; j++) {
                probePointList.add(points[j]);
            }
        }
        return (String[]) probePointList.toArray(new String[probePointList.size()]);
    }

    public Class getDefaultImplementation(Class javaContentInterface) {
        for (int i = 0; i < grammarInfos.length; i++) {
            Class c = grammarInfos[i].getDefaultImplementation(javaContentInterface);
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    /**
     * Synchronized so that the grammars are loaded and connected once. With no packages, bgm stays
     * null, null is returned, and the loop runs again on each call.
     */
    public synchronized Grammar getGrammar() throws JAXBException {
        if (bgm == null) {
            Grammar[] grammars = new Grammar[grammarInfos.length];
            for (int i = 0; i < grammarInfos.length; i++) {
                grammars[i] = grammarInfos[i].getGrammar();
            }
            // let the grammars refer to each other
            for (int i = 0; i < grammarInfos.length; i++) {
                // Each GrammarImpl gets the whole array, so references from one package's grammar
                // to another's can be resolved.
                if (grammars[i] instanceof GrammarImpl) {
                    ((GrammarImpl) grammars[i]).connect(grammars);
                }
            }
            for (int i = 0; i < grammarInfos.length; i++) {
                // Folds from the left. For three grammars the result is choice(choice(g0, g1),
                // g2).
                bgm = (bgm == null) ? grammars[i] : union(bgm, grammars[i]);
            }
        }
        return bgm;
    }

    /** A grammar that accepts what either of the two accepts. */
    private Grammar union(Grammar g1, Grammar g2) {
        // The choice is built in the first grammar's pool, and the returned grammar reports that
        // pool.
        final ExpressionPool pool = g1.getPool();
        final Expression topLevel = pool.createChoice(g1.getTopLevel(), g2.getTopLevel());
        // Grammar view over a fixed expression pool and top-level expression, both set once at
        // construction.
        return new Grammar() {
            public ExpressionPool getPool() {
                return pool;
            }

            public Expression getTopLevel() {
                return topLevel;
            }
        };
    }

    public XMLSerializable castToXMLSerializable(Object o) {
        return o instanceof XMLSerializable ? (XMLSerializable) o : null;
    }

    public ValidatableObject castToValidatableObject(Object o) {
        return o instanceof ValidatableObject ? (ValidatableObject) o : null;
    }

    /**
     * Builds the GrammarInfo of a context path: the grammarInfo field of each package's
     * ObjectFactory, joined by a facade when there are several.
     */
    static GrammarInfo createGrammarInfoFacade(String contextPath, ClassLoader classLoader) throws JAXBException {
        ArrayList gis = new ArrayList();
        // Either ':' or ';' separates package names, and empty tokens are skipped. For example,
        // "a.b:c.d" yields a.b.ObjectFactory and c.d.ObjectFactory.
        StringTokenizer st = new StringTokenizer(contextPath, ":;");
        while (st.hasMoreTokens()) {
            String objectFactoryName = st.nextToken() + ".ObjectFactory";
            try {
                // Initializing the class ensures its static grammarInfo field is set before it is
                // read.
                Class of = Class.forName(objectFactoryName, true, classLoader);
                // Passing null to Field.get reads a static field. A missing or non-static field
                // ends in the generic catch below.
                gis.add(of.getField("grammarInfo").get(null));
            } catch (ClassNotFoundException e) {
                throw new JAXBException("No ObjectFactory in the context path: " + objectFactoryName, e);
            } catch (Exception e) {
                throw new JAXBException(e);
            }
        }
        // A single package needs no facade.
        if (gis.size() == 1) {
            return (GrammarInfo) gis.get(0);
        }
        return new GrammarInfoFacade((GrammarInfo[]) gis.toArray(new GrammarInfo[gis.size()]));
    }
}
