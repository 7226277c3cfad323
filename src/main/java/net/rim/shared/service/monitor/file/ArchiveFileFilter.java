package net.rim.shared.service.monitor.file;

import java.io.File;
import java.io.FilenameFilter;
import java.text.ParsePosition;
import java.util.Date;

/**
 * Implements a filename filter used to identify monitor archive files that are older than a
 * specific date
 */
class ArchiveFileFilter implements FilenameFilter
{

    private Date cutoffDate;
    final AbstractFileMonitor owner;

    /**
     * Creates a new ArchiveFileFilter instance
     */
    public ArchiveFileFilter( AbstractFileMonitor monitor, Date d )
    {
        owner = monitor;
        cutoffDate = null;
        cutoffDate = d;
    }

    /**
     * Reports true if the specified file name is a match
     */
    @Override
    public boolean accept( File dir, String name )
    {
        // Parsing starts at the first character and may stop before the end, so a date prefix is
        // enough to parse. The path check below accepts only the exact name the owner builds for
        // that date and mdsName.
        Date date = owner.dateFormat.parse( name, new ParsePosition( 0 ) );

        // Strictly before: a file dated exactly at the cutoff is kept.
        if( ( date != null ) && date.before( cutoffDate ) )
        {
            String filePath = owner.buildFilePath( owner.mdsName, date );
            File f = new File( dir, name );
            return f.equals( new File( filePath ) );
        }
        return false;
    }
}
