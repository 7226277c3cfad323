/*
 * Mutable point with three double coordinates and no behavior of its own.
 */
package net.rim.protocol.http.content.transcoder.utility;

class Point3D {
	double xCoord;
	double yCoord;
	double zCoord;
}
