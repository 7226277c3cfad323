/*
 * Runs one pass of certificate request work. It scans a copy of the device mappings, wraps each
 * eligible record in a CertRequestTask on the shared CertTaskQueue, and moves any tasks held in
 * AuthorityRegistry onto that same queue. It then drains the queue into a bounded thread pool.
 * getInstance gives one shared runner, so its poll counter and initialRun flag carry over between
 * calls to run. On the first pass, end-entity records without a certificate are queued too; later
 * passes queue only those that already hold one.
 */
package net.rim.protocol.iplayer.connection.handler.device.pkcs10;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.handler.device.pkcs10.logging.CertLog;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.shared.service.admin.MappingRecord;
import net.rim.ippp.threading.NamedThreadFactory;

public class CertRequestJobRunner implements Runnable {
   private static final String POLLING_INTERVAL_PROPERTY = "application.handler.pkcs10.pollinginterval";
   private static final int DEFAULT_POLLING_INTERVAL = 60;
   private static final String POOL_SIZE_PROPERTY = "application.handler.pkcs10.poolsize";
   private static final int DEFAULT_POOL_SIZE = 100;
   public static final int MIN_POLLING_INTERVAL = 5;
   private static CertRequestJobRunner instance;
   private int pollingInterval;
   /**
    * Counts queueDueRequests calls since pending was last forced true; it wraps back to 0 once it
    * reaches pollsPerCycle.
    */
   private int pollCount;
   /**
    * Number of 5-second polls in one polling interval, or 0 when the interval is the minimum.
    */
   private int pollsPerCycle;
   private boolean pending = true;
   private boolean queued;
   /**
    * True until the first queueDueRequests call finishes, whether or not that call threw.
    */
   private boolean initialRun;

   public CertRequestJobRunner() {
      this.pollingInterval = this.readPollingInterval();
      this.pollsPerCycle = 0;
      this.pollCount = 0;
      this.queued = false;
      this.initialRun = true;
      // With the default 60 seconds this gives 60 / 5 = 12 polls per cycle; an interval of exactly
      // 5 leaves it at 0.
      if (this.pollingInterval > MIN_POLLING_INTERVAL) {
         this.pollsPerCycle = this.pollingInterval / 5;
      }

   }

   public static synchronized CertRequestJobRunner getInstance() {
      if (instance == null) {
         instance = new CertRequestJobRunner();
      }

      return instance;
   }

   /**
    * Any Throwable raised while reading mappings or building tasks ends the scan of the remaining
    * records and is logged. The flags after the catch are still reset.
    */
   private void queueDueRequests() {
      try {
         this.queued = false;
         // With no cycle, every call counts as due; otherwise only every pollsPerCycle-th call
         // does, for example the 12th call at the default interval.
         if (this.pollsPerCycle == 0) {
            this.pending = true;
         } else {
            ++this.pollCount;
            if (this.pollCount == this.pollsPerCycle) {
               this.pollCount = 0;
               this.pending = true;
            }
         }

         // Works on a copy, so changes to the live mappings during the scan do not affect this
         // loop.
         Map mappings = DeviceMappings.getInstance().getMappingsCopy();
         if (mappings != null) {
            Set entries = mappings.entrySet();
            Iterator iterator = entries.iterator();

            while(iterator.hasNext()) {
               Map.Entry entry = (Map.Entry)iterator.next();
               MappingRecord record = (MappingRecord)entry.getValue();
               String email = record.getEmail();
               byte[] certificateInfo = record.getCertificateInfo();
               // Records without certificate info are skipped; each remaining record gets its own
               // in-memory stream for its task to write to.
               if (certificateInfo != null) {
                  ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                  DataOutputStream output = new DataOutputStream(buffer);

                  {
                     CertRequestTask task = new CertRequestTask(email, certificateInfo, output);
                     // Queues only tasks that have no issue pending and are end-entity type, and
                     // that either already have a certificate or are met on the first pass.
                     if (!task.isPendingIssue() && (task.isEndEntityType() && task.hasCertificate() || task.isEndEntityType() && this.initialRun)) {
                        this.pending = true;
                        CertTaskQueue.getInstance().enqueue(task);
                     }
                  }
               }
            }
         }
      } catch (Throwable e) {
         CertLog.logStackTraceOfThrowable(e);
      }

      this.pending = false;
      if (this.initialRun) {
         this.initialRun = false;
      }

   }

   public int getMinPollingInterval() {
      return MIN_POLLING_INTERVAL;
   }

   /**
    * Returns 60 when the property is unset; otherwise the configured value, raised to at least 5,
    * so 3 becomes 5.
    */
   public int readPollingInterval() {
      return RimPublicProperties.getInstance().getProperty("application.handler.pkcs10.pollinginterval") != null ? Math.max(RimPublicProperties.getInstance().getIntProperty("application.handler.pkcs10.pollinginterval", DEFAULT_POLLING_INTERVAL), MIN_POLLING_INTERVAL) : DEFAULT_POLLING_INTERVAL;
   }

   @Override
   public void run() {
      ThreadPoolExecutor executor = null;
      int poolSize = DEFAULT_POOL_SIZE;
      if (RimPublicProperties.getInstance().getProperty("application.handler.pkcs10.poolsize") != null) {
         poolSize = RimPublicProperties.getInstance().getIntProperty("application.handler.pkcs10.poolsize", DEFAULT_POOL_SIZE);
      }

      // Core size 0 lets idle threads end after 60 seconds. With a SynchronousQueue nothing is
      // buffered, so once poolSize threads are busy, further jobs run on the calling thread.
      executor = new ThreadPoolExecutor(0, poolSize, 60L, TimeUnit.SECONDS, new SynchronousQueue(), new NamedThreadFactory("CertificateRequestInOrderJobRunner-"), new ThreadPoolExecutor.CallerRunsPolicy());
      if (executor == null) {
         return;
      }

      this.queueDueRequests();

      // Empties the registry by queuing its default task and unregistering it by email address;
      // the loop repeats until the size reaches 0.
      while(AuthorityRegistry.getInstance().getSize() > 0) {
         CertRequestTask task = AuthorityRegistry.getInstance().getDefault();
         if (task != null) {
            CertTaskQueue.getInstance().enqueue(task);
            AuthorityRegistry.getInstance().unregister(task.getEmailAddress());
         }
      }

      Runnable job;
      // Drains the queue until it is empty or yields a job that is not a CertRequestTask.
      while((job = CertTaskQueue.getInstance().poll()) != null && job instanceof CertRequestTask) {
         executor.execute(job);
      }
   }
}
