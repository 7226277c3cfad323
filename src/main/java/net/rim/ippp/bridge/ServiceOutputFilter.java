/*
 * Base for output filters. createOutput asks the shared factory for the output-side filter
 * registered for the service, key and index, then stamps it with the key and the service id.
 * Subclasses implement write, and the factory supplies the PipedOutput they hold. Unlike
 * createInput, which returns null, this throws when the factory does not give back an output
 * filter.
 */
package net.rim.ippp.bridge;

import java.io.IOException;

import net.rim.ippp.proxy.core.bridge.logging.ProxyLogger;
import net.rim.service.Service;

/**
 * All vectorpipedoutputstreamfilters should inherit from this abstract class.
 */

public abstract class ServiceOutputFilter extends ServiceFilter {
    private String serviceName;
    private PipedOutput pipe;
    private String key;

//create the serviceoutputfilter
	public static ServiceOutputFilter createOutput(Service service,
		Object key, int index) throws Throwable {
		ServiceOutputFilter newStream = null;
		ServiceFilter filter = ServiceFilter.createFilter(service, key, false, index);
		if (filter instanceof ServiceOutputFilter) {
			newStream = (ServiceOutputFilter) filter;
			// The key is cast to String, so a key of any other type fails here with a
			// ClassCastException.
			newStream.setKey((String) key);
			newStream.setServiceName(service.getServiceId());
		} else {
			throw new Throwable(" " + ProxyLogger.encodeKey("CLASS_NOT_INSTANCEOF_1")
			+ " " + filter.getClass() + " " + ProxyLogger.encodeKey("CLASS_NOT_INSTANCEOF_2")
			+" ServiceToServiceFilterOutputStream");
		}
		return newStream;
	}

    public String getKey() {
        return key;
    }

    public PipedOutput getPipe() {
        return pipe;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPipe(PipedOutput pipe) {
        this.pipe = pipe;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

	public abstract void write(Object object) throws IOException;

}
