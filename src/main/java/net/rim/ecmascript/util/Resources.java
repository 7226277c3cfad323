/*
 * Looks up a localized string by numeric id in a static array; an id outside that array throws
 * ArrayIndexOutOfBoundsException.
 */
package net.rim.ecmascript.util;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.resources.J2SEResources;

public
class Resources
	implements J2SEConstants
{
    synchronized static
    public String getString( int id )
    {
        return J2SEResources.resources[ id ];
    }


//////////////////////// PRIVATE ////////////////////////////

    static private
    boolean _init;
}
