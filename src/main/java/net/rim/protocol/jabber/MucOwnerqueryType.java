/*
 * Holds a settable destroy request and a settable DataxType form as two separate properties.
 */
package net.rim.protocol.jabber;

public interface MucOwnerqueryType {


    MucOwnerdestroyType getDestroy();

    void setDestroy( MucOwnerdestroyType value );

    DataxType getX();

    void setX( DataxType value );
}
