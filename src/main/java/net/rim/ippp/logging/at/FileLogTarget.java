/*
 * Configures and runs a file log target: directory, file name prefix, extension and output format
 * are set through configure, each falling back to a default on null, and start then opens a log
 * file and a background thread. The format choice also picks the formatter object and, for XML and
 * HTML, forces the extension. The fields logLevel, formatter, thread, logFile and running are
 * inherited from LogTarget.
 */
package net.rim.ippp.logging.at;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;

public class FileLogTarget extends LogTarget {
   public String directory = null;
   public String fileNamePrefix = null;
   public String extension = null;
   public String format = null;

   public FileLogTarget(String directory, String fileNamePrefix, int logLevel) throws IOException {
      // Defaults to extension txt, format mds and a maximum file size of 4.
      this(directory, fileNamePrefix, "txt", "mds", 4, logLevel);
   }

   public FileLogTarget(String directory, String fileNamePrefix, String extension, int logLevel) throws IOException {
      this(directory, fileNamePrefix, extension, "mds", 4, logLevel);
   }

   public FileLogTarget(String directory, int maxFileSize, int logLevel) throws IOException {
      // The prefix is MDS_ plus the MDS name when it is set and has no '=', else the local host
      // name; a failed host lookup raises UnknownHostException, which is an IOException.
      this(directory, "MDS_" + (IPProxyServiceApplication.getMDSName() != null && IPProxyServiceApplication.getMDSName().indexOf("=") == -1 ? IPProxyServiceApplication.getMDSName() : InetAddress.getLocalHost().getHostName()), "txt", "mds", maxFileSize, logLevel);
   }

   public FileLogTarget(String directory, String fileNamePrefix, int maxFileSize, int logLevel) throws IOException {
      this(directory, fileNamePrefix, "txt", "mds", maxFileSize, logLevel);
   }

   public FileLogTarget(String directory, String fileNamePrefix, String extension, String format, int maxFileSize, int logLevel) throws IOException {
      super(maxFileSize);
      this.logLevel = logLevel;
      this.configure(directory, fileNamePrefix, extension, format);
   }

   public boolean configure(String directory, String fileNamePrefix, String extension, String format) {
      boolean rc = false;
      // Uses |= rather than || so every setter runs; the result is true if any setting changed.
      // Directory is set before format because the XML formatter reads it.
      rc |= this.setDirectory(directory);
      rc |= this.setFileNamePrefix(fileNamePrefix);
      rc |= this.setExtension(extension);
      rc |= this.setFormat(format);
      return rc;
   }

   private boolean setDirectory(String directory) {
      boolean rc = false;
      if (directory == null) {
         directory = "logs";
      }

      if (!directory.equals(this.directory)) {
         rc = true;
         this.directory = directory;
      }

      return rc;
   }

   private boolean setFileNamePrefix(String fileNamePrefix) {
      boolean rc = false;
      if (fileNamePrefix == null) {
         try {
            fileNamePrefix = "MDS_" + (IPProxyServiceApplication.getMDSName() != null && IPProxyServiceApplication.getMDSName().indexOf("=") == -1 ? IPProxyServiceApplication.getMDSName() : InetAddress.getLocalHost().getHostName());
         } catch(UnknownHostException e) {
            // Unlike the constructor, a failed host lookup here falls back to the MDS name, or to
            // nothing after MDS_ when that name is null.
            fileNamePrefix = "MDS_" + (IPProxyServiceApplication.getMDSName() == null ? "" : IPProxyServiceApplication.getMDSName());
         }
      }

      if (!fileNamePrefix.equals(this.fileNamePrefix)) {
         rc = true;
         this.fileNamePrefix = fileNamePrefix;
      }

      return rc;
   }

   private boolean setExtension(String extension) {
      boolean rc = false;
      if (extension == null) {
         extension = "txt";
      }

      if (!extension.equals(this.extension)) {
         rc = true;
         this.extension = extension;
      }

      return rc;
   }

   private boolean setFormat(String format) {
      boolean rc = false;
      if (format == null) {
         format = "mds";
      }

      if (!format.equals(this.format)) {
         rc = true;
         // Matching is case sensitive; any other format, including the default mds, gets the text
         // formatter.
         if (format.equals("XML")) {
            this.formatter = new XmlLogFormatter();
            ((XmlLogFormatter)this.formatter).setBaseDirectory(this.directory + "/..");
         } else if (format.equals("HTML")) {
            this.formatter = new HtmlLogFormatter();
         } else {
            this.formatter = new TextLogFormatter();
         }
      }

      // XML and HTML formats also switch the file extension, even when the format is unchanged
      if (format.equals("XML")) {
         this.setExtension("xml");
      } else if (format.equals("HTML")) {
         this.setExtension("html");
      }

      this.format = format;
      return rc;
   }

   @Override
   public void start() {
      if (!this.isRunning()) {
         this.thread = new Thread(this, "FileLogTarget");
         // In BES mode the factory gets only the directory, so prefix and extension are not
         // passed.
         if ("BES".equals(System.getProperty("MDSMode"))) {
            this.logFile = BesLogFileFactory.create(this, this.directory);
         } else {
            this.logFile = LogFileFactory.create(this, this.directory, this.fileNamePrefix + "." + this.extension);
         }

         this.running = true;
         this.thread.start();
      }
   }

   public void restart() {
      // Joins the thread field that start assigns, so start must have run first; the old thread is
      // waited for before a new one is created.
      this.stop();

      try {
         this.thread.join();
      } catch(InterruptedException e) {
         // An interrupt is ignored and the restart goes ahead without waiting further.
         ;
      }

      this.start();
   }
}
