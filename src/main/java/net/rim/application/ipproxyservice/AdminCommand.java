/*
 * Runs administrative commands for the proxy process through one shared instance, reachable three
 * ways: as text commands passed to execute (directly, or line by line from a watched file through
 * fileChanged), as MBean methods, and as a self-rescheduling periodic job in run. execute matches
 * the command text and hands off to static helpers, which append a readable result to the caller's
 * StringBuilder and return an HTTP-style status code. Thread and heap dumps record their start
 * times in shared static fields, and run uses those times to decide when the next periodic dump is
 * due. Enabling and disabling database connections share one atomic flag, so at most one of those
 * operations runs at a time and an overlapping request is answered with BUSY_STATUS.
 */
package net.rim.application.ipproxyservice;

import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.rim.protocol.bbm.config.BBMSystemProperties;
import net.rim.protocol.bbm.pinfiltering.BBMPinFilteringService;
import net.rim.protocol.bbm.service.jdbc.JDBCConnectionManager;
import net.rim.protocol.gme.implementation.ep2p.EP2PMessageRouter;
import net.rim.protocol.im.service.ServiceRegistry;
import net.rim.protocol.im.service.ImService;
import net.rim.server.service.push.model.DataPushService;
import net.rim.server.service.push.storage.PushStorage;
import net.rim.server.service.push.storage.PushStorageLog;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.service.admin.MDSConfiguration;
import net.rim.shared.service.admin.MDSConfigurationException;
import net.rim.shared.service.admin.AdminService;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.log.LoggingConfigKeys;
import net.rim.utility.jobpool.JobThread;
import net.rim.utility.jobpool.DelayedJobPool;
import net.rim.utility.mime.FileChangeListener;

/**
 * Singleton class: the private constructor, the refusing clone and the eagerly built INSTANCE mean
 * every static helper works through the same object's parse and MBean methods.
 */
public class AdminCommand implements Runnable, AdminCommandMBean, LoggingConfigKeys, FileChangeListener {
  public static final int OK_STATUS              = 200;
  public static final int BAD_REQUEST            = 400;
  public static final int NOT_SUPPORTED_STATUS   = 501;
  /**
   * Same value as BAD_REQUEST, so a 400 from the database control path can mean either a failed
   * operation or a rejected parameter.
   */
  public static final int ERROR_STATUS           = 400;
  
  /**
   * Returned when another database enable or disable is still holding dbControlInProgress.
   */
  public static final int BUSY_STATUS = 503;
  

  
  /**
   * Command keys are found anywhere in the text by indexOf. For
   * disableDBConnections=bbm&dsName=db1, the service is the text between the key and
   * DS_NAME_PREFIX ("bbm") and the data source is everything after DS_NAME_PREFIX ("db1").
   */
  public static final String DISABLE_DB_CONNECTIONS_PREFIX = "disableDBConnections=";  
  public static final String ENABLE_DB_CONNECTIONS_PREFIX  = "enableDBConnections=";  
  public static final String DS_NAME_PREFIX                = "&dsName=";

  
  // this flag indicates if DB control job has been performed or not;  
  // Once it is true, only one thread can do the work;  
  // If it is false, any thread can grab it
  public static AtomicBoolean dbControlInProgress = new AtomicBoolean();
  
  private static final String HOTSPOT_DIAGNOSTIC_OBJECT_NAME = "com.sun.management:type=HotSpotDiagnostic";
  
  /**
   * A 14-digit year-to-second stamp placed at the front of dump file names, so the files sort by
   * creation time.
   */
  private static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
  
  public static String DEFAULT_FILE_NAME = "AdminCommand.txt";
  
  private static AdminCommand INSTANCE = new AdminCommand();
  
  /**
   * Each dump sets its field when it starts, whether it was asked for by command, by MBean or by
   * run. Both fields start at zero, so on its first pass run treats a dump as overdue whenever a
   * rate is configured.
   */
  private static long lastThreadDumpTime = 0;
  private static long lastHeapDumpTime = 0;
  
  private static ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
  
  /**
   * Stays null if building the proxy below throws IOException; heapDumpImpl then reports failure.
   */
  private static HotSpotDiagnosticMXBean hotSpotDiagnosticBean;
  
  static {
    // The proxy is built once at class load; an IOException is swallowed so class loading
    // continues without heap dump support.
    try {
      hotSpotDiagnosticBean = ManagementFactory.newPlatformMXBeanProxy(ManagementFactory.getPlatformMBeanServer(), HOTSPOT_DIAGNOSTIC_OBJECT_NAME, HotSpotDiagnosticMXBean.class);
    } catch (IOException e) {
    }
  }
  
  /**
   * Private so that getInstance's INSTANCE remains the only instance.
   */
  private AdminCommand() {
  }
  
  /**
   * Throws so that cloning cannot make a second instance.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    throw new CloneNotSupportedException();
  }
  
  /**
   * Returns the singleton instance.
   */
  public static AdminCommand getInstance() {
    return INSTANCE;
  }
  
  /**
   * Order of the checks matters. On HOMEBES nothing runs and the status stays 200 even though "Not
   * supported" is written. shutdown, threaddump and heapdump are tested before the BES/MDSCS
   * check, so they still run in that mode while every later command gets 501. Parameterised
   * commands match by substring, so any text containing "setproperty" takes that branch.
   */
  public static int execute(String command, StringBuilder out) {
    int status = OK_STATUS;
    if (MDSMode.isHOMEBES()) {
      out.append("Not supported");
      return status;
    } 
    // The paragraph tags make out an HTML fragment, and the command's own result is appended after
    // "result: ".
    out.append("time of execution: ").append(new Date().toString()).append("</p><p>result: ");
    if ("shutdown".equals(command)) {
      shutdownImpl(out);
    } else if ("threaddump".equals(command)) {
      threadDumpImpl(out);
    } else if ("heapdump".equals(command)) {
      heapDumpImpl(out);
    } else if (MDSMode.isBES() && MDSType.isMDSCS()) {
      // On this mode every other command answers 501.
      out.append("Not supported");
      status = NOT_SUPPORTED_STATUS;
    } else if (command != null && command.indexOf("setproperty") >= 0) {
      String SETPROPERTY_NAME = "setproperty=";
      String SETPROPERTY_VAL = "&value=";
      String property = INSTANCE.parse(command, SETPROPERTY_NAME, SETPROPERTY_VAL);
      String value = INSTANCE.parse(command, SETPROPERTY_VAL, null);
      if (property == null || property.isEmpty()) {
        out.append("This property is empty");
        status = BAD_REQUEST;
      } else if (value == null || value.isEmpty()) {
        out.append("The value of this property is empty");
        status = BAD_REQUEST;
      } else {
        try {
          INSTANCE.setProperty(property, value);
          out.append("success");
          status = OK_STATUS;
        } catch (MDSConfigurationException e) {
          out.append("Invalid value for " + e.getMessage());
          status = BAD_REQUEST;
        } catch (IllegalArgumentException e) {
          out.append(e.getMessage());
          status = BAD_REQUEST;
        } catch (Throwable t) {
          out.append(t);
          status = BAD_REQUEST;
        }
      }
    } else if ("refreshIMFilterConf".equalsIgnoreCase(command)) {
      status = refreshPinFilterPINs(true, out);
    } else if ("refreshIMFilterPINs".equalsIgnoreCase(command)) {
      status = refreshPinFilterPINs(false, out);      
    } else if (command != null && command.indexOf(DISABLE_DB_CONNECTIONS_PREFIX) >= 0) {
      try {
        status = disableDBConnectionsImpl(command, out);
      } catch(Throwable t) {
        out.append(t.getMessage());
        status = BAD_REQUEST;
        out.append("ERROR: " + t);
      }
    } else if (command != null && command.indexOf(ENABLE_DB_CONNECTIONS_PREFIX) >= 0) {
      try {
        status = enableDBConnectionsImpl(command, out);
      } catch(Throwable t) {
        out.append(t.getMessage());
        status = BAD_REQUEST;
        out.append("ERROR: " + t);
      }
    } else if (command != null && command.indexOf("numOfActiveJDBCConnections") >= 0) {
      try {
        status = numOfActiveJDBCConnectionsImpl(command, out);
      } catch(Throwable t) {
        out.append(t.getMessage());
        status = BAD_REQUEST;
        out.append("ERROR: " + t);
      }
    }   
    else if (command != null && command.indexOf("numOfAvailableJDBCConnections") >= 0) {
      try {
        status = numOfAvailableJDBCConnectionsImpl(command, out);
      } catch(Throwable t) {
        out.append(t.getMessage());
        status = BAD_REQUEST;
        out.append("ERROR: " + t);
      }
    } else if ("refreshBBMFilteredPins".equalsIgnoreCase(command)) {
        try {
            INSTANCE.refleshBBMBlockedPins();
            status = OK_STATUS;
            out.append("SUCCESS");
          } catch (IllegalArgumentException e) {
            out.append(e.getMessage());
            status = BAD_REQUEST;
            out.append("BAD REQUEST: " + e);
          } catch (Throwable t) {
            out.append(t.getMessage());
            status = BAD_REQUEST;
            out.append("ERROR: " + t);
          }
    } else if ("disableBBMPinFiltering".equalsIgnoreCase(command)) {
      try {
        INSTANCE.disableBBMPinFiltering();
        status = OK_STATUS;
        out.append("SUCCESS");
      } catch (Throwable t) {
        out.append(t.getMessage());
        status = BAD_REQUEST;
        out.append("ERROR: " + t);
      }
    } else if("reloadBBMSysProperty".equalsIgnoreCase(command)) {
      try {
        INSTANCE.reloadBBMSysProperty();
        status = OK_STATUS;
        out.append("SUCCESS");
      } catch (Throwable t) {
        out.append(t.getMessage());
        status = BAD_REQUEST;
        out.append("ERROR: " + t);
      }
    } else {
      out.append("Not supported");
      status = NOT_SUPPORTED_STATUS;
    }
    return status;
  }
  
  @Override
  public void reloadBBMSysProperty() {
    BBMSystemProperties.getInstance().reload();
  }
  
  /**
   * Returns the text after start up to the first occurrence of end, or up to the end of command
   * when end is null or not found; returns null when start is absent. end is searched from the
   * beginning of command, so callers place it after start. Example:
   * parse("disableDBConnections=bbm&dsName=db1", "disableDBConnections=", "&dsName=") gives
   * beginIndex 0+21=21 and endIndex 24, which yields "bbm".
   */
  private String parse(String command, String start, String end) {
    int beginIndex = command.indexOf(start);
    int endIndex;
    beginIndex = (beginIndex < 0) ? -1 : beginIndex + start.length();
    endIndex = (end == null) ? -1 : command.indexOf(end);
    if (beginIndex >= 0 && endIndex >= 0) {
      return command.substring(beginIndex, endIndex);
    } else if (beginIndex >= 0 && endIndex < 0) {
      return command.substring(beginIndex);
    }
    return null;
  }
  
  /**
   * Synchronized on the class together with the thread dump and shutdown helpers, so these never
   * run at the same time. The time is recorded before the attempt, so a failed dump also pushes
   * back the next periodic one. The true argument to dumpHeap limits the dump to live objects. out
   * is null when called through the MBean or from run.
   */
  private static synchronized void heapDumpImpl(StringBuilder out) {
    lastHeapDumpTime = System.currentTimeMillis();
    try {
      if (hotSpotDiagnosticBean != null) {
        String fileName = getFileName("HeapDump", "hprof");
        hotSpotDiagnosticBean.dumpHeap(fileName, true);
        if (out != null) {
          out.append(fileName).append(" created");
        }
        // Returning here keeps the " failure" text below from being added after a successful dump.
        return;
      }
    } catch (IOException e) {
    }
    // Reached when the diagnostic proxy was never created or dumpHeap threw IOException.
    if (out != null) {
      out.append(" failure");
    }
  }
  
  /**
   * Appends success or failure according to the boolean from Shutdown.shutdown.
   */
  private static synchronized void shutdownImpl(StringBuilder out) {
    boolean result = Shutdown.shutdown();
    if (out != null) {
      out.append(result ? "success" : "failure");
    }
  }
  
  /**
   * Writes the dump to a timestamped file in the log folder when possible. Otherwise it builds the
   * dump in memory and returns it inline through out. The time is recorded first so run can
   * schedule the next periodic dump.
   */
  private static synchronized void threadDumpImpl(StringBuilder out) {
    lastThreadDumpTime = System.currentTimeMillis();
    Writer writer = null;
    boolean toFile = false;
    String fileName = getFileName("ThreadDump", "txt");
    if (fileName != null) {
      try {
        writer = new PrintWriter(fileName);
        toFile = true;
      } catch (FileNotFoundException e) {
        // The file could not be created, so the dump is built in memory and returned through out.
        writer = new StringWriter();
      }
    } else {
      writer = new StringWriter();
    }
    try {
      // The <pre> wrapper is used only for inline output, because out is an HTML fragment and the
      // dump's line breaks must survive.
      if (!toFile) {
        writer.write("<pre>");
      }
      writer.write("Number of Threads: " + threadMXBean.getThreadCount());
      writer.write('\n');
      writer.write("Peak Number of Threads: " + threadMXBean.getPeakThreadCount());
      writer.write('\n');
      writer.write("Number of Daemon Threads: " + threadMXBean.getDaemonThreadCount());
      writer.write('\n');
      writer.write("Number of Threads Started: " + threadMXBean.getTotalStartedThreadCount());
      writer.write('\n');
      // Only threads deadlocked on monitors or ownable synchronizers are listed here; the result
      // is null when there are none.
      long ids[] = threadMXBean.findDeadlockedThreads();
      writer.write("Threads deadlocked (id): ");
      if (ids == null || ids.length == 0) {
        writer.write("none");
      } else {
        for (long id : ids) {
          writer.write(' ');
          writer.write(Long.toString(id));
        }
      }
      writer.write('\n');
      writer.write('\n');
      writer.write("Thread details: name, id, state, CPU time, User time, [lock details], [job description], stack trace\n");
      writer.write("----------------------------------------------------------------------------------------------------\n");
      // Integer.MAX_VALUE asks for the full stack depth of each thread.
      ThreadInfo[] threadInfos = threadMXBean.getThreadInfo(threadMXBean.getAllThreadIds(), Integer.MAX_VALUE);
      // ThreadInfo carries only thread ids, so job names are collected from the live JobThread
      // objects and then looked up by id while writing.
      Map<Long, String> threadIdToJobName = new HashMap<Long, String>();
      
      Set<Thread> allThreads = Thread.getAllStackTraces().keySet();
      for (Thread t : allThreads) {
         String jobName = null;
         if (t instanceof JobThread) {
            jobName = ((JobThread) t).getJobName();
         }
         if (jobName != null) {
            Long id = t.getId();
            threadIdToJobName.put(id, jobName);      }
      }

      for (ThreadInfo threadInfo : threadInfos) {
        // An entry is null for a thread that ended between getAllThreadIds and getThreadInfo.
        if (threadInfo == null) {
          continue;
        }
        long id = threadInfo.getThreadId();
        writer.write('"');
        writer.write(threadInfo.getThreadName());
        writer.write("\" Id=");
        writer.write(Long.toString(id));
        writer.write(' ');
        writer.write(threadInfo.getThreadState().toString());
        writer.write(' ');
        // The MXBean reports nanoseconds, and the division leaves whole milliseconds; for example
        // 2500000000 becomes 2500. The -1 returned when measurement is unsupported or disabled
        // truncates to 0.
        writer.write(Long.toString(threadMXBean.getThreadCpuTime(id)/1000000));
        writer.write("s ");
        writer.write(Long.toString(threadMXBean.getThreadUserTime(id)/1000000));
        writer.write("s");
        long lockOwnerId = threadInfo.getLockOwnerId();
        String lockOwnerName = threadInfo.getLockOwnerName();
        // -1 means the thread is not blocked on a lock that another thread owns.
        if (lockOwnerId != -1) {
          writer.write("\nLock owner id:");
          writer.write(Long.toString(lockOwnerId));
        }
        if (lockOwnerName != null) {
          writer.write(" Lock owner name:");
          writer.write(lockOwnerName);
        }
        
        String jobName = threadIdToJobName.get(threadInfo.getThreadId());
        if (jobName != null) {
           writer.write("\n\tJob: ");
              writer.write(jobName);
        }
        
        writer.write('\n');
        for (StackTraceElement element : threadInfo.getStackTrace()) {
          writer.write("\t\t");
          writer.write(element.toString());
          writer.write('\n');
        }
        writer.write('\n');
      }
      if (!toFile) {
        writer.write("</pre>");
      }
      // MBean and periodic callers pass null, so their dump goes only to the file, or is discarded
      // when the file could not be created.
      if (out != null) {
        if (toFile) {
          out.append(fileName).append(" created");
        } else {
          out.append(writer.toString());
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      // Closing releases the file handle; for the in-memory writer the text has already been
      // copied into out.
      try {
        writer.flush();
        writer.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Applies to every registered IM service. When refreshConfig is true, each PIN filter is
   * reconfigured from the current MDS configuration before it reloads. With no services registered
   * it still reports success. An IOException becomes a 400 whose body is the stack trace.
   */
  private static int refreshPinFilterPINs(boolean refreshConfig, StringBuilder out) {
    try {
      MDSConfiguration config = RimPublicProperties.getInstance().getMDSConfiguration();

      ImService[] imServices = ServiceRegistry.getServices();
      for (ImService imService : imServices) {
        if (refreshConfig) {
          imService.getPinFilter().configure(config);   
        }
        imService.getPinFilter().reload();
      }

      out.append("success");
      return OK_STATUS;
    } catch (IOException e) {
      StringWriter writer = new StringWriter();
      e.printStackTrace(new PrintWriter(writer));
      out.append(writer.toString());
      return BAD_REQUEST;
    }
  }
  
  /**
   * Builds folder/stamp_MDSName_postfix.ext, for example logs/<14-digit
   * stamp>_<MDSName>_ThreadDump.txt. Returns null when the logging folder is not an existing
   * directory. Both callers are class-synchronized, so they never use the shared SimpleDateFormat
   * at the same time.
   */
  private static String getFileName(String postfix, String ext) {
    RimPublicProperties props = RimPublicProperties.getInstance();
    String filename = props.getProperty("MDSName");
    String folder = props.getProperty("Logging.file.location", "logs", true);
    File file = new File(folder);
    if (file.isDirectory()) {
      StringBuilder result = new StringBuilder(32);
      result.append(folder);
      result.append(File.separatorChar);
      result.append(timestampFormat.format(new Date()));
      result.append('_');
      result.append(filename);
      result.append("_");
      result.append(postfix);
      result.append(".");
      result.append(ext);
      return result.toString();
    } else {
      return null;
    }
  }
  
  /**
   * Runs each line of the changed file as a separate command through execute; the output and
   * status of each line are discarded. A file that vanishes between the readability check and
   * opening it is ignored.
   */
  @Override
  public void fileChanged(File file) {
    if (file != null && file.canRead()) {
      BufferedReader br = null;
      try {
        br = new BufferedReader(new FileReader(file));
        String line = null;
        while ((line = br.readLine()) != null) {
          execute(line, new StringBuilder());
        }
      } catch (FileNotFoundException e) {
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        if (br != null) {
          try {
            br.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }
  
  @Override
  public String getProperty(String name) {
    return RimPublicProperties.getInstance().getProperty(name);
  }
  
  @Override
  public synchronized void setProperty(String name, String value) throws Exception {
    try {
      AdminService admin = (AdminService)IPProxyServiceApplication.getServiceBroker().acquireService("Admin");
      if (!admin.isEnabled(name)) {
        throw new IllegalArgumentException("This property " + name + " cannot be changed at runtime or recognized or the related service is not available.");
      }
      MDSConfiguration config = RimPublicProperties.getInstance().getMDSConfiguration();
      if (config == null) {
        throw new Exception("Internal Error: MDS Configuration Not Found.");
      }
      config.setPropertyValue(name, value);
      admin.hasConfig(name);
    }
    catch (ServiceException2 e) {
      SharedLogger.log(LogService.LEVEL_INFO, "Got " + e + " while acquiring Admin Service for updating RimPublicProperties");
      SharedLogger.log(LogService.LEVEL_DEBUG, e);
      throw new Exception("Internal Error " + e);
    }
    catch (IllegalArgumentException e) {
      SharedLogger.log(LogService.LEVEL_INFO, "Got " + e + " while updating RimPublicProperties");
      SharedLogger.log(LogService.LEVEL_DEBUG, e);
      throw e;
    }
  }
  
  @Override
  public void removeProperty(String name) {
      RimPublicProperties.getInstance().remove(name);
  }
  
  @Override
  public void threadDump() {
    threadDumpImpl(null);
  }
  
  @Override
  public void heapDump() {
    heapDumpImpl(null);
  }

  @Override
  public void shutdown() {
    shutdownImpl(null);
  }

  @Override
  public int getNumOfPushMessages() {
    try {
      DataPushService dataPushService = (DataPushService)IPProxyServiceApplication.getServiceBroker().acquireService("DATAPUSH");
      if (dataPushService == null) 
        return -1;

      PushStorage pushStorage = dataPushService.getPushStorage();
      if (pushStorage == null)
        return -1;

      return pushStorage.getNumOfPushMessages();
    } catch (Throwable t) {
      PushStorageLog.logger.log(LogService.LEVEL_INFO, "Got " + t + " while getting Number of Push Messages.");
      PushStorageLog.logger.log(LogService.LEVEL_ALL, t);
    }
    return -1;
  }

  @Override
  public int getNumOfPinsForPushService() {
    try {
      DataPushService dataPushService = (DataPushService)IPProxyServiceApplication.getServiceBroker().acquireService("DATAPUSH");
      if (dataPushService == null) 
        return -1;

      PushStorage pushStorage = dataPushService.getPushStorage();
      if (pushStorage == null)
        return -1;

      return pushStorage.getNumOfPins();
    } catch (Throwable t) {
      PushStorageLog.logger.log(LogService.LEVEL_INFO, "Got " + t + " while getting Number of Push Messages.");
      PushStorageLog.logger.log(LogService.LEVEL_ALL, t);
    }
    return -1;
  }
  
  @Override
  public void run() {
    try {
      long threadDumpRateMs = RimPublicProperties.getInstance().getIntProperty("AdminCommand.ThreadDump.rate", 0) * 3600000L;
      long heapDumpRateMs = RimPublicProperties.getInstance().getIntProperty("AdminCommand.HeapDump.rate", 0) * 3600000L;
      long now = System.currentTimeMillis();
      if (threadDumpRateMs > 0 && (now - lastThreadDumpTime) > threadDumpRateMs) {
        threadDump();
      }
      if (heapDumpRateMs > 0 && (now - lastHeapDumpTime) > heapDumpRateMs) {
        heapDump();
      }
      long delay = Math.min(Math.max(60000, lastThreadDumpTime + threadDumpRateMs - now), Math.max(60000, lastHeapDumpTime + heapDumpRateMs - now));
      DelayedJobPool.getDefault2().scheduleDelayed(this, delay, TimeUnit.MILLISECONDS);
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }
  
  /**
   * The service must be non-empty before dsName is checked, so a request missing both reports only
   * the service. On rejection the reason is written to out and 400 is returned.
   */
  private static final int validateParamForControlJDBCService(String service, String dsName, StringBuilder out){
    
    if(service != null && !service.isEmpty()){
      if(dsName == null || dsName.isEmpty()){
        out.append("Invalid Data Source Name [" + dsName + "]"); 
        return BAD_REQUEST;
      }
    }
    else{
      out.append("Invalid Service Name [" + service + "]"); 
      return BAD_REQUEST;
    }
    return OK_STATUS;
  }
  
  /**
   * Returns the validation status if validation fails, otherwise the status of the operation,
   * whose text is appended through resultCode2Message.
   */
  public static int disableDBConnectionsImpl(String command, StringBuilder out){
    
    int status  = BAD_REQUEST;
    
    String service = INSTANCE.parse(command, DISABLE_DB_CONNECTIONS_PREFIX, DS_NAME_PREFIX);
    String dsName  = INSTANCE.parse(command, DS_NAME_PREFIX, null);
    
    status = validateParamForControlJDBCService(service, dsName, out);
    if (status == OK_STATUS) {
      status = INSTANCE.disableDBConnections(service, dsName);  
      out.append(INSTANCE.resultCode2Message(status));
    }      
    return status;
  }
  
  @Override
  public int disableDBConnections(String service, String dsName){
    
    int status = NOT_SUPPORTED_STATUS;
    
    if(service.equalsIgnoreCase("bbm")){
      SharedLogger.log(LogService.LEVEL_INFO, "It is going to disable DB connections for " + dsName + " database");
      
      // set is atomic, when it was set successfully to true, it safe to do the job
      if(dbControlInProgress.compareAndSet(false, true)){
        try{
          JDBCConnectionManager.getInstance().disableConnections(dsName);
          status = OK_STATUS;
        } catch(Throwable t){
          status = ERROR_STATUS;
          SharedLogger.log(LogService.LEVEL_INFO, "Got an " + t + " while disable DB connections for " + dsName + " database");
        } finally{
          dbControlInProgress.set(false);
          SharedLogger.log(LogService.LEVEL_INFO, "Disable DB connections for " + dsName + " database is " + ((status == OK_STATUS) ? "successful": "failed"));
        }
      } else{
        status = BUSY_STATUS;
        SharedLogger.log(LogService.LEVEL_INFO, "MDS is still controlling DB connection for " + dsName + " database. Please try again");
      }
    }
    return status;
  }
  
  
  
  public static int enableDBConnectionsImpl(String command, StringBuilder out){
    
    int status = BAD_REQUEST;
    String service = INSTANCE.parse(command, ENABLE_DB_CONNECTIONS_PREFIX, DS_NAME_PREFIX);
    String dsName = INSTANCE.parse(command, DS_NAME_PREFIX, null);
    
    status = validateParamForControlJDBCService(service, dsName, out);
    if (status == OK_STATUS) {
      status = INSTANCE.enableDBConnections(service, dsName);  
      out.append(INSTANCE.resultCode2Message(status));
    }      
    return status;
  }
  
  @Override
  public int enableDBConnections(String service, String dsName){
    
    int status = NOT_SUPPORTED_STATUS;
    
    if(service.equalsIgnoreCase("bbm")){
      SharedLogger.log(LogService.LEVEL_INFO, "It is going to enable DB connections for " + dsName + " database");
      
      if(dbControlInProgress.compareAndSet(false, true)){
        try{
          JDBCConnectionManager.getInstance().enableConnections(dsName);
          status = OK_STATUS;
        } catch(Throwable t){
          status = ERROR_STATUS;
          SharedLogger.log(LogService.LEVEL_INFO, "Got an " + t + " while enable DB connections for " + dsName + " database");
        } finally{
          dbControlInProgress.set(false);
          SharedLogger.log(LogService.LEVEL_INFO, "Enable DB connections for " + dsName + " database is " + ((status == OK_STATUS) ? "successful": "failed"));
        }
      } else{
        status = BUSY_STATUS;
        SharedLogger.log(LogService.LEVEL_INFO, "MDS is still controlling DB connection for " + dsName + " database. Please try again");
      }
    }
    return status;
  }
  
  /**
   * The service is everything after "numOfActiveJDBCConnections=", for example "bbm". When out is
   * null the count is not queried and 400 is returned.
   */
  public static int numOfActiveJDBCConnectionsImpl(String command, StringBuilder out){
    
    int status = BAD_REQUEST;
    int numOfActiveJDBCConnections =-1;
    
    String service = INSTANCE.parse(command, "numOfActiveJDBCConnections=", null);  // e.g. service = bbm
       
    if (out != null) {         
      numOfActiveJDBCConnections = INSTANCE.numOfActiveDBConnections(service);
      out.append("Num of Active JDBC Connections with ").append(service).append("= ").append(numOfActiveJDBCConnections);
      status = OK_STATUS;
    }
    return status;
  }
  
  @Override
  public int numOfActiveDBConnections(String service){
    int numOfActiveDBConns = -1;
    if(service.equalsIgnoreCase("bbm")){
      numOfActiveDBConns = JDBCConnectionManager.getInstance().getNumOfActiveConnections();
      SharedLogger.log(LogService.LEVEL_INFO, 
          new StringBuilder(64).append(SharedLogger.logPrefix)
          .append(service)
          .append(" service has ")
          .append(numOfActiveDBConns)
          .append(" active DB connections "));
    } else{
      SharedLogger.log(LogService.LEVEL_INFO, 
          new StringBuilder(64).append(SharedLogger.logPrefix)
          .append("Failed to retrive Active DB connections because of Unknown ")
          .append(service)
          .append(" service."));
    }
    return numOfActiveDBConns;
  }
  
  /**
   * Any code without its own case, including 400, is reported as "failed".
   */
  private String resultCode2Message(int rc){
    
    switch(rc){
    case OK_STATUS:
      return "success";
      
    case NOT_SUPPORTED_STATUS:
      return "not support";
      
    case BUSY_STATUS:
      return "busy";
      
    default:
      return "failed";
    }
  }
  /**
   * start runs before the enabled check, so the router gets this filter only if the service is
   * enabled after starting.
   */
  @Override
  public void refleshBBMBlockedPins() {
    BBMPinFilteringService.getInstance().start();
    if(BBMPinFilteringService.getInstance().isEnabled()){
      EP2PMessageRouter.getInstance().setPinFilter(BBMPinFilteringService.getInstance());
    }
  }

  @Override
  public void disableBBMPinFiltering() {
    BBMPinFilteringService.getInstance().stop();
  }

  /**
   * Same shape as numOfActiveJDBCConnectionsImpl, but reports available rather than active
   * connections.
   */
  public static int numOfAvailableJDBCConnectionsImpl(String command, StringBuilder out){
    
    int status = BAD_REQUEST;
    int numOfAvailableJDBCConnections =-1;
    
    String service = INSTANCE.parse(command, "numOfAvailableJDBCConnections=", null);  // e.g. service = bbm
       
    if (out != null) {         
      numOfAvailableJDBCConnections = INSTANCE.numOfAvailableDBConnections(service);
      out.append("Num of Available JDBC Connections with ").append(service).append("= ").append(numOfAvailableJDBCConnections);
      status = OK_STATUS;
    }
    return status;
  }


  @Override
  public int numOfAvailableDBConnections(String service) {
    int numOfAvailableDBConns = -1;
    if(service.equalsIgnoreCase("bbm")){
      numOfAvailableDBConns = JDBCConnectionManager.getInstance().getNumOfAvailableConnections();
      SharedLogger.log(LogService.LEVEL_INFO, 
          new StringBuilder(64).append(SharedLogger.logPrefix).append(service).append(" service has ").append(numOfAvailableDBConns).append(" available DB connections "));
    } else{
      SharedLogger.log(LogService.LEVEL_INFO, 
          new StringBuilder(64).append(SharedLogger.logPrefix).append("Failed to retrive Available DB connections because of Unknown ").append(service).append(" service."));
    }
    return numOfAvailableDBConns;
  }

}
