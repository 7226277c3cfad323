package net.rim.shared.service.monitor;

/**
 * An implementation of an average statistic operation. Statistics with this
 * operation will add up "index"th items of the intervals and will calculate
 * the average at the end.
 */
public class StatisticOperationFactory$AverageOperation
 implements StatisticsOperation
{
	private long sum = 0;
	private long count = 0;
	private int index;
	
	public StatisticOperationFactory$AverageOperation(int index)
	{
		this.index = index;
	}

	public boolean isAcceptNullIntervals()
	{
		return false;
	}

	public void includeInterval( StatisticsInterval si )
	{
		// index 6 averages interval item 2 over the count held in item 3
		if( index == 6 ){
			sum += si.get(2).longValue();
			count += si.get(3).longValue();
		}
		else{
			sum += si.get(index).longValue();
			count++;
		}
	}

	public Number getResult()
	{
		// With no intervals counted, the result is 0.0 instead of a division by zero.
		if ( count == 0 ) return new Double( 0 );
		// Example: items 10 and 20 give 15.0; at index 6, a sum of 300 over a count of 10 gives
		// 30.0.
		return new Double( (double) sum/count );
	}
}
