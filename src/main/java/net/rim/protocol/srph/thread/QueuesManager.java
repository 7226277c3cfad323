package net.rim.protocol.srph.thread;

import java.util.HashMap;
import java.util.Iterator;

import net.rim.protocol.gme.implementation.parsing.GmeMessage;
import net.rim.protocol.srph.SRPHprotocolSharedData;
import net.rim.protocol.srph.logging.SRPHLogConstants;
import net.rim.protocol.srph.logging.SRPHLogger;
import net.rim.protocol.srph.queue.DeviceQueue;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.threading.GeneralThreadGroup;
import net.rim.shared.service.log.LogService;

/**
 * Periodically drops device queues older than the flow-control timeout and resends their pending
 * packets through the datagram sender.
 */
public class QueuesManager extends Thread
{
	private long flowcontrolTimeOut;
	
	// tiempo a dormir entre checkeos, por defecto flowcontrolTimeOut / 100 o 50 ms., lo que sea mayor
	private long timeToSleep; 
	
	private PaneLogAttribute paneLogAttribute;
	
	public QueuesManager()
	{
		super (new GeneralThreadGroup("QueuesManagerGroup"),"SRPHQueuesManager");
		
		initialize();
	}
	
	public QueuesManager(ThreadGroup threadGroup, String threadName)
	{
		
		super(threadGroup, threadName);
		
		initialize();
	}
	

	// obtenemos el flowcontrol Timeout
	private void initialize()
	{
		try
		{
			// Values are milliseconds. The default is 600000 (10 min), and the default range is
			// 60000..1800000. A value outside the configured range falls back to 600000, not to
			// the nearest bound.
			flowcontrolTimeOut = Long.parseLong(SRPHprotocolSharedData.getProperties().getProperty("SMP.queue.flowcontrol.timeout", "600000"));
			
			long min = Long.parseLong(SRPHprotocolSharedData.getProperties().getProperty("SMP.queue.flowcontrol.timeout.min", "60000"));
			long max = Long.parseLong(SRPHprotocolSharedData.getProperties().getProperty("SMP.queue.flowcontrol.timeout.max", "1800000"));
			
			// lo restringimos al rango configurado (por defecto 1 min. a 30 mins.)
			if (flowcontrolTimeOut < min || flowcontrolTimeOut > max )
			{
				// usamos el valor por defecto de 10 mins
				flowcontrolTimeOut = 600000;
			}

		}
		catch(Throwable t)
		{
			// A property that cannot be parsed also falls back to 600000.
			flowcontrolTimeOut = 600000;
			SRPHLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR, t);
		}

		
		// Add Log reference if on
		if (SRPHprotocolSharedData.isLoggingOn())
		{
			paneLogAttribute = new PaneLogAttribute();
		}

	}

	/**
	 * This method logs the pending queue removal to the log file.
	 * 
	 * @param deviceID
	 *            the pin of the device whose queue was removed
	 */
	private void logRemoved(String deviceID)
	{
		paneLogAttribute.append(SRPHLogConstants.Attribute_EVENT,
				SRPHLogConstants.Value_RemovedQueue);
		paneLogAttribute.append(SRPHLogConstants.Attribute_DEVICEPIN, deviceID);

		// Log it
		SRPHLogger.log(LogService.LEVEL_DEBUG, paneLogAttribute);

		paneLogAttribute.reset();
	}
	
	// por cada una de las colas, si ya expiro el timeout, la quito y reenvio sus paquetes pendientes
	public void run()
	{
		SRPHLogger.logThreadStatus(LogService.LEVEL_DEBUG, Thread.currentThread().getName(),

		SRPHLogConstants.Value_Started);
		
		// One hundredth of the timeout, with a floor of 50 ms: 600000 gives 6000 ms, and 60000
		// gives 600 ms.
		timeToSleep = flowcontrolTimeOut / 100;
		
		if (timeToSleep < 50) timeToSleep = 50;
		
		HashMap queues = SRPHprotocolSharedData.getSendingQueueManager().getDevicesQueues();
		
		while (!SRPHprotocolSharedData.isLayerStopping())
		{
			try
			{
				// lock exclusivo sobre el mapa de colas mientras se recorre
				synchronized (queues)
				{
					// The queue map stays locked for the whole sweep, including the resends, so
					// other users of the map wait until the sweep ends.
					Iterator it = queues.keySet().iterator();
					while (it.hasNext())
					{
						DeviceQueue aQueue = null;
						Object hashKey = it.next();
						
						aQueue = (DeviceQueue)queues.get(hashKey);
						
						// Pending packets are taken before the entry is removed. Removal goes
						// through the iterator so the sweep can continue without a
						// ConcurrentModificationException.
						if (aQueue != null)
						{
							// la cola supero el flowcontrolTimeOut
							if (System.currentTimeMillis() - aQueue.getStartTime() >= flowcontrolTimeOut)
							{
								// 1ro sacamos todos los packetes que haya
								Object[] pkts = aQueue.getAllPending();

								// borramos la cola
								it.remove();
								
								// ahora enviamos los paquetes pendientes
								if (pkts != null && pkts.length > 0)
								{
									DatagramPacketSender sender = SRPHprotocolSharedData.getDatagramPacketSender();
									
									for (int i = 0; i < pkts.length; i++)
									{
										if (pkts[i] instanceof GmeMessage)
										{
											sender.send((GmeMessage)pkts[i]);
										}
										
									}
								}

								// dejamos los mensajes correspondientes en el log
								if (SRPHprotocolSharedData.isLoggingOn())
								{
									logRemoved((String) hashKey);
								}
								
							}
						}

					}
				}
				
				try
				{
					// The sleep happens outside the lock, so other threads can reach the map
					// between sweeps.
					Thread.sleep(timeToSleep);
				}
				catch (InterruptedException t)
				{
					this.interrupt();
				}
				
			}
			catch(Throwable t)
			{
				// A failure aborts the current sweep and skips the sleep, so the next sweep starts
				// at once.
				SRPHLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR, t);
			}
		}
		
		SRPHLogger.logThreadStatus(LogService.LEVEL_DEBUG, Thread.currentThread().getName(),

		SRPHLogConstants.Value_Stopped);
	}
}
