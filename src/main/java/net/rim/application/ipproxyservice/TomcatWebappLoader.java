package net.rim.application.ipproxyservice;

import java.io.File;

import net.rim.application.ipproxyservice.logging.IPProxyServiceApplicationLogger;
import net.rim.utility.formatting.ThrowableStackTrace;

import org.apache.catalina.loader.WebappLoader;
import org.apache.catalina.startup.ClassLoaderFactory;

/**
 * Webapp loader that loads classes from the compiled classes of the
 * Tomcat work directory.
 */
class TomcatWebappLoader extends WebappLoader {
	/**
	 * Thread running Tomcat
	 */
	private final TomcatThread tomcatThread;

	/**
	 * Creates a class loader for the WEB-INF classes of the work directory.
	 *
	 *@return   the class loader, or null if it could not be created
	 */
	public ClassLoader getClassLoader() {
		try {
			File[] repos = new File[1];
			// One repository: <catalinaBase>/work/Standalone/localhost/_/WEB-INF/classes, built
			// with the platform separator so the path fits any OS.
			repos[0] = new File(tomcatThread.catalinaBase, "work" + File.separator + "Standalone" + File.separator + "localhost" + File.separator + "_" + File.separator + "WEB-INF" + File.separator + "classes");
			ClassLoader loader = null;
			try {
				// A failure is logged at level 1 and the method returns null rather than throwing.
				loader = ClassLoaderFactory.createClassLoader(repos, null, null);
			} catch (Exception e) {
				IPProxyServiceApplicationLogger
				    .log(1,
					 ThrowableStackTrace.toString(e));
			}
			return loader;
		} catch (NullPointerException e) {
			throw e;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (IndexOutOfBoundsException e) {
			throw e;
		}
	}

	/**
	 * Constructor for the TomcatWebappLoader object
	 *
	 *@param t  the thread running Tomcat
	 */
	private TomcatWebappLoader(TomcatThread t) {
		this.tomcatThread = t;
	}

	/**
	 * Constructor for the TomcatWebappLoader object
	 *
	 *@param t  the thread running Tomcat
	 *@param x  unused
	 */
	TomcatWebappLoader(TomcatThread t, LoaderAccess x) {
		// The second argument is ignored; only the Tomcat thread is kept.
		this(t);
	}
}
