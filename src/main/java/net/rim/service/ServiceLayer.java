package net.rim.service;

import java.io.FileInputStream;
import java.util.Properties;
import java.util.StringTokenizer;

import net.rim.service.support.ServiceLogger;
import net.rim.utility.buffer.StreamUtils;
import net.rim.utility.props.IndirectProperties;

/**
 * Retrieves and stores a single service layer mapping, which
 * associates a service layer with an implementing class.
 */
public class ServiceLayer {
	private final Properties props;
	private final Service service;
	
	public ServiceLayer(String serviceId, String classTuple, Properties defaultEngineProperties) {
		try {
			FileInputStream glob = null;


			// The tuple is "class name[,properties file]", for example
			// "a.b.MyService,conf/layer.properties". Tokens after the second are ignored.
			StringTokenizer fakeoutput = new StringTokenizer(classTuple, ",");
			int n = fakeoutput.countTokens();
		

			// An empty tuple, or one made only of commas, has no class name.
			if (n < 1) {
				throw new Throwable (ServiceLogger.getResource("FULL_CLASS_NAME") + " ");
			}

			try {

				String sname = fakeoutput.nextToken().trim();
				// create a new instance of the service directly
				service = (Service) Class.forName(sname).newInstance();
				getService().setServiceId(serviceId);
			} catch (Exception e) {
				// The original exception is not kept as the cause.
				throw new Throwable (ServiceLogger.getResource("SERVICE") + " " + serviceId + " " + ServiceLogger.getResource("CLASS_ASSOCIATED") + " ");
			}

			// load the properties for the current service
			props = new IndirectProperties(defaultEngineProperties);
			if (n > 1) { // if there was an additional property file specified
				try {
					String gppath = fakeoutput.nextToken().trim();
					// A blank path after the comma loads nothing.
					if (!gppath.equals("")) {// if a valid path was specified
						glob = new FileInputStream(gppath);
						getProperties().load(glob);
					}

				} finally {
					//close input stream
					StreamUtils.close(glob);
				
				}
			}

			// set the properties to the service
			service.setProperties(props);
		} catch (Throwable thrown) {
			// Rethrows without declaring, so callers see the original Throwable.
			throw sneakyThrow(thrown);
		}
	}

	public Service getService() {
		return service;
	}
	
	public Properties getProperties() {
		return props;
	}
	/**
	 * Returns the service's priority.
	 */
	public int getServiceVersion() {
		return service.getPriority();
	}

	/**
	 * Rethrows the given throwable without requiring it to be declared.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
