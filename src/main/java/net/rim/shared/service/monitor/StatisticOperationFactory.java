/*
 * Turns StatisticsInterval field indexes or operation names into aggregating operations. A caller
 * feeds each interval to includeInterval and then reads getResult. Every known field or name gets
 * a new object, because each one keeps running state. Every unknown field or name gets one shared
 * no-op operation that always returns 0.
 */
package net.rim.shared.service.monitor;

public class StatisticOperationFactory {
	// Aggregate Operators
	public static final String OPERATION_TOTAL = "TOTAL";
	public static final String OPERATION_INSTANT = "INSTANT";
	public static final String OPERATION_MIN = "MIN";
	public static final String OPERATION_MAX = "MAX";
	public static final String OPERATION_COUNT = "COUNT";
	public static final String OPERATION_AVERAGE = "AVERAGE";	
	public static final String OPERATION_NOOP = "NOOP";
	
	// It does nothing!
	private static final StatisticsOperation NO_OP_OPERATION = new NOPOperation();
	
	/**
	 * Private constructor, so the class is used only through its static methods.
	 */
	private StatisticOperationFactory(){
		
	}
	
	/**
	 * Gives the operation name for a field. For example, TOTAL (2) gives "TOTAL", while START_TIME
	 * (4), END_TIME, SAMPLING_RATE and TIME_AVERAGE fall to "NOOP".
	 */
	public static String getOperationNameForField(int index){
		switch (index){
			case StatisticsInterval.MAX :
				return OPERATION_MAX;
			case StatisticsInterval.MIN :
				return OPERATION_MIN;
			case StatisticsInterval.TOTAL :
				return OPERATION_TOTAL;
			case StatisticsInterval.COUNT :
				return OPERATION_COUNT;
			case StatisticsInterval.AVERAGE :
				return OPERATION_AVERAGE;
			case StatisticsInterval.INSTANT :
				return OPERATION_INSTANT;
			default :
				return OPERATION_NOOP;
		}
	}
	
	/**
	 * Returns a new operation for each call, since a shared instance would mix running totals
	 * between callers.
	 */
	public static StatisticsOperation getOperationForField(int index){
		switch (index){
			case StatisticsInterval.MAX :
				return new MaxOperation(index);
			case StatisticsInterval.MIN :
				return new MinOperation(index);
			case StatisticsInterval.TOTAL :
				return new SumOperation(index);
			case StatisticsInterval.COUNT :
				return new CountOperation(index);
			case StatisticsInterval.AVERAGE :
				return new AverageOperation(index);
			case StatisticsInterval.INSTANT :
				return new InstantOperation(index);
			default :
				return NO_OP_OPERATION;
		}
	}
	
	/**
	 * Chooses the operation by name. The index is the field it reads, so a name can be paired with
	 * any field. A null or unknown name gives the no-op.
	 */
	public static StatisticsOperation getOperation(int index, String operationName){
		if (operationName == null){
			return NO_OP_OPERATION;
		}
		if (operationName.equals(OPERATION_TOTAL)){
			return new SumOperation(index);
		}
		if (operationName.equals(OPERATION_MIN)){
			return new MinOperation(index);
		}
		if (operationName.equals(OPERATION_MAX)){
			return new MaxOperation(index);
		}
		if (operationName.equals(OPERATION_COUNT)){
			return new CountOperation(index);
		}
		if (operationName.equals(OPERATION_AVERAGE)){
			return new AverageOperation(index);
		}
		if (operationName.equals(OPERATION_INSTANT)){
			return new InstantOperation(index);
		}
		return NO_OP_OPERATION;
	}
	
	/* This operation will always return the value corrisponding to the carriedFiled, independently
	 * from StatisticInterval count (should always be 1)
	 */
	public static class InstantOperation implements StatisticsOperation{
		private long instance = 0L;
		private long startTime = 0L;
		private int field = 0;
		public InstantOperation(int carriedField){
			this.field = carriedField;
		}
		/*
		 * This operation is meaningful even when it is not applied to 
		 * consecutive intervals. If there are non consecutive intervals,
		 * they will be ignored by this operation.
		 */
		public boolean isAcceptNullIntervals() {
			return false;
		}
		public void includeInterval(StatisticsInterval interval) {
			 long start = interval.get(StatisticsInterval.START_TIME).longValue();
			// The field starts at 0 and the comparison is strict, so an interval starting at or
			// before 0 is never taken. Among equal start times, the first one seen wins. Starts
			// 100, 300 and 200 with values 5, 7 and 9 give 7.
			if (start > this.startTime){
				// Keep the value of the most recent interval
				this.instance = interval.get(field).longValue();
				this.startTime = start;				
			}
		}
		public Number getResult() {
			return new Long(this.instance);
		}
	}
	
	public static class NOPOperation implements StatisticsOperation {
		/**
		 * One fixed zero is shared by every caller of the no-op.
		 */
		private final Long value = new Long(0L);
		
		public boolean isAcceptNullIntervals(){
			return false;
		}		
		public void includeInterval(StatisticsInterval interval){
			// Nothing to do here
		}		
		public Number getResult(){
			return value;
		}
	}
	
	public static class SumOperation implements StatisticsOperation {
		private long sum = 0L;
		private int field = 0;
		
		public SumOperation(int carriedField){
			this.field = carriedField;
		}
		
		public boolean isAcceptNullIntervals(){
			return false;
		}
		
		public void includeInterval(StatisticsInterval interval){
			// Each field value is cut to a long, so fractional parts are dropped before summing.
			this.sum += interval.get(field).longValue();
		}
		
		public Number getResult(){
			return new Long(this.sum);
		}
	}
	
	public static class MaxOperation implements StatisticsOperation {
		private long max = 0L;
		private int field = 0;
		
		public MaxOperation(int carriedField){
			this.field = carriedField;
		}
		
		public boolean isAcceptNullIntervals(){
			return false;
		}
		
		public void includeInterval(StatisticsInterval interval){
			long candidate = interval.get(field).longValue();
			// The maximum starts at 0, so if every value is negative the result is 0.
			this.max = (candidate > this.max ? candidate : this.max);
		}
		
		public Number getResult(){
			return new Long(this.max);	
		}
	}
	
	public static class MinOperation implements StatisticsOperation {
		private long min = 0L;
		private boolean hasValue = false;
		private int field = 0;
		public MinOperation(int carriedField){
			this.field = carriedField;
		}
		public boolean isAcceptNullIntervals() {
			return false;
		}
		public void includeInterval(StatisticsInterval interval) {
			long candidate = interval .get(field).longValue();			
			// hasValue makes the first value the starting minimum. If no interval is included, the
			// result is 0.
			this.min = (!this.hasValue || candidate < this.min ? candidate : this.min);
			this.hasValue = true;
		}
		public Number getResult() {
			return new Long(this.min);			
		}
	}
	
	// I'm letting the sum count in case they are not consecutive.
	public static class CountOperation implements StatisticsOperation {
		private long count = 0L;
		private int field = 0;
		public CountOperation(int carriedField){
			this.field = carriedField;
		}
		public boolean isAcceptNullIntervals() {
			return false;
		}
		public void includeInterval(StatisticsInterval interval) {
			// The field's values are added, not the intervals counted: COUNT values 3 and 4 give
			// 7.
			this.count += interval.get(field).longValue();
		}
		public Number getResult() {
			return new Long(this.count);
		}
	}
	
	
	public static class AverageOperation implements StatisticsOperation {
		private long total_ = 0L;
		private long count_ = 0L;
		private int field = 0;
		
		public AverageOperation(int index){
			this.field = index;
		}
		public boolean isAcceptNullIntervals() {
			return false;
		}

		public void includeInterval(StatisticsInterval interval) {
			// For the AVERAGE field, the result is weighted by each interval's own count: totals
			// 10 and 30 with counts 2 and 3 give 40/5 = 8.0. For any other field, it is the plain
			// mean per interval: 4 and 8 give 6.0.
			if (this.field == StatisticsInterval.AVERAGE){
				total_ += interval.get(StatisticsInterval.TOTAL).longValue();
				count_ += interval.get(StatisticsInterval.COUNT).longValue();
			}
			else{
				total_ += interval.get(field).longValue();
				count_ ++;
			}
		}

		/**
		 * Unlike the other operations, this one returns a Double. With no intervals it returns 0.0
		 * instead of dividing by zero.
		 */
		public Number getResult() {
			Double average = null;
			if (count_ != 0L){
				average = new Double(total_ / (double)count_);
			}
			else{
				average = new Double(0D);
			}
			return average;
		}
	}

}
