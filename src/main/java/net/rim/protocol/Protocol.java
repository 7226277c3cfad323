package net.rim.protocol;

import net.rim.service.Service;

/**
 * Abstract class for protocols 
 */
public abstract class Protocol extends Service
{

}
