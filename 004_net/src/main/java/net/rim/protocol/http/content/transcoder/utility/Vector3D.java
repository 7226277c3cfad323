/*
 * Holds a vector as three double components, with no behaviour.
 */
package net.rim.protocol.http.content.transcoder.utility;

class Vector3D {

    double xValue;

    double yValue;

    double zValue;
}
