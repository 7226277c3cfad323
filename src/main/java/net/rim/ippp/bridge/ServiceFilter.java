/*
 * Creates filters bound to a service's pipe ends. findFilterClass builds a lookup key from service
 * id, connection key, IN or OUT and index, and looks it up in a static map filled on first use.
 * createFilter instantiates the class found and attaches it to the pipe end the service holds
 * under the key: the pipe end's input for an input filter, its output for an output filter. Any
 * failure is printed and ends in a null return.
 */
package net.rim.ippp.bridge;

import java.util.Hashtable;

import net.rim.ippp.proxy.core.bridge.logging.ProxyLogger;
import net.rim.service.Service;

/**
	* Base class for inputfilterstream & outputfilterstream classes
	*/

public abstract class ServiceFilter {

	// maintain a map of filter keys to classes
	private static Hashtable filterClassMap;

    public static ServiceFilter createFilter(Service service, Object key,
		boolean isIn, int iNum) {

        Class filterClass;
        try {

			// A service "top", key "data", input side and index 1 give the lookup key
			// "topdataIN1".
			filterClass = findFilterClass(service, key, isIn, iNum);
            if (filterClass == null) {
                throw new Throwable(" " + ProxyLogger.encodeKey("FILTERSERVICE_NOT_DEFINED"));
            }

			Object filter = filterClass.newInstance();

			if (filter instanceof ServiceInputFilter) {
				Service theService = service;
				PipeEnd vSP = null;
				// The downstream side is checked first, so a key held on both sides uses its
				// downstream pipe end.
				if (theService.containsDownstream(key)) {
					vSP = theService.getDownstreamLink(key);
				} else {
					vSP = theService.getUpstreamLink(key);
				}
				if (vSP == null) {
                    throw new Throwable(ProxyLogger.encodeKey("PIPE_BETWEEN_SERVICE_1") + " " + service.getServiceId() + " " +
                        ProxyLogger.encodeKey("PIPE_BETWEEN_SERVICE_2") +" "+ key + " " + ProxyLogger.encodeKey("DOES_NOT_EXIST"));
                }
                ((ServiceInputFilter) filter).setPipe(vSP.getInput());
				theService = null;
				vSP = null;
                return (ServiceInputFilter) filter;
            }
			else if (filter instanceof ServiceOutputFilter ) {
				Service theService = service;
				PipeEnd vSP = null;
				if (theService.containsDownstream(key)) {
					vSP = theService.getDownstreamLink(key);
				} else {
					vSP = theService.getUpstreamLink(key);
				}
				if (vSP == null) {
                    throw new Throwable(ProxyLogger.encodeKey("PIPE_BETWEEN_SERVICE_1") + " " + service.getServiceId() + " " +
                        ProxyLogger.encodeKey("PIPE_BETWEEN_SERVICE_2") + " " + key + " " + ProxyLogger.encodeKey("DOES_NOT_EXIST"));
                }
				((ServiceOutputFilter) filter).setPipe(vSP.getOutput());
				theService = null;
				vSP = null;
                return (ServiceOutputFilter) filter;
			}
			else {
				throw new Throwable(ProxyLogger.encodeKey("INSTANCE_FILTER_STREAM"));
			}

        } catch (Throwable t) {
				// Missing classes, missing pipes and wrong filter types all end here and fall
				// through to return null, so callers must expect null.
				t.printStackTrace();
        }

        return null;
    }

    private static Class findFilterClass(Service service, Object key,
		boolean isInput, int iNum) {

		// create the map if necessary
		if (filterClassMap == null)
			try {
				// If creating the map throws, the error is logged and the field stays null, so the
				// next lookup tries again.
				filterClassMap = newFilterClassMap();
			} catch (Throwable t) {
			ProxyLogger.logException(t);
			}

		StringBuffer nameBuffer = new StringBuffer();
		nameBuffer.append(service.getServiceId()).append((String)key)
			.append((isInput) ? "IN" : "OUT").append(iNum);
		Class theClass = (Class) filterClassMap.get(nameBuffer.toString());

		return theClass;
    }

	public synchronized static Hashtable newFilterClassMap() {
		return new AdapterRegistry();
	}
}
