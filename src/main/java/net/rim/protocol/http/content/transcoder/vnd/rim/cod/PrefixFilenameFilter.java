/*
 * FilenameFilter that keeps names starting with the last path component of the given prefix. On a
 * '/' platform, prefix "out/app" accepts "app.cod" and "app-1.cod" but not "other.cod". The
 * directory argument is ignored, and matching is case-sensitive.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

import java.io.File;
import java.io.FilenameFilter;

/**
 * <p>PrefixFilenameFilter is a <code>java.io.FilenameFilter</code> that
 * accepts the file names starting with the last path component of the
 * given prefix.</p>
 *  
 *
 */
class PrefixFilenameFilter implements FilenameFilter
{
    	private final String prefix;
    	
        public PrefixFilenameFilter( final String prefix ) {
        	// With no separator, lastIndexOf returns -1, so substring(0) keeps the whole prefix. A
        	// prefix ending in the separator leaves "", which accepts every name.
        	int index = prefix.lastIndexOf( FileConstants.FILE_SEPARATOR );
        	this.prefix = prefix.substring(index+1);
        }
        
        public boolean accept(File dir, String name) {
            return name.startsWith(prefix);
        }
}
