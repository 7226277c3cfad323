/*
 * Appends one comma-separated row of statistics per store call to a file whose path comes from the
 * MDS name and the snapshot time. store builds a header line of field names and a data line of
 * values in one pass, then writes them under the inherited file lock. The header is written only
 * when the file is new or not writable, or when the inherited dirty flag is set, and writing it
 * clears that flag.
 */
package net.rim.shared.service.monitor.file;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.utility.monitor.MonitorException;

public class FileOutputStrategy extends AbstractFileMonitor
{
	public FileOutputStrategy( Properties statisticNames )
	{
    	super( statisticNames );
	}
	
    @Override
    public void store( StatRecord statistics ) throws MonitorException
    {
        // Unavailability is the only failure that reaches the caller; write errors further down
        // are logged and swallowed.
        if( !isAvailable() )
        {
            SharedLogger.log( LogService.LEVEL_DEBUG, SharedLogger.getResource( "MONITOR_FILE_STRATEGY_NOT_AVAILABLE" ) );
            throw new MonitorException( SharedLogger.getResource( "MONITOR_FILE_STRATEGY_NOT_AVAILABLE" ) );
        }

        Collection stats = statistics.getCollection();

        // An empty snapshot writes nothing, not even a header.
        if( stats.size() == 0 )
        {
            return;
        }

        registerFields( stats );

        long      snapshotTime   = statistics.getTime();
        Date      timeStamp      = new Date( snapshotTime );
        String    fileName       = buildFilePath( mdsName, timeStamp );
        File      logFile        = new File( fileName );
        // A file that exists but cannot be written counts as absent, so it is opened in overwrite
        // mode and a header is written.
        boolean   logFileExists  = logFile.exists() && logFile.canWrite();
        Iterator  iter           = stats.iterator();
        int       id;

        StringBuilder firstLineBuilder = new StringBuilder();
        StringBuilder secondLineBuilder = new StringBuilder();
        secondLineBuilder.append( timeFormat.format( timeStamp ) );
        firstLineBuilder.append( "TimeInterval" );

        while( iter.hasNext() )
        {
            StatDescriptor statRecord = (StatDescriptor) iter.next();
            int[] statIds = statRecord.getStatIds();
            for( int i=0; i<statIds.length; i++ )
            {
                id = statIds[i];
                // The lookup key joins the descriptor name and the id, so name "conn" with id 3
                // gives "conn3"; ids with no mapped field are skipped in both lines, which keeps
                // the columns aligned.
                String key = statRecord.name + id;
                String fieldName = (String)statisticNames.get( key );
                if( fieldName != null )
                {
                    firstLineBuilder.append( ',' );
                    firstLineBuilder.append( fieldName );
                    secondLineBuilder.append( ',' );
                    secondLineBuilder.append( statistics.getIndexed( statRecord.name, id ).longValue() );
                }
            }
        }

        PrintWriter  out = null;
        LineNumberReader in  = null;

        // The lines are built outside the lock; only opening, writing and the dirty update are
        // serialized.
        synchronized( fileLock )
        {
            try
            {
               boolean needsFirstLine = ( !logFileExists || dirty );
               String  dataLine1;
               String  dataLine2;
               dataLine1 = firstLineBuilder.toString();
               dataLine2 = secondLineBuilder.toString();

               out = new PrintWriter( new FileWriter( logFile, logFileExists ) );
               if( needsFirstLine )
               {
                   out.println( dataLine1 );
                   dirty = false;
               }
               out.println( dataLine2 );
               out.flush();
            }
            catch( IOException ioe )
            {
                SharedLogger.logStackTraceOfThrowable( ioe );
            }
            catch( Throwable t )
            {
                SharedLogger.logStackTraceOfThrowable( t );
            }
            finally
            {
                if( in != null )
                {
                    try { in.close(); } catch( IOException xe ) {}
                }

                if( out != null )
                {
                    out.close();
                }
            }
        }
    }
}
