/*
 * Decides whether an SmbFile entry passes a GlobFilter, based on the entry's name and its hidden
 * attribute.
 */
package net.rim.protocol.file.provider.windows;

import java.io.File;
import java.io.FileFilter;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import net.rim.protocol.file.provider.GlobFilter;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

/** Filters SmbFile entries by name and hidden attribute.
 */
final class SmbListFilter implements FileFilter
{
    private final GlobFilter nameFilter;

    public SmbListFilter(GlobFilter nameFilter)
    {
        this.nameFilter = nameFilter;
    }

    public boolean accept( SmbFile smbFile)
    {
        boolean hidden;
        // If the hidden attribute cannot be read, the entry is treated as not hidden and is still
        // matched by name.
        try{
            hidden = smbFile.isHidden();
        }catch(SmbException e){
        	if( SharedLogger.isEnabled( LogService.LEVEL_DEBUG ) )
        	{
        	    SharedLogger.log( LogService.LEVEL_DEBUG, "FileService: Failed to get hidden attribute of file" );
        		SharedLogger.log( LogService.LEVEL_DEBUG, e.getMessage() );
        	}
        	hidden = false;
        }

        return nameFilter.matches2(smbFile.getName(), hidden );
    }
    
    @Override
    public boolean accept( File pathName )
    {
        // Plain java.io.File values are never accepted. Matching happens only in the SmbFile
        // overload, which FileFilter does not declare.
        return false;
    }
}
