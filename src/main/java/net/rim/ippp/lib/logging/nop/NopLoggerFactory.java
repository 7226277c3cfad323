/*
 * Hands out the same stateless NopLogger for every requested name, so all output through this
 * factory is discarded.
 */
package net.rim.ippp.lib.logging.nop;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

/**
* Implementation of the {@code ILoggerFactory} interface
* which returns the shared nop logger.
*/
public class NopLoggerFactory implements ILoggerFactory {

	@Override
	public Logger getLogger(String name) {
		return NopLogger.INSTANCE;
	}

}
