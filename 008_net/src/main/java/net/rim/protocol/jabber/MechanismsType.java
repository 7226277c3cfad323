/*
 * Exposes a list of mechanisms through a getter only; no setter is declared.
 */
package net.rim.protocol.jabber;

import java.util.List;

public interface MechanismsType {
    public List getMechanisms();

}
