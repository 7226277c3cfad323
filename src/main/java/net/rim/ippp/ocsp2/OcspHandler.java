/*
 * Declares the OCSP handler, with all behaviour inherited from HandlerBase.
 */
package net.rim.ippp.ocsp2;

import net.rim.ippp.app.service.gateway.core.server.handler.base.HandlerBase;

public class OcspHandler extends HandlerBase {	
} // OcspHandler
