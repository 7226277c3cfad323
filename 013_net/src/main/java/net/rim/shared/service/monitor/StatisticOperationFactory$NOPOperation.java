package net.rim.shared.service.monitor;

/**
 * An implementation of a NOP statistic operation. This operation doesn't do
 * anything to the intervals, and always generates a zero result.
 */
public class StatisticOperationFactory$NOPOperation
 implements StatisticsOperation
{
	/**
	 * The same Long instance is returned on every call.
	 */
	private final Long zero = new Long(0);

	public boolean isAcceptNullIntervals()
	{
		return false;
	}

	public void includeInterval( StatisticsInterval si )
	{
		// Do nothing
	}

	public Number getResult()
	{
		return zero;
	}
}
