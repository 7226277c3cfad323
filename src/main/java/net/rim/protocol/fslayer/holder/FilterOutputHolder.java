/*
 * Holds one ServiceToServiceFilterOutputStream on top of HolderBase; getOutputStream returns null
 * until setOutputStream has been called.
 */
package net.rim.protocol.fslayer.holder;

import net.rim.service.ServiceToServiceFilterOutputStream;

public class FilterOutputHolder extends HolderBase
{
	private ServiceToServiceFilterOutputStream out;

	public FilterOutputHolder() {
	}

	public ServiceToServiceFilterOutputStream getOutputStream()
	{
		return out;
	}

	public void setOutputStream(ServiceToServiceFilterOutputStream out)
	{
		this.out = out;
	}

}
