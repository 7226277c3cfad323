/*
 * Subclass of HandlerResources that adds no members of its own.
 */
package net.rim.ippp.platform.server.gateway.engine.runtime.service.security.pgp.logging;

import net.rim.ippp.logging6.HandlerResources;

public class PgpLogger extends HandlerResources
{

}
