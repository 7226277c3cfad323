/*
 * Each constant holds the divisor and modulus that DeviceVersion.getComponent uses to cut one part
 * out of a packed version number.
 */
package net.rim.utility.formatting;

/**
 * A part of a device software version number (see {@link VersionFormatter}).
 */
public enum VersionComponent
{
    /** the first number, e.g. 4 of "4.2.1" */
    MAJOR_VERSION( 1000000, 1000 ),
    /** the second number, e.g. 2 of "4.2.1" */
    MINOR_VERSION( 1000, 1000 );

    /**
     * Package-private so that DeviceVersion.getComponent can read these fields directly.
     */
    final int divisor;
    final int modulus;

    private VersionComponent( int divisor, int modulus )
    {
        this.divisor = divisor;
        this.modulus = modulus;
    }
}
