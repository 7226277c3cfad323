/*
 * Owns the layer registry built from a configuration and drives every loaded service through its
 * lifecycle. The constructor only loads the layers; pipes between services are created only by
 * connect, which reads the configuration's graph text. start, pause and resume walk a cloned
 * snapshot of the registry in Hashtable order, while stop walks the layers sorted by priority and
 * then service id.
 */
package net.rim.service;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import net.rim.application.ipproxyservice.Features;
import net.rim.protocol.iplayer.exception.IPLayerException;
import net.rim.service.logging.LogKeys;
import net.rim.service.logging.ServiceLog;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class ServiceManager {
	private ServiceLayerRegistry registry;
	private ServiceConfiguration config;

	public ServiceManager(ServiceConfiguration config) throws IOException {
		this.config = config;
		registry = new ServiceLayerRegistry(config, config.getProperties());
	}

	public void connect() throws IOException {
		wireServices(config);
	}

	/**
	 * Reads the service graph line by line and connects each pair of
	 * services named on a line with pipes for every shared client.
	 * Lines starting with ";", "//" or "#" are comments.
	 * 
	 * @param config
	 * @throws IOException
	 */
	private void wireServices(ServiceConfiguration config) throws IOException {
		ByteArrayInputStream part = new ByteArrayInputStream(config.getGraph()
				.getBytes());
		BufferedReader in = new BufferedReader(new InputStreamReader(part));
		String line = in.readLine();

		PaneLogAttribute logAttribute = new PaneLogAttribute();
		while (line != null) {
			// Comment markers count only at the very start of a line; a line with spaces before #
			// is tokenized as an ordinary edge.
			if (line.startsWith(";") || line.startsWith("//")
					|| line.startsWith("#")) {
				line = in.readLine();
				continue;
			}

			StringTokenizer st = new StringTokenizer(line);
			// Blank or one-word lines are skipped, and any tokens after the second are ignored.
			if (st.countTokens() < 2) {
				line = in.readLine();
				continue;
			}
			String from = st.nextToken();
			String to = st.nextToken();
			// findLayer returns null for an id with no LAYER.LOAD entry, and getService on that
			// null throws NullPointerException, which ends wiring for the rest of the graph.
			ServiceLayer fromServiceLayer = registry.findLayer(from);
			ServiceLayer toServiceLayer = registry.findLayer(to);
			Service fromService = fromServiceLayer.getService();
			Service toService = toServiceLayer.getService();

			fromService.connectTo(toService);

			Vector masterIpppFilterUsage = new Vector();
			Vector fromServiceUsage = fromService.getOutgoingClients();
			Vector toServiceUsage = toService.getIncomingClients();
			// The merge keeps the sender's outgoing clients in order and appends the receiver's
			// incoming clients not yet listed, e.g. [a, b] and [b, c] give [a, b, c]; if one side
			// is null the other side's Vector is used as is, and if both are null no pipes are
			// made.
			if (fromServiceUsage != null) {
				if (toServiceUsage != null) {
					// loop and merge
					int fromServiceCount = fromServiceUsage.size();
					for (int i = 0; i < fromServiceCount; i++) {
						masterIpppFilterUsage.addElement(fromServiceUsage
								.elementAt(i));
					}

					int toServiceCount = toServiceUsage.size();
					for (int i = 0; i < toServiceCount; i++) {
						String curToIPPPUser = (String) toServiceUsage.elementAt(i);
						if (!(masterIpppFilterUsage.contains(curToIPPPUser))) {
							masterIpppFilterUsage.addElement(curToIPPPUser);
						}
					}
				} else {
					masterIpppFilterUsage = fromServiceUsage;
				}
			} else {
				masterIpppFilterUsage = toServiceUsage;
			}

			if (masterIpppFilterUsage != null) {
				int count = masterIpppFilterUsage.size();
				for (int i = 0; i < count; i++) {
					Object client = masterIpppFilterUsage.elementAt(i);
					// One pipe pair is made per client: with from id SRP, to id GME and client a,
					// the pipes are named GME:a and SRP:a, the sender stores GME:a as an output
					// pipe and the receiver stores SRP:a as an input pipe.
					String toKey = toService.getServiceId() + ':' + (String) client;
					String fromKey = fromService.getServiceId() + ':' + (String) client;

					ServicePipe pTo = new ServicePipe(toKey);
					ServicePipe pFrom = new ServicePipe(fromKey);

					pFrom.connect(pTo);

					fromService.addOutputPipe(pTo.getName(), pTo);
					toService.addInputPipe(pFrom.getName(), pFrom);
				}
			}

			logAttribute.setAttribute(LogKeys.KIND, LogKeys.WIRE);
			logAttribute.setAttribute(LogKeys.FROM, from);
			logAttribute.setAttribute(LogKeys.TO, to);
			ServiceLog.logAttribute(logAttribute);
			logAttribute.reset();

			line = in.readLine();
		}
	}

	public void pause() {
		Enumeration layers = registry.list();
		while (layers.hasMoreElements()) {
			ServiceLayer layer = (ServiceLayer) layers.nextElement();
			layer.getService().pause();
		}
	}

	public void resume() {
		Enumeration layers = registry.list();
		while (layers.hasMoreElements()) {
			ServiceLayer layer = (ServiceLayer) layers.nextElement();
			layer.getService().resume();
		}
	}

	/**
	 * 
	 * @throws IOException
	 * @throws IPLayerException
	 */
	public void start() throws IOException, IPLayerException {
		Enumeration layers = registry.list();
		while (layers.hasMoreElements()) {
			ServiceLayer layer = (ServiceLayer) layers.nextElement();
			// An exception from a service's start propagates and ends the loop, so layers after it
			// in snapshot order are not started.
			layer.getService().start();
		}
	}

	/**
	 * Stops all services one after another, pausing between each.
	 * 
	 * @throws InterruptedException
	 */
	public void stop() throws InterruptedException {
		boolean descending = true;
		long sleep = 1000;

		// Without the bbm feature the layers stop from the highest priority value down with one
		// second between them; with it they stop from the lowest up with five seconds.
		if (Features.hasFeature("bbm")) {
			descending = false;
			sleep = 5000;
		}

		for (ServiceLayer layer : (Set<ServiceLayer>) registry.sortedServices((!descending))) {
			Service service = layer.getService();
			try {
				service.stop();
			} catch (Throwable thrown) {
				// A failing stop is logged at level 3, and the loop goes on to stop the remaining
				// layers.
				ServiceLog.log(3,
						"Stopping " + service.getClass().getName()
								+ " got an exception " + thrown);
			}
			// The pause follows every layer, the last one included; an interrupt here propagates
			// and leaves the later layers unstopped.
			Thread.sleep(sleep);
		}
	}
}
