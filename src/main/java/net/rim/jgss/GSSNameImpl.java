package net.rim.jgss;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.jgss.spi.GSSMechanism;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * The implementation for a JGSS API name. It is a {@link org.ietf.jgss.GSSName
 * GSSName} container for one or more mechanism implementations. A number of
 * name types and number of names within types may be presented. GSSNameImpl
 * may contain one or more name implementations with different name types or
 * values.
 * <br><br> 
 * It is thread safe.
 * <br><br>
 * Most applications will not interact with this class.
 */
public class GSSNameImpl extends GSSNameBase {

    public static final String RIM_BB_USER_NAME_DELIMITER = "@";

    private Oid _nameType;

    private byte[] _name;

    /**
     * Hashtable containing GSSMechanism as key and the
     * {@link org.ietf.jgss.GSSName GSSName} created by that mechanism as value.
     */
    private Hashtable _nameImpls;

    /**
     * Constructor.
     * 
     * @param name a byte array of mechanism specific name.
     * @param nameType Object identifier, which identifies the type of name.
     * @param implArray an array of mechanism specific implementations of
     *            GSSMechanism interface.
     */
    public GSSNameImpl(byte[] name, Oid nameType, GSSMechanism[] implArray) {
        this._name = name;
        this._nameType = nameType;
        _nameImpls = new Hashtable(implArray.length);

        for (int i = 0; i < implArray.length; i++) {
            GSSMechanism m = implArray[i];
            try {
                // Every mechanism parses the same bytes. Those that throw are logged and left out,
                // so the container may end up with no elements.
                GSSName mechName = m.createName(this._name, nameType);
                // Hashtable refuses null values, so a mechanism has to report failure by throwing,
                // not by returning null.
                _nameImpls.put(m, mechName);
            } catch (GSSException e) {
                Log.warning("Ignored exception", e);
                // this mechanism cannot resolve the name
            }
        }
    }

    /**
     * @return a canonical name.
     */
    public GSSName canonicalize(Oid mech) throws GSSException {

        Vector vec = new Vector(_nameImpls.size());
        Hashtable canonImpls = new Hashtable(_nameImpls.size());

        // get names element by element
        Enumeration keys = _nameImpls.keys();
        while (keys.hasMoreElements()) {
            GSSMechanism mechImpl = (GSSMechanism) keys.nextElement();
            GSSName gssname = (GSSName) _nameImpls.get(mechImpl); //get its name

            try {
                // The canonical element decides whether the mechanism stays and becomes that
                // mechanism's element in the new container below.
                gssname = gssname.canonicalize(mech);
                if (gssname != null) {
                    vec.addElement(mechImpl);
                    canonImpls.put(mechImpl, gssname);
                }
            } catch (GSSException e) {
                // this mechanism cannot canonicalize the name
                // just ignore this mechanism
            }
        }

        if (vec.size() > 0) {
            GSSMechanism[] impls = new GSSMechanism[vec.size()];
            for (int i = 0; i < vec.size(); i++) {
                impls[i] = (GSSMechanism) vec.elementAt(i);
            }
            // Returns a new container and leaves this one unchanged.
            GSSNameImpl result = new GSSNameImpl(_name, _nameType, impls);
            result._nameImpls = canonImpls;
            return result;
        } else {
            // No mechanism could canonicalize the name for mech.
            return null;
        }
    }

    /**
     * Null for mechanisms that could not parse the name; callers treat that as "skip this
     * mechanism".
     */
    GSSName getNameImplementation(GSSMechanism mechimpl) {
        return (GSSName) _nameImpls.get(mechimpl);
    }
}
