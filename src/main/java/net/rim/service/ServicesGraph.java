/*
 * Holds the services named in a graph configuration and wires them together. The constructor
 * builds a ServicesList from the configuration. connect then reads the graph text line by line:
 * for each "top lower" pair it registers the lower service with the top one and creates a linked
 * pair of pipe ends for every virtual pipe name either side declares. start, pause, resume and
 * stop make the same call on each service in the list, in the order the list's hashtable
 * enumerates them.
 */
package net.rim.service;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import net.rim.service.logging.ServiceControlManagerLogger;
import net.rim.service.logging.ServiceLogConstants;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public  class ServicesGraph {

	private ServicesList		aServicesList;
	/**
	 * Used only as the loop variable of the lifecycle methods, and it keeps the last service
	 * visited.
	 */
	private Service				aService;
	private ServiceGraphConfiguration aServiceGraphConfiguration  ;
	
	/**
	 * Builds the list of services from the given configuration.
	 */
	public ServicesGraph(ServiceGraphConfiguration aServiceGraphConfiguration)  throws Throwable  {
		this.aServiceGraphConfiguration = aServiceGraphConfiguration;
		aServicesList = new ServicesList(this. aServiceGraphConfiguration,aServiceGraphConfiguration.getProperties());
	}
	/**
	 * Connect services according services graph description.
	 */
	public void connect()
	throws Throwable
	{ 
		connect(aServiceGraphConfiguration);
	}
	
	 /**
     * Connect services according services graph description.
     */
    private void connect(ServiceGraphConfiguration aServiceControlManagerConfiguration)
    throws Throwable {
        // getBytes and InputStreamReader both use the platform default charset, so the text reads
        // back unchanged.
        ByteArrayInputStream bais = new ByteArrayInputStream(aServiceControlManagerConfiguration.getGraph().getBytes());
        BufferedReader reader = new BufferedReader(new InputStreamReader(bais));
        String line  = reader.readLine();
        String topServiceId, lowerServiceId;
        ServiceRecord lowerServiceRecord, topServiceRecord;
        Service topService, lowerService;
        Vector pipeNames, topVirtualPipeNames, lowerVirtualPipeNames;
        PipeEnd lowerPipeEnd, topPipeEnd;
        int pipeNamesSize;
        String currentPipeName, topPipeEndName, lowerPipeEndName;
        PaneLogAttribute lAttribute = new PaneLogAttribute();
        while(line != null)  {
            // Lines starting with ";", "//" or "#" are comments, blank lines have no tokens and
            // fail the count check, and tokens after the second are ignored; for "A B", A is the
            // top service and B the lower one.
            if(      (!line.startsWith(";"))
                        && (!line.startsWith("//"))
                        && (!line.startsWith("#"))    )  {
                StringTokenizer stringTokenizer = new StringTokenizer(line);
                if(stringTokenizer.countTokens() >= 2)  {
                    topServiceId    = stringTokenizer.nextToken();
                    lowerServiceId  = stringTokenizer.nextToken();
                    topServiceRecord = aServicesList.getServiceRecord(topServiceId);
                    lowerServiceRecord = aServicesList.getServiceRecord(lowerServiceId);
                    // An id not in the list gives a null record from the Hashtable, and the
                    // NullPointerException here leaves connect with the remaining lines unread.
                    topService = ((topServiceRecord.getService()) );
                    
                    lowerService =	((lowerServiceRecord.getService()) );
                    topService.registerLowerService(lowerService);
                    pipeNames = new Vector();
                    topVirtualPipeNames = topService.getLowerVirtualPipeNames();
                    lowerVirtualPipeNames = lowerService.getHigherVirtualPipeNames();
                    // Pipe names are merged as a union with the top's names first: top [x, y] and
                    // lower [y, z] give [x, y, z]. If only one side has a list, that list is used
                    // alone, and if neither has one no pipes are made.
                    if(topVirtualPipeNames != null)  {
                        if(lowerVirtualPipeNames != null)  {
                            pipeNamesSize = topVirtualPipeNames.size();
                            for(  int i = 0;  i<pipeNamesSize;  i++  )  {
                                pipeNames.addElement(topVirtualPipeNames.elementAt(i));
                            }
                            pipeNamesSize = lowerVirtualPipeNames.size();
                            for(  int i = 0;  i<pipeNamesSize;  i++  )  {
                                currentPipeName = (String)lowerVirtualPipeNames.elementAt(i);
                                if(!pipeNames.contains(currentPipeName))  {
                                    pipeNames.addElement(currentPipeName);
                                }
                            }
                        }  else  {
                            pipeNames = topVirtualPipeNames;
                        }
                    }  else  {
                        pipeNames = lowerVirtualPipeNames;
                    }
                    if(pipeNames != null)  {
                        pipeNamesSize = pipeNames.size();
                        for(  int i = 0;  i<pipeNamesSize;  i++  )  {
                            currentPipeName = (String)pipeNames.elementAt(i);
                            // Each end is named after the service at the other side. For pipe "p"
                            // between top T and lower L, T stores an end named "L:p" among its
                            // lower ends and L stores one named "T:p" among its higher ends, even
                            // though the local variable names read the other way round.
                            topPipeEndName = lowerService.getServiceID() + ':' + currentPipeName;
                            lowerPipeEndName = topService.getServiceID() + ':' + currentPipeName;
                            lowerPipeEnd = new PipeEnd(topPipeEndName);
                            topPipeEnd  = new PipeEnd(lowerPipeEndName);
                            // The two ends are linked before being registered, so each service
                            // receives an end already joined to its neighbour.
                            topPipeEnd.connectTo(lowerPipeEnd);
                            topService.addLowerVirtualPipeEnd(lowerPipeEnd.getName(), lowerPipeEnd);
                            lowerService.addHigherVirtualPipeEnd(topPipeEnd.getName(), topPipeEnd);
                        }
                    }
                    lAttribute.append(ServiceLogConstants.Attribute_EVENT,ServiceLogConstants.Value_Connected);
                    lAttribute.append(ServiceLogConstants.Attribute_TOPSERVICE,topServiceId);
                    lAttribute.append(ServiceLogConstants.Attribute_LOWERSERVICE,lowerServiceId);
                    ServiceControlManagerLogger.log(lAttribute);
                    // The attribute object is reused for each graph line, so it is cleared after
                    // logging to keep one connection's fields out of the next entry.
                    lAttribute.reset();
                }
            }
            line = reader.readLine();
        }                                                                                                                   
    }                                                     
	
	/**
	 * ServicesGraph paused (start or resume after).
	 */
	public void pause()
	throws Throwable
	{ 
		// list() enumerates a copy of the table, so services added or removed meanwhile do not
		// disturb the loop, but an exception from one service stops the loop before the rest are
		// paused.
		for(	Enumeration enumeration = aServicesList.list();
				enumeration.hasMoreElements();	)  {
			aService	= ((ServiceRecord)enumeration.nextElement()).getService();
			aService.pause();
		}
	}
	/**
	 * ServicesGraph resumed  if pause.
	 */
	public void resume()
	throws Throwable
	{  
		// As with pause, the first service that throws leaves the remaining ones not resumed.
		for(	Enumeration enumeration = aServicesList.list();
				enumeration.hasMoreElements();	)  {
			aService	= ((ServiceRecord)enumeration.nextElement()).getService();
			aService.resume();
		}
	}
	/**
	 * ServicesGraph started.
	 */
	public void start()
	throws Throwable
	{  
		// Services start in hashtable order, not in graph order, so no service can rely on a
		// neighbour having started first.
		for(	Enumeration enumeration = aServicesList.list();
				enumeration.hasMoreElements();	)  {
			aService	= ((ServiceRecord)enumeration.nextElement()).getService();
			aService.start();
		}
	}
	/**
	 * ServicesGraph stopped.
	 */
	public void stop()
	throws Throwable
	{ 
		// The first exception propagates and the services after it are not stopped.
		for(	Enumeration enumeration = aServicesList.list();
				enumeration.hasMoreElements();	)  {
			aService	= ((ServiceRecord)enumeration.nextElement()).getService();
			aService.stop();
		}
	}
}
