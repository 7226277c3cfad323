/*
 * Holds a point as three double coordinates, with no behaviour.
 */
package net.rim.protocol.http.content.transcoder.utility;

class Point3D {

    double xCoord;

    double yCoord;

    double zCoord;
}
