/*
 * Accumulates byte counts from compression statistics and, each time a timer runs it, logs the
 * totals for the interval since the previous run and starts a fresh interval. addStatistics and
 * snapshotAndReset share the counters under the object's lock, so a run copies and clears them in
 * one step while other threads keep adding. The copy carries both start and end times; the live
 * object keeps only a start time between runs.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.html;

import java.util.Date;
import java.util.TimerTask;

import net.rim.compress.YKStatistics;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;

class TranscodeStatsTask extends TimerTask {
  private Date initialTime;
  private Date finalTime;

  private long uncompressedByteCount;
  private long compressedByteCount;
  private long ykEncodedByteCount;
  private long passthroughByteCount;

  public TranscodeStatsTask() {
    this.initialTime = new Date();
  }

  private TranscodeStatsTask(TranscodeStatsTask tst) {
    this.initialTime = (Date) tst.initialTime.clone();
    // Only called from snapshotAndReset after finalTime has been set; on the live object finalTime
    // is otherwise null and this clone would throw.
    this.finalTime = (Date) tst.finalTime.clone();

    this.uncompressedByteCount = tst.uncompressedByteCount;
    this.compressedByteCount = tst.compressedByteCount;
    this.ykEncodedByteCount = tst.ykEncodedByteCount;
    this.passthroughByteCount = tst.passthroughByteCount;
  }

  public synchronized void addStatistics(YKStatistics statistics) {
    uncompressedByteCount += statistics.getInputByteCount();
    compressedByteCount += statistics.getOutputByteCount();
    ykEncodedByteCount += statistics.getYKEncodedByteCount();
    passthroughByteCount += statistics.getPassthroughByteCount();
  }

  private synchronized TranscodeStatsTask snapshotAndReset() {
    this.finalTime = new Date();

    TranscodeStatsTask result = new TranscodeStatsTask(this);

    // The new interval starts exactly where the snapshot's interval ended, so no time falls
    // between two reports.
    initialTime = this.finalTime;
    finalTime = null;

    uncompressedByteCount = 0;
    compressedByteCount = 0;
    ykEncodedByteCount = 0;
    passthroughByteCount = 0;

    return result;
  }

  public void run() {
    TranscodeStatsTask snapshot = this.snapshotAndReset();

    Date elapsedInterval = new Date(snapshot.finalTime.getTime() - snapshot.initialTime.getTime()); 
    String formattedInterval =
        String.format("INTERVAL = %1$d:%2$tM:%2$tS.%2$tL", elapsedInterval.getTime() / (60 * 60 * 1000), elapsedInterval);

    StringBuilder sb = new StringBuilder();
    sb.append(formattedInterval);
    sb.append(", Input byte count = ").append(snapshot.uncompressedByteCount);
    sb.append(", Output byte count = ").append(snapshot.compressedByteCount);
    // YK encoded input is derived as input minus passthrough, e.g. 1000 input bytes with 200
    // passthrough bytes gives 800.
    sb.append(", YK encoded input byte count = ").append(snapshot.uncompressedByteCount - snapshot.passthroughByteCount);
    sb.append(", YK encoded output byte count = ").append(snapshot.ykEncodedByteCount);
    sb.append(", Passthrough byte count = ").append(snapshot.passthroughByteCount);

    TranscoderLogger.log(3, "http", sb.toString());
  }
}
