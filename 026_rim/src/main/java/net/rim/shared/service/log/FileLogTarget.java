package net.rim.shared.service.log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.MDSMode;
import net.rim.utility.concurrent.SharedScheduler;

/**
 * A log target for writing to the file system.  Logs are written in the format specified.
 */
class FileLogTarget
extends AbstractLogSink
{
    /** Directory to log to*/
    protected String directory = null;
    /**File base name*/
    protected String fileName = null;
    /**File file Extension*/
    protected String fileExtension = null;
    /**Format type for the file*/
    protected String formatType = null;

    /**
     * Constructs a fileTarget to output to the specified directory and file
     * using the system defaults
     */
    FileLogTarget( String directory, String fileName, int flushIntervalMillis )
    {
        // Defaults: txt extension, MDS format and level 4.
        this( directory, fileName, "txt", LogLayout.TYPE_MDS, 4, flushIntervalMillis );
    }

    FileLogTarget( String directory, String fileName, String fileExtension, int flushIntervalMillis)
    {
        this( directory, fileName, fileExtension, LogLayout.TYPE_MDS, 4, flushIntervalMillis);
    }

    /**
     * Constructs a fileTarget to output the specified level to the specified directory, using the MDS default format
     * @throws UnknownHostException 
     */
    FileLogTarget( String directory,  int level, int flushIntervalMillis ) throws UnknownHostException
    {
        // The base name is MDS_ plus the MDS name, or the local host name when the name is unset
        // or contains '='. A failed host lookup escapes this constructor as UnknownHostException.
        this( directory, "MDS_" + (IPProxyServiceApplication.getMDSName() == null 
                                   || IPProxyServiceApplication.getMDSName().indexOf("=")!=-1 ? InetAddress.getLocalHost().getHostName() : IPProxyServiceApplication.getMDSName() ), "txt", LogLayout.TYPE_MDS, level, flushIntervalMillis );
    }

    /**
     * Constructs a fileTarget to output the specified level to the specified directory, using the MDS default format
     */
    FileLogTarget( String directory, String fileBase,  int level, int flushIntervalMillis ) 
    {
        this( directory, fileBase, "txt", LogLayout.TYPE_MDS, level, flushIntervalMillis );
    }

    /**
     * Sets the level, flush interval and file settings of the target.
     */
    FileLogTarget( String directory, String fileName, String fileExtension, String formatType, int level, int flushIntervalMillis )
    {
        super( level );
        this.flushIntervalMillis = flushIntervalMillis;
        configure( directory, fileName, fileExtension, formatType );
    }

    /**
     * Configure the filetarget object.
     *
     * @param directory - the directory name
     * @param fileName - the file name.  The final file name will have the form fileName+"."+fileExtension
     * @param fileExtension - the file extension
     * @param formatType - the format layout
     *
     * @return boolean - true if the configuration has changed, false otherwise
     */
    public boolean configure( String directory, String fileName, String fileExtension, String formatType )
    {
        // |= is used rather than || so every setter runs. The order matters: the XML formatter
        // reads the directory set first, and the format type may override the extension set just
        // before it.
        boolean configChanged = setDirectory( directory );
        configChanged |= setFileName( fileName );
        configChanged |= setFileExtension( fileExtension );
        configChanged |= setFormatType( formatType );
        return configChanged;
    }

    private boolean setDirectory( String directory )
    {
        if( directory == null )
        {
            // A null argument resets to the default instead of keeping the current value.
            directory = "logs";
        }

        boolean configChanged = false;
        if( !directory.equals( this.directory ) )
        {
            this.directory = directory;
            configChanged = true;
        }
        return configChanged;
    }
    
    
    private boolean setFileName( String fileName )
    {
        if( fileName == null )
        {
            try 
            {
                fileName = "MDS_" + (IPProxyServiceApplication.getMDSName() == null 
                    || IPProxyServiceApplication.getMDSName().indexOf("=")!=-1 ? InetAddress.getLocalHost().getHostName() : IPProxyServiceApplication.getMDSName() );
            }
            catch( UnknownHostException e )
            {
                // Host lookup failed, so the base is the MDS name alone, or just "MDS_" when it is
                // unset.
                fileName = "MDS_" + (IPProxyServiceApplication.getMDSName() == null ? "" : IPProxyServiceApplication.getMDSName());
            }
        }
        boolean configChanged = false;
        if( !fileName.equals( this.fileName ) )
        {
            this.fileName = fileName;
            configChanged = true;
        }
        return configChanged;
    }
    
    

    private boolean setFileExtension( String fileExtension )
    {
        if( fileExtension == null )
        {
            fileExtension = "txt";
        }
        boolean configChanged = false;
        if( !fileExtension.equals( this.fileExtension ) )
        {
            configChanged = true;
            this.fileExtension = fileExtension;
        }
        return configChanged;
    }

    private boolean setFormatType( String formatType )
    {
        if( formatType == null )
        {
            formatType = LogLayout.TYPE_MDS;
        }

        boolean configChanged = !formatType.equals( this.formatType );

        if( configChanged )
        {
            // Only the exact strings "XML" and "HTML" select those formatters and force the xml or
            // html extension; any other value gets MdsLogFormatter and keeps the extension.
            if( formatType.equals( "XML" ) )
            {
                // The root path is the parent of the directory already set in configure.
                this.formatter = new XmlLogFormatter();
                ((XmlLogFormatter)this.formatter).setRootPath( this.directory + "/.." );  // config is on the dir parent
            }
            else if( formatType.equals( "HTML" ) )
            {
                this.formatter = new HtmlLogFormatter();
            }
            else
            {
                this.formatter = new MdsLogFormatter();
            }
        }

        if( formatType.equals( "XML" ) )
        {
            this.setFileExtension( "xml" );
        }
        else if( formatType.equals( "HTML" ) )
        {
            this.setFileExtension( "html" );
        }

        this.formatType = formatType;

        return configChanged;
    }

    @Override
    public void start()
    {
        // Does nothing while running. The sink receives the directory and file name here, so
        // changes made through configure need restart to reach it.
        if ( !this.isRunning() )
        {
            // In BES mode the sink gets only the directory; the file name and extension are not
            // passed.
            if( MDSMode.isBES() )
            {
                this.sink = BesAccessLogWriter.getInstance( this, this.directory );
            }
            else
            {
                //let's get a sink.
                this.sink = RollingFileLogSink.getInstance( this, this.directory, this.fileName+"."+this.fileExtension );
            }
            
            // The target itself is the flush task, run every flushIntervalMillis after an equal
            // first delay; a zero or negative interval makes scheduleWithFixedDelay throw
            // IllegalArgumentException.
            this.flushTask = SharedScheduler.getExecutor().scheduleWithFixedDelay( this, this.flushIntervalMillis, this.flushIntervalMillis, TimeUnit.MILLISECONDS );
            this.running = true;
        }
    }

    /**
     * Shuts down and then starts the FileLogTarget
     */
    public void restart()
    {
        this.shutdown();
        this.start();
    }
}
