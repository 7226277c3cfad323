/*
 * Mutable three-component vector of doubles, with no methods or validation.
 */
package net.rim.protocol.http.content.transcoder.utility;

class Vector3D {
	double magnitudeX;
	double magnitudeY;
	double magnitudeZ;
}
