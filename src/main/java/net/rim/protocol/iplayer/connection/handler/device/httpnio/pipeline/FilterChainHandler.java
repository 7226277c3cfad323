/*
 * Runs an incoming HttpRequest through a list of RequestFilter objects in list order, and forwards
 * it down the chain only if every filter accepts it.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.pipeline;

import java.util.Iterator;
import java.util.List;

import net.rim.protocol.iplayer.connection.handler.HttpConnectionHandler;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter.FilterContext;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filters.RequestFilter;
import net.rim.utility.buffer2.DataTransfer;
import net.rim.web.retrieval.protocol.HttpRequest;

public class FilterChainHandler extends ConnectionHandlerBase
{
    /**
     * Raw list whose elements are cast to RequestFilter as they are applied, so an element of any
     * other type throws ClassCastException.
     */
    List filters;

    public FilterChainHandler(List filters, HttpConnectionHandler deviceConnection)
    {
        super(deviceConnection);
        this.filters = filters;
    }

    @Override
    public final void onReceive(FilterContext chain, Object dataObject, DataTransfer dp)
    {
        HttpRequest httpRequest = (HttpRequest)dataObject;
        boolean abortCondition = false;
        for (Iterator it = filters.iterator(); it.hasNext();)
        {
            RequestFilter filter = (RequestFilter)it.next();
            // The first filter that returns false stops the loop: later filters are not applied,
            // and the request goes no further down the chain from this handler.
            if (!filter.apply(httpRequest, this.chain, deviceConnection))
            {
                abortCondition = true;
                break;
            }
        }
        if (!abortCondition)
        {
            chain.forwardReceive(httpRequest, dp);
        }
    }
}
