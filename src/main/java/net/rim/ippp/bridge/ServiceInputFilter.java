package net.rim.ippp.bridge;

import java.io.IOException;

import net.rim.service.Service;

/**
 * All vectorpipedinputstreamfilters should inherit from this abstract class.
 */

public abstract class ServiceInputFilter extends ServiceFilter {
    // the name of the service this stream is attached to
    private String serviceName;
    // the stream with which this stream is attached to
    private PipedInput pipe;
    //the key
    private String key;

// create the kind of inputfilter
    public static ServiceInputFilter createInput(
		Service service, Object key, int index) {
		// Returns null both when createFilter fails and when the registered class is an output
		// filter, so callers must check the result.
		ServiceFilter filter =
			createFilter(service, key, true, index);
		if (filter instanceof ServiceInputFilter) {
			ServiceInputFilter newStream = (ServiceInputFilter)filter;
			// Key and service name are stored only after createFilter has already attached the
			// pipe.
			newStream.setKey((String)key);
			newStream.setServiceName(service.getServiceId());

			return (ServiceInputFilter) newStream;
		}
		return null;
    }

    /**
     * gets the name of the service this serviceinputfilterstream is attached with.
     */
    public String getServiceName() {
        return serviceName;
    }

    // return the vectorpipedinputstream
    public PipedInput getPipe() {
        return pipe;
    }

    public String getKey() {
        return this.key;
    }

    // reads the next object from this filter
    public abstract Object read() throws IOException;

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setPipe(PipedInput pipe) {
        this.pipe = pipe;
    }

    public void setKey(String key) {
        this.key = key;
    }

}
