package net.rim.shared.service.monitor.report;

import java.util.List;

import net.rim.shared.service.admin.NameMap;
import net.rim.shared.service.monitor.Accumulator;
import net.rim.shared.service.monitor.AccumulatorFactory;
import net.rim.shared.service.monitor.MonitorNode;

/**
 * A MonitorNode that samples each row of a set of data segments in turn.
 */
class SegmentSampler implements MonitorNode {
  /**
   * Segment sets are walked in array order, and within each set the segments are walked in list
   * order.
   */
  String keyPrefix;

  SegmentSet segments[];

  NameMap nameIndex;

  /**
   * current and position form the cursor that getValue reads. Only collect moves them, so getValue
   * is meaningful only while collect is calling the accumulator.
   */
  DataSegment current;

  int position;

  public SegmentSampler(SegmentSet[] ds, String kp, NameMap ni) {
    keyPrefix = kp;

    segments = ds;

    nameIndex = ni;

    position = 0;

    current = null;
  }

  /**
   * Accumulates the value of the given counter over every row of every
   * data segment.
   * @param counterName The node or counter to be collected.
   * @param opsId The operations ID to associate with the result.
   * @return The accumulated statistic.
   */
  public Number collect(int counterName, String opsId) {
    Accumulator acc = AccumulatorFactory.create(counterName, opsId);

    int n = segments.length;

    for (int k = 0; k < n; ++k) {
      List sv = segments[k].dataSegments;

      int l = sv.size();

      for (int ls = 0; ls < l; ++ls) {
        current = (DataSegment) sv.get(ls);

        int n2 = current.rows.size();

        // position is a field, not a local, because acc.accumulate(this) calls back into getValue,
        // which reads the row at position.
        for (position = 0; position < n2; ++position) {
          acc.accumulate(this);
        }
      }
    }

    return acc.getResult();
  }

  /**
   * Returns the value of the counter addressed by the key in the current row
   * of the current data segment.
   * @param n The addressing key for the node or counter.
   * @return The value as a Long, or NO_VALUE when the counter has no label or
   * no column in the segment.
   */
  @Override
  public Number getValue(int n) {
    // With keyPrefix "p" and n 5, the label key is "p5". nameIndex maps that key to a column name,
    // and the segment's columnIndex maps the column name to an array slot.
    String cName = keyPrefix + n;

    String mScheme = (String) nameIndex.get(cName);

    if (mScheme == null) return ReportStrategy.NO_VALUE;

    Integer ii = (Integer) current.columnIndex.get(mScheme);

    if (ii == null) return ReportStrategy.NO_VALUE;

    // Each row is a long[]; the mapped column number indexes into it.
    long dg[] = (long[]) current.rows.get(position);

    return new Long(dg[ii.intValue()]);
  }

  /**
   * Does nothing; values are only read from the data segments.
   * @param key The addressing key for the node or counter.
   * @param value The value of the node.
   */
  @Override
  public void setValue(int key, Number value) {

    // Not supported by this implementation.
  }

  @Override
  public void addChild(MonitorNode mr) {

    // Not supported by this implementation.
  }

  @Override
  public void removeChild(MonitorNode mr) {

    // Not supported by this implementation.
  }

  /**
   * Does not alter the value of the node.
   * @param number The total to set.
   */
  @Override
  public void setTotal(Number number) {

    // Not supported by this implementation.
  }
}
