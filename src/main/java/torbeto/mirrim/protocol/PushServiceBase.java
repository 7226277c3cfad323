package torbeto.mirrim.protocol;

import net.rim.service.Service;

/**
 * An abstract base class, implemented for the purpose of giving
 * general classes and services a class that is identifiable as
 * a service with the Push Protocol service.
 */ 
public abstract class PushServiceBase extends Service
{
}
