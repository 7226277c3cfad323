/*
 * Creates a TCPObjectPool the first time it is asked and returns that same pool afterwards.
 */
package net.rim.protocol.iplayer.packet.protocolconnection;

import net.rim.shared.management.ObjectPool;
import net.rim.shared.management.PoolManagementPolicy;

public class TCPPoolManagementPolicy extends PoolManagementPolicy
{

	public ObjectPool createObjectPool()
	{
		// The pool is stored in the inherited objectPool field, so later calls reuse it.
		if (objectPool == null)
		{
			objectPool = new TCPObjectPool();
		}
		return objectPool;
	}
}
