package net.rim.protocol.iplayer.connection.handler.device.httpnio.pipeline;

import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.List;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.handler.HttpConnectionHandler;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter.FilterContext;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.failure.ErrorHandler2;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter2.ResponseFilter;
import net.rim.utility.buffer.Buffers;
import net.rim.utility.buffer2.DataTransfer;
import net.rim.utility.buffer2.ExpandableBufferFactory;
import net.rim.utility.buffer2.TransferFactory;
import net.rim.web.retrieval.protocol.HttpResponse;

/**
 * The ResponseHandler in an HTTP connection chain.
 */
public class FilteredResponseHandler extends ConnectionHandlerBase
{
	/**
	 * A List of Filters that can be used to alter the processing of specific responses.
	 */
	List filters;

	/**
	 * Create a new ResponseHandler using the provided filters.
	 */
	public FilteredResponseHandler(List filters, HttpConnectionHandler handler) {
		super(handler);
		this.filters = filters;
	}

	@Override
	public final void onWrite(FilterContext chain, Object data, DataTransfer future)
	{
		HttpResponse response = (HttpResponse) data;

		// A null response is replaced by a 500 error from the device connection, so the filters
		// always see a response.
		if (response == null) {
			response = deviceConnection.getResponse();
			String errorMessage = LogHelper.getResource("NULL_RESPONSE");
			ErrorHandler2.sendError(response, errorMessage, HttpURLConnection.HTTP_INTERNAL_ERROR);
		}

		boolean proceed = true;

		// Filters run in list order. The first one that rejects stops the rest.
		for (Iterator it = filters.iterator(); it.hasNext();) {
			ResponseFilter filter = (ResponseFilter) it.next();
			if (!filter.check(response, this.chain, deviceConnection)) {
				//this filter rejected the response, don't process any
				//further filters.
				proceed = false;
				break;
			}
		}

		if (!proceed) {

			if(future != null) future.cancel();
			// discard the response, but not the content
			byte[] content = response.getContent();
			// The transfer already in progress is cancelled, and the response's own content and
			// output stream are cleared.
			response.setContent(null);
			response.setDeviceOutputStream(null);

			if(content != null)
			{
				// Any content is re-sent through a new expandable transfer, so the body still
				// follows the response.
				future = new DataTransfer();
				future.setBufferPolicy(new ExpandableBufferFactory());
				TransferFactory.pump(Buffers.wrap(content), future);
			}
		}

		chain.forwardWrite(response, future);
	}

}
