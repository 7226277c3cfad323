package net.rim.ippp.core.engine.services.protocol.push.request.task;

import net.rim.ippp.core.engine.common.task.PushCancelResult;

/**
 * Merges results reported by several proxies for the same code. The first result is stored
 * unchanged, and status must be a String.
 */
public class ProxyStatusMergeTask extends PushCancelResult
{
	@Override
	public void setResult(String code, Object status)
	{
		String oldStatus = (String) getResult(code);
		String newStatus = (String) status;
		if (oldStatus != null)
		{
			if (!newStatus.equals(oldStatus))
			{
				// same status => keep original status
				// one proxy success + all failure => success
				// otherwise => most negative status (currently just one failure code)
				if (oldStatus.equals("1000") || newStatus.equals("1000"))
				{
					newStatus = "1000"; // success
				}
				else
				{
					newStatus = "2008"; // propagate cancellation result
				}
			}
		}

		super.setResult(code, newStatus);
	}
}
