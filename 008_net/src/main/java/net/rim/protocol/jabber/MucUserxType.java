/*
 * Exposes a list of items through a getter only; no setter is declared.
 */
package net.rim.protocol.jabber;

import java.util.List;

public interface MucUserxType {
    public List getItems();

}
