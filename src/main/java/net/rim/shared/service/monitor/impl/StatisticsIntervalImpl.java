package net.rim.shared.service.monitor.impl;

import net.rim.shared.service.monitor.StatisticsInterval;

/**
 * A single time interval of recorded statistics.
 */
public class StatisticsIntervalImpl implements StatisticsInterval {

  /**
   * Default Value
   */
  private final static Integer DEFAULT_VAL = new Integer(0);

  /**
   * Maximum value of the statistic.
   */
  private double maxValue_ = 0;

  /**
   * Minimum value of the statistic.
   */
  private double minValue_ = 0;

  /**
   * Sum of all recorded values.
   */
  private double total_ = 0;

  /**
   * Instantaneous value for continuous logging.
   */
  private double instantValue_ = 0;

  /**
   * Number of values recorded so far.
   */
  private int recordCount_ = 0;

  /**
   * Start time of the interval in ms
   */
  private long startTime_ = 0;

  /**
   * End time of the interval in ms
   */
  private long endTime_ = 0;

  /**
   * Constructor
   * 
   * @param startTime Statistics start time.
   * @param endTime Statistics end time.
   */
  public StatisticsIntervalImpl(long startTime, long endTime) {
    super();
    startTime_ = startTime;
    endTime_ = endTime;
  }

  /**
   * Constructs the Statistics Interval with the given parameters.
   * 
   * @param recordCount Number of records of this data
   * @param total Total value of statistic
   * @param min Minimum value recorded of statistic
   * @param max Maximum value recorded of statistic
   * @param instant Instantaneous value recorded
   */
  public StatisticsIntervalImpl(int recordCount, double total, double min, double max,
      double instant) {
    super();
    maxValue_ = max;
    minValue_ = min;
    recordCount_ = recordCount;
    total_ = total;
    instantValue_ = instant;
  }

  /**
   * Explicitly implement cloning.
   * 
   * @see java.lang.Object#clone()
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  /**
   * Constructor
   */
  public StatisticsIntervalImpl() {
  }

  /**
   * @see net.rim.shared.service.monitor.StatisticsInterval#set
   */
  public void set(int statistic, Number value) {
    // Codes: 0 max, 1 min, 2 total, 3 record count, 4 start, 5 end, 9 instant. The derived codes 6
    // to 8 cannot be set, and unknown codes are ignored.
    switch (statistic) {
    case 0:
      maxValue_ = value.doubleValue();
      break;

    case 1:
      minValue_ = value.doubleValue();
      break;

    case 2:
      total_ = value.doubleValue();
      break;

    case 3:
      recordCount_ = value.intValue();
      break;

    case 4:
      startTime_ = value.longValue();
      break;

    case 5:
      endTime_ = value.longValue();
      break;

    case 9:
      instantValue_ = value.doubleValue();
      break;
    }
  }

  /**
   * @see net.rim.shared.service.monitor.StatisticsInterval#get
   */
  public Number get(int statistic) {
    switch (statistic) {
    case 0:
      // Values are stored as doubles but returned truncated to long, e.g. 2.9 comes back as 2.
      return new Long((long) maxValue_);

    case 1:
      return new Long((long) minValue_);

    case 3:
      return new Integer(recordCount_);

    case 2:
      return new Long((long) total_);

    case 4:
      return new Long(startTime_);

    case 5:
      return new Long(endTime_);

    case 9:
      return new Long((long) instantValue_);

    case 6:
      // Average per record, e.g. a total of 10 over 4 records gives 2.5. Returns 0 when nothing
      // has been recorded.
      if (recordCount_ != 0)
        return new Double(total_ / recordCount_);
      return DEFAULT_VAL;
    case 7:
      // Rates are per millisecond of the interval span. If start equals end, the double division
      // gives Infinity or NaN rather than throwing.
      return new Double((double) recordCount_ / (endTime_ - startTime_));
    case 8:
      return new Double(total_ / (endTime_ - startTime_));
    default:
      return DEFAULT_VAL;
    }
  }

  /**
   * @see net.rim.shared.service.monitor.StatisticsInterval#add
   */
  public void add(StatisticsInterval statisticsinterval) {
    maxValue_ = (maxValue_ > statisticsinterval.get(0).doubleValue()) ? maxValue_
        : statisticsinterval.get(0).doubleValue();
    minValue_ = (minValue_ < statisticsinterval.get(1).doubleValue()) ? minValue_
        : statisticsinterval.get(1).doubleValue();
    // The other interval's instant value replaces this one as the latest, rather than being
    // combined with it.
    instantValue_ = statisticsinterval.get(9).doubleValue();
    recordCount_ += statisticsinterval.get(3).intValue();
    total_ += statisticsinterval.get(2).doubleValue();
  }

  /**
   * @see net.rim.shared.service.monitor.StatisticsInterval#addRemote
   */
  public void addRemote(StatisticsInterval statisticsinterval) {
    maxValue_ = (maxValue_ > statisticsinterval.get(0).doubleValue()) ? maxValue_
        : statisticsinterval.get(0).doubleValue();
    minValue_ = (minValue_ < statisticsinterval.get(1).doubleValue()) ? minValue_
        : statisticsinterval.get(1).doubleValue();
    double val = statisticsinterval.get(9).doubleValue();
    // Remote instants are summed across sources within an interval. The first contribution to an
    // interval with no records replaces the carried-over value instead.
    instantValue_ = recordCount_ == 0 ? val : instantValue_ + val;
    recordCount_ += statisticsinterval.get(3).intValue();
    total_ += statisticsinterval.get(2).doubleValue();
  }

  /**
   * @see net.rim.shared.service.monitor.StatisticsInterval#recordValue(java.lang.Number)
   */
  public void recordValue(Number value) {
    double val = value.doubleValue();
    total_ += val;
    minValue_ = (recordCount_ == 0 || val < minValue_) ? val : minValue_;
    maxValue_ = (recordCount_ == 0 || val > maxValue_) ? val : maxValue_;
    instantValue_ = val;
    recordCount_++;
  }

}
