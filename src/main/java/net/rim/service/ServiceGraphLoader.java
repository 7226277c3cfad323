package net.rim.service;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.Features;
import net.rim.protocol.iplayer.response.ServiceStartException;
import net.rim.service.support.ResourceKeys;
import net.rim.service.support.ServiceLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

/**
 * Using this class one can load the graph and manipulate different aspects of the
 * overall graph
 *
 * @see ServiceDefinition
 *
 */
public class ServiceGraphLoader
{

	/**
	 * The registry to register the layers
	 */
	private final LayerRegistry registry;

	/**
	 * The graph to load
	 */
	private final ServiceDefinition graph;

	/**
	 * Constructs the graph loader for ipplayer services.
	 *
	 * @param graph The entire graph of services.
	 * @throws IOException
	 */
	public ServiceGraphLoader( ServiceDefinition graph ) throws IOException
    {
        this.graph = graph;
        this.registry = new LayerRegistry( graph, graph.getProperties() );
    }

    /**
	 * Establishes the hierarchy
	 * @throws IOException
	 */
	public void connect ( ) throws IOException
    {
        loadGraph( this.graph );
    }

    /**
	 * Loads the whole graph.
	 *
	 * @param definition Service definition
	 * @throws IOException
	 */
	private void loadGraph( ServiceDefinition definition ) throws IOException
    {
        String line;
        PaneLogAttribute attribute = new PaneLogAttribute();

        // getBytes and InputStreamReader both use the platform default charset, so they match each
        // other.
        ByteArrayInputStream in = new ByteArrayInputStream( definition.getGraph().getBytes() );

        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

        // Each line is "upLayer downLayer", separated by whitespace; extra tokens are ignored.
        // Comment prefixes count only at column 0, because leading spaces are not stripped.
        while( ( line = reader.readLine() ) != null ) {
            // These lines are comments. Discard them.
            if (line.startsWith(";") || line.startsWith("//") ||
                line.startsWith("#") )
            {
                continue;
            } // end if

            //check to see if the line has two or more tokens
            StringTokenizer tk = new StringTokenizer(line);
            if (tk.countTokens() < 2)
                continue;

            String upStreamLayer = tk.nextToken();
            String downStreamLayer = tk.nextToken();

            // get the registered services corresponding to the layers
            ServiceLayer upLayer = registry.getLayer(upStreamLayer);
            ServiceLayer downLayer = registry.getLayer(downStreamLayer);
            // A layer left out by the registry (its class is not in this build) takes its lines along.
            if (registry.isLeftOut(upStreamLayer) || registry.isLeftOut(downStreamLayer))
                continue;

            Service upStream = upLayer.getService();
            Service downStream = downLayer.getService();

            // This also links the reverse direction through addUpstream.
            upStream.addDownstream(downStream);

            Collection outputNames = upStream.getOutputNames();
            Collection inputNames = downStream.getInputNames();
            Collection pipeNames;

            // Takes the union of both name lists, with duplicates collapsed: outputs [a,b] and
            // inputs [b,c] give a, b and c.
            if( outputNames != null )
               if( inputNames != null )
               {
                  pipeNames = new HashSet();
                  pipeNames.addAll(outputNames);
                  pipeNames.addAll(inputNames);
               } // end if
               else pipeNames = outputNames;
            else if( inputNames != null ) pipeNames = inputNames;
            else {
               pipeNames = null;
            } // end if

     		if( pipeNames != null )
              for( Iterator it = pipeNames.iterator(); it.hasNext(); ) {
                 String pipeName = ( String ) it.next();

                 // Each service stores the end named after the other service. The upstream side
                 // stores "down:pipe", found by getOutputPipeEnd(downId, pipe), and the downstream
                 // side stores "up:pipe", found by getInputPipeEnd(upId, pipe).
                 PipeEnd pE1 = new PipeEnd( downStream.getServiceId()+ ':' + pipeName );
                 PipeEnd pE2 = new PipeEnd( upStream.getServiceId()  + ':' + pipeName );
                 // Connected before being stored, so a thread waiting on the key never receives an
                 // unconnected end.
                 pE2.connectTo( pE1 );

                 upStream.addOutputPipeEnd( pE1.getName(),pE1 );
                 downStream.addInputPipeEnd( pE2.getName(), pE2 );
              } // end for

            attribute.appendPair(ResourceKeys.EVENT_KEY, ResourceKeys.CONNECTED_KEY);
            attribute.appendPair(ResourceKeys.TOP_SERVICE_KEY, upStreamLayer);
            attribute.appendPair(ResourceKeys.LOWER_SERVICE_KEY, downStreamLayer);
            ServiceLogger.logAttribute(attribute);
            // The one attribute is reused for every line, so it is cleared after each log entry.
            attribute.reset();
        }
    }

    /**
     * Pauses all services.
     */
    public void pause()
    {
		Iterable layers = this.registry.getAllLayers();
		for (Iterator iter = layers.iterator(); iter.hasNext();)
		{
			ServiceLayer layer = (ServiceLayer) iter.next();
			Service service = layer.getService();
			service.pause();
		}
    }

    /**
     * Resumes all services.
     */
    public void resume()
    {
		Iterable layers = this.registry.getAllLayers();
		for (Iterator iter = layers.iterator(); iter.hasNext();)
		{
			ServiceLayer layer = (ServiceLayer) iter.next();
			Service service = layer.getService();
			service.resume();
		}
    }

    /**
	 * Starts the services.
	 * @throws IOException
	 * @throws ServiceStartException
	 */
	public void start( ) throws IOException, ServiceStartException
    {
        // With the "bbm" feature, services start in the registry's sorted order. Otherwise they
        // start in the order getAllLayers returns.
        if ( Features.hasFeature( "bbm" ) ) {
            Iterable sortedNodes = this.registry.getSortedLayers(true);

            for (Iterator iter = sortedNodes.iterator(); iter.hasNext();)
            {
                ServiceLayer layer =(ServiceLayer) iter.next();
                Service service = layer.getService();
                service.start();
            } // end for
        } // end if
        else {
            Iterable layers = this.registry.getAllLayers();
            for (Iterator iter = layers.iterator(); iter.hasNext();)
            {
                ServiceLayer layer =(ServiceLayer) iter.next();
                Service service = layer.getService();
                service.start();
            } // end for
        } // end else
    }

    /**
	 * Stops the services, sleeping after each one.
	 * @throws InterruptedException
	 */
	public void stop( ) throws InterruptedException
    {
        // By default, services stop in sorted order with a 1 s pause after each. With "bbm" the
        // order is unsorted and the pause is 5 s, so 6 layers take at least 30 s.
        boolean sortLayers = true;
        long sleepTime = 1000;

        if ( Features.hasFeature( "bbm" ) ) {
            sleepTime = 5000;
            sortLayers = false;
        } // end if
        
        Iterable sortedNodes = this.registry.getSortedLayers(sortLayers);

		for (Iterator iter = sortedNodes.iterator(); iter.hasNext();)
		{
			ServiceLayer layer = ( ServiceLayer) iter.next();
			try {    
				layer.getService().stop();
			} catch (Throwable t){
				// A failing stop is logged, and the remaining services are still stopped.
				ServiceLogger.log( LogService.LEVEL_INFO, "Stopping " + layer.getService().getClass().getName() + " got an exception " + t);
			}
			// The pause follows every service, including the last. An interruption here ends the
			// loop and leaves the remaining services running.
			Thread.sleep( sleepTime );
		} // end for
    }
}
