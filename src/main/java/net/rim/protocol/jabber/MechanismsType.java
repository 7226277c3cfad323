/*
 * Exposes mechanisms as nothing more than a List, with no setter.
 */
package net.rim.protocol.jabber;

import java.util.List;

public interface MechanismsType {


    List getMechanism();
}
