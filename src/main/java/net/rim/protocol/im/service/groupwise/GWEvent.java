/*
 * Pairs an event code from GWProtocolDecoder with its decoded values, held in wire order as the
 * decoder's data-type objects.
 */
package net.rim.protocol.im.service.groupwise;

import java.util.Vector;

public class GWEvent {

	int _event;
	Vector _eventData;
	
	public GWEvent(int event, Vector eventData)
	{
		_event = event;
		_eventData = eventData;
	}

	int getEvent()
	{
		return _event;
	}
	
	Vector getEventData()
	{
		return _eventData;
	}
}
