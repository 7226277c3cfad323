package net.rim.ippp.session.transfer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;

import net.rim.ippp.bridge.ServiceConnection;
import net.rim.ippp.session.SessionState;
import net.rim.ippp.handlers.ResponseHandler;
import net.rim.ippp.logging5.LogTags;
import net.rim.ippp.logging5.LogUtil;
import net.rim.ippp.packets2.PacketData;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * inspects the source directory for new messages to send back in
 */
public class InboundFileWatcher extends Thread {

  /**
   * send inbound data through
   */
  private ResponseHandler session;
  private int retryCount;
  /**
   * log attribute reference
   */
  private PaneLogAttribute logAttribute;
  /**
   * file system location of the data.
   */
  private String directory;
  /**
   * second log attribute, created with the default configuration
   */
  private PaneLogAttribute defaultLogAttribute;

  // default directory name if none was configured
  private static final String DEFAULT_DIR = "mobitex_simulator";
  /**
   * file system polling interval
   */
  private static final int POLL_INTERVAL_MS = 1000;
  /**
   * the simulated station is defaulted to this address.
   */
  private static final String LOCAL_ADDRESS = "00123456";

  /**
   * second address; files written for it are discarded.
   */
  private static final String REMOTE_ADDRESS = "00101386";
  /**
   * the local address name appended to the .s name format
   */
  private static final String LOCAL_FILE_PATTERN = LOCAL_ADDRESS + ".s";
  /**
   * the temp suffix used in file operations.
   */
  private static final String TEMP_SUFFIX = ".temp";

  /**
   * Every constructor calls initialize, which reads SessionState's service and entries. Those must
   * already be set.
   */
  public InboundFileWatcher() {
    defaultLogAttribute = new PaneLogAttribute();
    initialize();
  }

  public InboundFileWatcher(Runnable target) {
    super(target);
    defaultLogAttribute = new PaneLogAttribute();
    initialize();
  }

  public InboundFileWatcher(Runnable target, String name) {
    super(target, name);
    defaultLogAttribute = new PaneLogAttribute();
    initialize();
  }

  public InboundFileWatcher(String name) {
    super(name);
    defaultLogAttribute = new PaneLogAttribute();
    initialize();
  }

  public InboundFileWatcher(ThreadGroup group, Runnable target) {
    super(group, target);
    defaultLogAttribute = new PaneLogAttribute();
    initialize();
  }

  public InboundFileWatcher(ThreadGroup group, Runnable target, String name) {
    super(group, target, name);
    defaultLogAttribute = new PaneLogAttribute();
    initialize();
  }

  public InboundFileWatcher(ThreadGroup group, String name) {
    super(group, name);
    defaultLogAttribute = new PaneLogAttribute();
    initialize();
  }

  private String getDirectory() {
    return directory;
  }


  /**
   * Prepares the directory, the address files and the response handler.
   */
  public void initialize() {
    logAttribute = new PaneLogAttribute();
    // read the source directory from the service properties
    setDirectory(SessionState.getService().getProperties().getProperty("FS.sourceDir", DEFAULT_DIR));
    // The mkdirs result is ignored. If the directory is absent, run gets a null listing and treats
    // it as empty.
    File dir = new File(getDirectory());
    dir.mkdirs();
    // make sure the remote address file is there
    File file = new File(getDirectory() + File.separator + REMOTE_ADDRESS + ".man");
    // createNewFile leaves an existing file untouched. Failures are only logged, so startup
    // continues.
    try {
      file.createNewFile();
    } catch (IOException e) {
      LogUtil.logThrowable(e);
    }
    file = new File(getDirectory() + File.separator + LOCAL_ADDRESS + ".man");
    try {
      file.createNewFile();
    } catch (IOException e) {
      LogUtil.logThrowable(e);
    }
    // use the writer of the first registered connection
    Enumeration en = SessionState.getEntries().elements();
    // If no connection is registered yet, session stays null.
    if (en.hasMoreElements()) {
      ServiceConnection serviceChannel = (ServiceConnection) en.nextElement();
      session = new ResponseHandler();
      session.setTarget(serviceChannel.getWriter());
    }
  }

  /**
   * Polls until SessionState reports stopped. Each pass picks up files for the local address,
   * deletes files for the remote address, and dispatches each picked-up file's bytes as one
   * packet.
   */
  @Override
  public void run() {
    String[] list;

    File cd = new File(getDirectory());
    LogUtil.logTagged(getName(), LogTags.startedKey);
    while (!SessionState.isStopped()) {
      try {
        // list returns null when the directory is missing or cannot be read. Both that and a
        // SecurityException become an empty listing.
        list = cd.list();
      } catch (SecurityException se) {
        list = null;
      }
      if (list == null) {
        list = new String[0];
      }
      // prepare the file name list
      ArrayList tempList = new ArrayList();
      for (int i = 0; i < list.length; i++) {
        // The pattern may appear anywhere in the name, so slot-suffixed names like 00123456.s3
        // match. Names containing .temp are skipped, which includes files this loop has renamed.
        if (list[i].indexOf(LOCAL_FILE_PATTERN) != -1 && list[i].indexOf(TEMP_SUFFIX) == -1) {
          tempList.add(list[i]);
        }
        else if (list[i].indexOf(REMOTE_ADDRESS + ".s") != -1) {
          // discard files addressed to the remote address
          new File(getDirectory() + File.separator + list[i]).delete();
        }
      }
      list = (String[]) tempList.toArray(new String[0]);

      // if no items are found then delay.
      if (list.length == 0) {
        // Acts as a poll delay of up to one second when nothing matched.
        try {
          synchronized (this) {
            this.wait(POLL_INTERVAL_MS);
          }
        } catch (InterruptedException e) {
          this.interrupt();
        }
      }
      // process the list
      File bin;
      FileInputStream fis;
      PacketData data = null;
      for (int i = 0; i < list.length; i++) {
        bin = new File(getDirectory() + File.separator + list[i]);
        // directory should be skipped
        if (bin.isDirectory()) {
          bin = null;
        }
        // file may already have been removed
        else if (!bin.exists()) {
          bin = null;
        }
        else {
          // rename to the temp name so it is not picked up again
          File temp = new File(getDirectory() + File.separator + list[i] + TEMP_SUFFIX);
          // If the rename fails, the temp file does not exist. Opening it then throws, and the
          // break ends this pass.
          bin.renameTo(temp);
          bin = temp;

          try {
            fis = new FileInputStream(bin);
          } catch (FileNotFoundException e1) {
            LogUtil.logThrowable(e1);
            // The break abandons the rest of this pass. Unrenamed files still match and are found
            // again on the next poll.
            break;
          }
          byte[] byteBuf = new byte[(int) bin.length()];
          try {
            fis.read(byteBuf);
          } catch (IOException e2) {
            LogUtil.logThrowable(e2);
            break;
          }
          data = new PacketData(byteBuf);
          try {
            fis.close();
          } catch (IOException e3) {
            LogUtil.logThrowable(e3);
          }
          // The file is deleted before dispatch, so it is handed over only once.
          bin.delete();
          if (SessionState.isLogEnabled()) {
            data.logTo(logAttribute);
            LogUtil.logMessage(logAttribute.toString());
            logAttribute.reset();
          }
          data.dispatch(session);
        }
      } // for list

    } // while running

    LogUtil.logTagged(getName(), LogTags.stoppedKey);
  }

  /**
   * Sets the directory.
   *
   * @param directory new <code>String</code>
   */
  private void setDirectory(String directory) {
    this.directory = directory;
  }
}
