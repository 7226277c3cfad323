package net.rim.shared.service.monitor.impl;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.rim.shared.service.monitor.StatisticsInterval;
import net.rim.shared.service.monitor.StatisticsOperation;

/**
 * A generic recorder for statistics of a heterogeneous type. The class is synchronized, and does
 * housekeeping operations transparent of the user, and always keeping at least as much statistics
 * as the user wants
 * 
 */
public class StatisticsRecorder {

  /**
   * The beginning time of this object
   */
  private long startTime_;

  /**
   * length of a single interval in ms
   */
  private long intervalLength_;

  /**
   * The set of all intervals recorded so far
   */
  private StatisticsInterval[] intervals_ = null;

  /**
   * Marks the start index of the recording (for shifting the array)
   */
  private int recordingStartIndex_ = 0;

  /**
   * Indicates that this recorder has already been back filled with persistence data.
   */
  private boolean isBackFilled_ = false;

  /**
   * Constructor
   * 
   * @param startTime Start time.
   * @param intervalLength Length of recording interval.
   * @param userExpectedHistoryTime The amount of history time the recorder must at least hold.
   */
  public StatisticsRecorder(long startTime, long intervalLength, long userExpectedHistoryTime) {

    // Example: 1 hour of history with 1-minute intervals gives a count of 60. The array holds 120
    // intervals, and startTime_ sits 60 intervals before startTime, so recording begins at index
    // 60.
    int intervalCount = (int) Math.ceil(userExpectedHistoryTime / (double) intervalLength);
    // the number of intervals we need to guarantee holding
    startTime_ = startTime - intervalLength * intervalCount;
    intervalLength_ = intervalLength;
    intervals_ = new StatisticsIntervalImpl[2 * intervalCount];
    recordingStartIndex_ = timeToIndex(startTime); // starting index for recording
  }

  /**
   * Returns the start time of this recorder.
   * 
   * @return The start time in ms.
   */
  public long getStartTime() {
    return startTime_;
  }

  /**
   * Designates this recorder as having already been back filled.
   * 
   * @see #isBackFilled()
   * @param isBackFilled true if the recorder has been back filled.
   */
  public void setIsBackFilled(boolean isBackFilled) {
    this.isBackFilled_ = isBackFilled;
  }

  /**
   * @see #setIsBackFilled(boolean)
   * @return true if the recorder has been back filled.
   */
  public boolean isBackFilled() {
    return isBackFilled_;
  }

  /**
   * Determines whether this recorder contains the specified time.
   * 
   * @param time Time in ms.
   * @return true if the time falls within the recorder's intervals.
   */
  public synchronized boolean containsTime(long time) {
    // Maintenance runs first, so the time is checked against the window after any shift.
    performMaintenance();

    int index = timeToIndex(time);

    if (index >= 0 && index < intervals_.length)
      return true;

    return false;
  }

  /**
   * Backfills the intervals for this recorder.
   * 
   * @param intervals Map of interval start times to intervals.
   */
  public synchronized void backFill(Map intervals) {
    // Keys must be Long start times and values must be StatisticsIntervalImpl, or the casts throw.
    Set key = intervals.keySet();
    for (Iterator it = key.iterator(); it.hasNext();) {
      Long time = (Long) it.next();
      setStatisticsInterval(time.longValue(), (StatisticsIntervalImpl) intervals.get(time));
    }
    setIsBackFilled(true);
  }

  /**
   * The size of one interval in ms
   * 
   * @return The interval length
   */
  public long getIntervalLength() {
    return intervalLength_;
  }

  /**
   * The number of intervals in the history
   * 
   * @return Interval count.
   */
  public int getIntervalCount() {
    // Half the array, which matches the guaranteed history count from the constructor.
    return intervals_.length / 2;
  }

  /**
   * Converts a time to an index into the interval array
   */
  private int timeToIndex(long time) {

    // Callers must range-check the result against the array bounds.
    return (int) Math.floor((time - startTime_) / intervalLength_);
  }

  /**
   * Called before the user deals with this object, and restores the invariant
   */
  private void performMaintenance() {
    // When now falls past the array end, slots from recordingStartIndex_ onward move to the front
    // and startTime_ advances by half the array. This repeats until now fits. The copy and the
    // time shift agree because the constructor makes recordingStartIndex_ exactly half the array
    // length.
    if (timeToIndex(System.currentTimeMillis()) > intervals_.length - 1) {
      // whenever the invariant has been violated and we overflow the array, we need to shift
      // everything again to reclaim the space

      for (int i = recordingStartIndex_; i < intervals_.length; i++) {
        intervals_[i - recordingStartIndex_] = intervals_[i];
        intervals_[i] = null;
      }
      startTime_ = (startTime_ + intervalLength_ * (intervals_.length / 2));
      performMaintenance();
    }
  }

  private StatisticsInterval getInterval(int index) {
    if (intervals_[index] == null) {// initializes the interval
      int i = index;
      // Fills this empty slot, and every empty slot before it back to the last existing interval,
      // with its time bounds.
      while (i >= 0 && intervals_[i] == null) {
        intervals_[i] = new StatisticsIntervalImpl(startTime_ + i * intervalLength_, startTime_
            + (i + 1) * intervalLength_ - 1);
        i--;
      }

      // 9 is the instantaneous value statistic
      Number previousInstantVal;
      // No earlier interval exists, so the carried instant value starts at 0.
      if (i < 0) {
        intervals_[0].set(9, new Long(0));
        previousInstantVal = intervals_[i = 0].get(9);
      } else
        previousInstantVal = intervals_[i].get(9);

      for (++i; i <= index; i++) { // we don't build new ones, we just replicate the last
        // interval's instantaneous value for continuous logging
        intervals_[i].set(9, previousInstantVal);
      }

    }

    return intervals_[index];
  }

  private void setInterval(int index, StatisticsInterval interval) {
    // An existing interval is merged through add(), so setting the same slot twice accumulates
    // counts and totals.
    if (intervals_[index] != null)
      intervals_[index].add(interval);
    else
      intervals_[index] = interval;
  }

  /**
   * Applies the operation to all of the intervals in the given time span
   * 
   * @param op the operation to be applied
   * @param startTime the time to start applying the operation
   * @param endTime the time to stop applying the operation
   */
  public synchronized void applyOperation(StatisticsOperation op, long startTime, long endTime) {
    performMaintenance();
    StatisticsInterval stats;

    // The start is clamped to the recorder start and the end to the last slot. An end before the
    // recorder start covers nothing.
    if (startTime < startTime_)
      startTime = startTime_;
    int startIndex = timeToIndex(startTime);
    int endIndex = timeToIndex(endTime);

    if (endIndex < 0) {
      return; // this range is not in our history
    }
    if (endIndex > intervals_.length - 1) {
      endIndex = intervals_.length - 1;
    }

    for (int i = startIndex; i <= endIndex; i++) {
      stats = getInterval(i);
      // getInterval creates in-range intervals on demand, so gaps in recording are included as
      // empty intervals carrying the previous instant value.
      if (stats != null || op.isAcceptNullIntervals())
        op.includeInterval(stats);
    }
  }

  /**
   * Adds an instantaneous logging of the statistic. I could record any type of statistic, but since
   * I hold every piece of statistics through every interval of everything recorded, it's best used
   * on this value.
   * 
   * @param value The value of the statistic
   */
  public synchronized void logValue(Number value) {
    performMaintenance();

    int index = timeToIndex(new Date().getTime());
    // A current time still outside the array after maintenance drops the value without recording
    // it.
    if ((index < 0) || (index > intervals_.length - 1)) {
      performMaintenance();
    } else
      getInterval(index).recordValue(value);

  }

  /**
   * Adds an remote instantaneous logging of the statistic. I could record any type of statistic,
   * but since I hold every piece of statistics through every interval of everything recorded, it's
   * best used on this value.
   * 
   * @param remoteInstant single remote statistic.
   */
  public synchronized void logRemoteStatistic(StatisticsInterval remoteInstant) {
    performMaintenance();

    int index = timeToIndex(new Date().getTime());
    if ((index < 0) || (index > intervals_.length - 1)) {
      performMaintenance();
    } else
      getInterval(index).addRemote(remoteInstant);
  }

  /**
   * Gets the statistics for the given time period.
   * 
   * @param startTime Time in ms within the requested interval.
   * @return interval. StatisticsIntervalImpl for given startTime or null if the startTime is
   *         outside of the recorder's coverage.
   */
  public synchronized StatisticsInterval getStatisticsInterval(long startTime) {
    performMaintenance();

    int index = timeToIndex(startTime);
    if ((index < 0) || (index > intervals_.length - 1)) {
      return null;
    } else {
      return getInterval(index);
    }
  }

  /**
   * Sets the statistics for the given time period.
   * 
   * @param startTime Time in ms within the interval to set.
   * @param interval The statistics to set or add to the existing interval.
   */
  public synchronized void setStatisticsInterval(long startTime, StatisticsIntervalImpl interval) {
    // Times outside the array are skipped, so backfill data older than the window is dropped.
    performMaintenance();

    // Note, intervals will only be set for the time
    // frame of the circular buffer.
    int index = timeToIndex(startTime);
    if ((index >= 0) && (index <= intervals_.length - 1)) {
      setInterval(index, interval);
    }
  }

}
