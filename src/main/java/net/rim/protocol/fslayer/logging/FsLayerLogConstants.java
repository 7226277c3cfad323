/*
 * Supplies the layer-name value that FsLayerLogger tags onto each logged line.
 */
package net.rim.protocol.fslayer.logging;

import net.rim.service.logging.ServiceLogConstants;

public class FsLayerLogConstants extends ServiceLogConstants
{
	public static String Layer;
}
