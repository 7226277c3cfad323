package net.rim.ippp.monitor.stats;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import net.rim.ippp.app.server.core.service.monitor.StatisticAccumulator;
import net.rim.ippp.monitor.StatisticRecord;

/**
 * Time-bucketed history of one statistic. The array holds twice the retained span. The first half
 * covers the past and the second half fills as time advances. When the clock passes the end, shift
 * slides the second half down.
 */
public class RollingStatistic {

  private long baseTime;
  private long interval;
  private StatisticRecord[] buckets = null;
  private int offset = 0;
  private boolean loaded = false;

  /**
   * Creates a new RollingStatistic with the specified nominal interval.
   *
   * @param basetime       The base time, in ms past Jan 1 1970
   * @param interval       The interval, in ms
   * @param maxSpan        The span of time to retain, in ms
   */
  public RollingStatistic(long basetime, long interval, long maxSpan ) {
    // Example: an interval of 60000 ms and a maxSpan of 24 h give 1440 snapshots and 2880 buckets.
    // baseTime starts 24 h before basetime, and offset is 1440, the first bucket of the second
    // half.
    int snapshots = (int)Math.ceil((double)maxSpan / (double)interval);
    this.baseTime = basetime - interval * snapshots;
    this.interval = interval;
    this.buckets = new IntervalRecord[snapshots * 2];
    offset = indexOf(basetime);
  }

  public long getBaseTime() {
    return baseTime;
  }

  public void setLoaded(boolean loaded) {
    this.loaded = loaded;
  }

  public boolean isLoaded() {
    return loaded;
  }

  public synchronized boolean contains( long datetime ) {
    shift();
    int index = indexOf( datetime );
    // True across both halves, including times not yet reached.
    return (index >= 0) && (index < buckets.length);
  }

  public synchronized void loadSlots( Map snapshot  ) {
    for( Iterator it = snapshot.keySet().iterator(); it.hasNext(); ) {
      Long ts = (Long)it.next();
      // Keys must be Long and values IntervalRecord. Entries outside the window are dropped by
      // putSlot.
      putSlot( ts.longValue(), (IntervalRecord)snapshot.get(ts));
    }
    setLoaded( true );
  }

  public long getInterval() {
    return interval;
  }

  public int getBucketCount() {
    // This is the logical grid size, half the array.
    return buckets.length / 2;
  }

  //
  // Utility methods
  //

  private int indexOf( long datetime ) {
    // Long division already truncates toward zero, so a time less than one interval before
    // baseTime still yields 0.
    return (int)Math.floor( (datetime - baseTime ) / interval );
  }

  private void shift() {
    int index = indexOf( System.currentTimeMillis() );

    // offset always equals buckets.length / 2 here. Each pass moves the newer half down and
    // advances baseTime by that many intervals, so a clock far ahead takes several recursive
    // passes.
    if( index > buckets.length - 1) {
      // Move the data from the second half into the first
      for( int i = offset; i < buckets.length; i++ ) {
        buckets[ i - offset] = buckets[i];
        buckets[i] = null;
      }

      // Increase the baseTime by half the number of buckets (the size of the logical grid).
      baseTime += interval * (buckets.length / 2);

      // Repeat until the current time falls within the buckets
      shift();
    }
  }

  /**
   * Never returns null for an index in range. Empty slots are created back to the nearest filled
   * one. The aggregate with type code 9 is carried forward from that slot, or starts from 0 when
   * no earlier slot exists.
   */
  private StatisticRecord getSlot( int slot ) {
    // Only build slots when the requested one is empty
    if( buckets[slot] == null ) {
      // Walk back to the last initialized slot
      int s = slot;
      while( (s >= 0) && (buckets[s] == null) ) {
        // build any empty slot objects from the base time
        buckets[s] = new IntervalRecord(
          (baseTime + (s * interval)),
          ((baseTime + ((s + 1) * interval)) - 1));
        s--;
      }

      // Set the first possible slot as the last slot found
      if( s < 0 ) {
        // Set the first slot so that the 0'th slot time is
        // always zero. We don't know anything before this
        // time, so 0's are a good guess for all unknowns
        // that we collect.
        buckets[0].setValue(9, new Long(0));
        s = 0;
      }

      // Get the last known value of the top-level aggregate
      Number a = buckets[s].getValue(9);

      // Pump the values forward across all previously unknown
      // periods.
      for( s++; s <= slot; s++ ) {
        buckets[s].setValue( 9, a );
      }
    }

    return buckets[slot];
  }

  private void setSlot( int slot, StatisticRecord record ) {
    // A slot that is already present absorbs the new record instead of being replaced.
    if( buckets[slot] != null ) {
      buckets[slot].add( record );
    }
    else {
      buckets[slot] = record;
    }
  }

  public synchronized void collect( StatisticAccumulator accumulator, long startDatetime, long endDatetime ) {
    shift();

    // Data before baseTime has been shifted out, so the range is clipped to what is still held.
    if( startDatetime < baseTime ) {
      startDatetime = baseTime;
    }

    int startIndex = indexOf( startDatetime );
    int endIndex = indexOf( endDatetime );

    // Nothing in range
    if( endIndex < 0) return;
    if( endIndex > buckets.length - 1) {
      endIndex = buckets.length - 1;
    }

    // Accumulate what we can as long as we need
    for( int slot = startIndex; slot <= endIndex; slot++ ) {
      StatisticRecord slotData = getSlot( slot );
      if( null != slotData || accumulator.isComplete() ) {
        accumulator.update( slotData );
      }
    }
  }

  public synchronized void recordValue( Number value ) {
    // This executes the shift
    shift();

    int slot = indexOf( new Date().getTime() );
    // After shift, only a clock earlier than baseTime lands outside the array.
    if( (slot >= 0) && (slot <= buckets.length - 1) ) {
      getSlot( slot ).addValue( value );
    }
    else {
      // The time went backwards
      shift();
    }
  }

  public synchronized void mergeSlot( StatisticRecord record ) {
    // This executes the shift
    shift();

    int slot = indexOf( new Date().getTime() );
    if( (slot >= 0) && (slot <= buckets.length - 1) ) {
      getSlot( slot ).merge( record );
    }
    else {
      // The time went backwards
      shift();
    }
  }

  public synchronized StatisticRecord getSlotAt( long datetime ) {
    shift();

    int slot = indexOf( datetime );
    if( (slot >= 0) && (slot <= buckets.length - 1) ) {
      return getSlot( slot );
    }

    return null;
  }

  public synchronized void putSlot( long datetime, IntervalRecord slotData ) {
    shift();

    int slot = indexOf(datetime);
    if ((slot >= 0) && (slot <= buckets.length - 1)) {
      setSlot( slot, slotData );
    }
  }
}
