/*
 * An OCSP-specific subclass of HandlerResources that adds no members of its own.
 */
package net.rim.ippp.ocsp.status.log;

import net.rim.ippp.logging6.HandlerResources;

public class OcspLogSupportImpl extends HandlerResources {

}
