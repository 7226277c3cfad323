/*
 * A static helper; the private constructor prevents instances.
 */
package net.rim.utility.formatting;

/**
 * Reads the parts of a device software version number made by {@link VersionFormatter}, e.g.
 * 4002001 ("4.2.1") has major version 4 and minor version 2.
 */
public final class DeviceVersion
{
    private DeviceVersion()
    {
    }

    public static int getComponent( int version, VersionComponent component )
    {
        // Dividing drops the lower parts and the modulus drops the higher ones; for example,
        // 4002001 / 1000 % 1000 gives 2 for MINOR_VERSION.
        return ( version / component.divisor ) % component.modulus;
    }
}
