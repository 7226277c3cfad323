/*
 * A ResultListener that can also turn one payload into another through map.
 */
package net.rim.protocol.im.service.msp30.connection;

public interface ResultMapper extends ResultListener 
{
   Object map( Object payload );
}
