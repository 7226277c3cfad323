/*
 * Builds a bridge's service graph and drives every service through its lifecycle calls. The
 * constructor has LayerTable create one service per layer from the graph's layer text and
 * properties. buildGraph then reads the graph text, linking the first two names on each line as an
 * upstream and downstream service and creating a linked pair of pipe ends for each connection
 * name. Each of the four All methods walks a snapshot of the layer entries in hashtable order, so
 * no order between services is guaranteed. Each calls one Service method on every service and
 * records it in currentService.
 */
package net.rim.ippp.bridge;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import net.rim.ippp.proxy.core.bridge.logging.LogKeys;
import net.rim.ippp.proxy.core.bridge.logging.ProxyLogger;
import net.rim.service.Service;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * creates the graph
 */

public class GraphBuilder {
    // table containing all the layers and their services
	private LayerTable layers;
    // the service most recently visited by the start/stop methods
	private Service currentService;
    // service graph which denotes the structure of a bridge
	private ServiceGraph graph;


	public GraphBuilder(ServiceGraph theGraph) throws Throwable {
		graph = theGraph;
		layers = new LayerTable(graph, theGraph.getProperties());
	}

    public void buildGraph () throws Throwable {
        make(graph);
    }

    private void make(ServiceGraph sGraph) throws Throwable{
        String nextLine = null;
		BufferedReader graphReader = null;

		ByteArrayInputStream baip =
			new ByteArrayInputStream(sGraph.getGraph().getBytes());
		graphReader = new BufferedReader(new InputStreamReader(baip));
		// The first line is read before the loop; the loop reads the next one at its end, so a
		// null from readLine ends the text.
		nextLine = graphReader.readLine();
		// One attribute object is reused for every linked pair and reset after each log call.
		PaneLogAttribute logAttribute = new PaneLogAttribute();

		while (nextLine != null) {
			// treat any line starting with ;, // or # as a comment
			if (!(nextLine.startsWith(";") ||
				nextLine.startsWith("//") ||
				nextLine.startsWith("#"))) {
				// Lines with fewer than two tokens are skipped and tokens after the second are
				// ignored, so "top low extra" links top downstream to low.
				StringTokenizer st = new StringTokenizer(nextLine);
				if (st.countTokens() >= 2) {
					String nodeName1 = st.nextToken();
					String nodeName2 = st.nextToken();

					// getLayer returns null for a name not declared as a layer, and the
					// dereference below then throws and aborts the whole build.
					LayerEntry ve1 = layers.getLayer(nodeName1);
					LayerEntry ve2 = layers.getLayer(nodeName2);
					Service s1 = ve1.getService();
					Service s2 = ve2.getService();

					s1.linkDownstream(s2);
					// get the Vectors of connections for the two services
					Vector theConnections = null;
					Vector c1 = s1.getDownstreamServices();
					Vector c2 = s2.getUpstreamServices();
					// Merging keeps all of c1 in order, including its duplicates, then appends
					// only c2 names not yet present: c1 [a, b] and c2 [b, c] give [a, b, c].
					if (c1 != null && c2 != null) {
						// if both services report connections, we want to merge
						// them
						theConnections = new Vector();
						int c1Size = c1.size();
						for (int i = 0; i < c1Size; i++) {
							theConnections.addElement(c1.elementAt(i));
						}
						int c2Size = c2.size();
						for (int i = 0; i < c2Size; i++) {
							String cstr = (String) c2.elementAt(i);
							if (!theConnections.contains(cstr)) {
								theConnections.addElement(cstr);
							}
						}
					} else if (c1 != null) {
						// With only one list present that vector itself is used; if both are null,
						// no pipes are made for this line.
						theConnections = c1;
					} else {
						theConnections = c2;
					}

					// create a linked pair of pipe ends for each connection
					if (theConnections != null) {
						int numLinks = theConnections.size();

						for (int i = 0; i < numLinks; i++) {
							String thisConnection = (String) theConnections.elementAt(i);
							// Each pipe end is named after the peer's service id. For s1 "top", s2
							// "low" and connection "data", s1 stores "low:data" downstream and s2
							// stores "top:data" upstream.
							String outPipeName = s2.getServiceId() + ':' + thisConnection;
							String inPipeName = s1.getServiceId() + ':' + thisConnection;
							PipeEnd outboundPipe = new PipeEnd(outPipeName);
							PipeEnd inboundPipe = new PipeEnd(inPipeName);

							// link joins each end's input to the other end's output, so objects
							// written on one side are queued on the other.
							inboundPipe.link(outboundPipe);
							s1.addDownstream(outboundPipe.getName(), outboundPipe);
							s2.addUpstream(inboundPipe.getName(), inboundPipe);
						}
					}

					logAttribute.append(LogKeys.eventKey, LogKeys.connectedKey);
					logAttribute.append(LogKeys.topServiceKey, nodeName1);
					logAttribute.append(LogKeys.lowerServiceKey, nodeName2);
					ProxyLogger.logAttribute(logAttribute);
					logAttribute.reset();
				}

			}
			nextLine = graphReader.readLine();
		}
    }

	//** start all
	public void startAll() throws Throwable {

		Service theService = null;
		// getLayerEntries enumerates a clone, so changes to the table during this loop do not
		// affect it.
		Enumeration e = layers.getLayerEntries();

		while (e.hasMoreElements()) {
			LayerEntry le = ((LayerEntry) e.nextElement());
			theService = le.getService();
			// Set before the call, so if a service throws, the field names that service and the
			// remaining services are skipped.
			currentService = theService;
			theService.initialize();
		}
	}


	 //** stop all
	public void stopAll() throws Throwable {

		Service theService = null;
		Enumeration e = layers.getLayerEntries();

		while (e.hasMoreElements()) {
			LayerEntry le = ((LayerEntry) e.nextElement());
			theService = le.getService();
			currentService = theService;
			theService.start2();
		}
	}


	 //** pauseAll

	public void pauseAll() throws Throwable {

		Service theService = null;
		Enumeration en = layers.getLayerEntries();

		while (en.hasMoreElements()) {
			LayerEntry le1 = ((LayerEntry) en.nextElement());
			theService = le1.getService();
			currentService = theService;
			theService.stop();
		}
	}


	//** resumeAll
	public void resumeAll() throws Throwable {
   		Service theService = null;
		Enumeration en = layers.getLayerEntries();
		while (en.hasMoreElements()) {
			LayerEntry le1 = ((LayerEntry) en.nextElement());
			theService = le1.getService();
			currentService = theService;
			theService.destroy();
		}
	}
}
