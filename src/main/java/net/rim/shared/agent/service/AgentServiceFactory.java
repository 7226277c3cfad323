/*
 * Builds an agent service whose class name is the record's trimmed hostname, trying the normal
 * class lookup first and then AgentClassLoader, and initializes it.
 */
package net.rim.shared.agent.service;

import net.rim.shared.SharedLogger;
import net.rim.shared.agent.AgentRecord;

/**
 * A factory class which creates AgentService instances.
 *
 */
public class AgentServiceFactory {

	private static AgentClassLoader classLoader = new AgentClassLoader();
    
	public static AgentService create(AgentRecord record){
		AgentService service = null;
		try{
			service = (AgentService) Class.forName(record.getHostname().trim()).newInstance();
			service.initialize(record);
        }catch(ClassNotFoundException e){
			try{			    
				service= (AgentService) classLoader.getClass(record.getHostname().trim()).newInstance(); 
				service.initialize(record);
			}
			catch(Throwable t){
				SharedLogger.log(1, "create AgentService, dbClassLoader Exception: " + t.toString());
			}
		} catch(Throwable t){
            SharedLogger.log(1, "create AgentService Exception: " + t.toString());			
		} 
		// Failures are only logged; null comes back when no instance could be made.
		return service;
	}
}
