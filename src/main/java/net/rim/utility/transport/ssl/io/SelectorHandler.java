package net.rim.utility.transport.ssl.io;

/**
 * Common type so that one Selector can dispatch every kind of handler.
 */
public interface SelectorHandler 
{
  //Marker interface
  //This is necessary in order to permit us to use a single Selector
  //to demux events to all the different types of exposed
  //events we want to expose to the registering channel.
}
