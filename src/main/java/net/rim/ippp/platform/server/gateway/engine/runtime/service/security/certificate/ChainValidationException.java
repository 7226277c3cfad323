/*
 * Checked exception for a failed certificate chain validation; it carries no data.
 */
package net.rim.ippp.platform.server.gateway.engine.runtime.service.security.certificate;

public class ChainValidationException extends Exception { }
