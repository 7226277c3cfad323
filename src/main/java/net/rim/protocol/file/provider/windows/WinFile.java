/*
 * Wraps one jcifs SmbFile as a NetworkFile, mapping each operation onto the SmbFile and reporting
 * outcomes as NetworkFile$Result values instead of throwing. loadInfo classifies the SmbFile as
 * DIRECTORY, FILE, SERVER or OTHER, and most operations branch on getUsageType before touching the
 * SmbFile; create and delete call invalidateInfo after success. A WinFile is opened through
 * SmbConnection.openFile via openSmbFile and the connection's authenticator, while listings and
 * createParent build further WinFile objects from SmbFile values and pass the same connection on.
 * SMB failures are logged and become FALSE, empty lists or blank info, except that the stream
 * openers rethrow an IOException unchecked.
 */
package net.rim.protocol.file.provider.windows;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

import net.rim.protocol.file.NetworkCapabilities;
import net.rim.protocol.file.NetworkFile;
import net.rim.protocol.file.NetworkFile$Result;
import net.rim.protocol.file.NetworkResource$UsageType;
import net.rim.protocol.file.provider.DiskSpaceInfo;
import net.rim.protocol.file.provider.FileAttributes;
import net.rim.protocol.file.provider.FileConnectionBase;
import net.rim.protocol.file.provider.FileInfo;
import net.rim.protocol.file.provider.NameFilter;
import net.rim.shared.SharedLogger;

/**
 * NetworkFile implementation for Windows filesystems, backed by a jcifs SmbFile.
 */
class WinFile extends FileConnectionBase
{
    /**
     * Null when openSmbFile failed; loadInfo, loadDiskSpace and createParent check for this and
     * return blank or null results. A successful renameTo replaces it with the destination's
     * SmbFile.
     */
    private SmbFile smbFile;
    /**
     * Replaced together with smbFile on a successful rename, so the object then describes the new
     * location.
     */
    private WinPath path;
    /**
     * Supplies the authenticator at open time and is handed to every WinFile created by listFiles
     * and createParent.
     */
    private final SmbConnection connection;
    
    public static void init()
    {
        // Loads the SmbListFilter class.
        new SmbListFilter( null );
    }

    /**
     * Entry point used by SmbConnection.openFile: the SmbFile is opened from the absolute form of
     * the path and is null if opening fails.
     */
    WinFile(WinPath initPath, SmbConnection connection)
    {
        this( initPath, openSmbFile( initPath.getAbsolutePath(), connection ), connection );
    }

    private WinFile(SmbFile initSmbFile, SmbConnection connection)
    {
        this(WinPath.fromString("/" + initSmbFile.getPath().substring(initSmbFile.getPath().indexOf("@") + 1, initSmbFile.getPath().length())
                , true), initSmbFile, connection);
    }

    /**
     * Common target of both other constructors; it only stores the three values.
     */
    private WinFile(WinPath initPath, SmbFile initSmbFile, SmbConnection connection)
    {
        this.path = initPath;
        this.smbFile = initSmbFile;
        this.connection = connection;
    }

    /** @see NetworkFile#getPath() */
    @Override
    public WinPath getPath()
    {
        return path;
    }

    /**
     * @see NetworkFile#containsFiles()
     */
    @Override
    public NetworkFile$Result containsFiles()
    {
        // Only directories can report TRUE. Other usage types return FALSE without listing, and a
        // failed listing also counts as FALSE.
        if( getUsageType() != NetworkResource$UsageType.DIRECTORY )
            return NetworkFile$Result.FALSE;

        try
        {
            if( smbFile.list().length > 0 )
                return NetworkFile$Result.TRUE;
            return NetworkFile$Result.FALSE;
        }
        catch( SmbException e )
        {
            if( SharedLogger.isEnabled( 4 ) )
            {
                SharedLogger.log( 4, "FileService: Failed to retrieve list of files" );
                SharedLogger.log( 4, e.getMessage() );
            }
            return NetworkFile$Result.FALSE;
        }
    }

    /** @see NetworkFile#delete() */
    @Override
    public NetworkFile$Result delete()
    {
        // Servers and OTHER entries are refused as UNSUPPORTED rather than FALSE.
        NetworkResource$UsageType usage = getUsageType();
        if( usage != NetworkResource$UsageType.FILE &&
            usage != NetworkResource$UsageType.DIRECTORY )
            return NetworkFile$Result.UNSUPPORTED;

        try
        {   
            smbFile.delete();
            // Reached only when delete returned normally; a thrown SmbException skips the
            // invalidation and yields FALSE.
            invalidateInfo();
            return NetworkFile$Result.TRUE;
        }
        catch (SmbException e)
        {
            if( SharedLogger.isEnabled( 4 ) )
            {
                SharedLogger.log( 4, "FileService: Failed to delete file" );
                SharedLogger.log( 4, e.getMessage() );
            }
            return NetworkFile$Result.FALSE;
        }
    }

    /** @see NetworkFile#renameTo(NetworkFile) */
    @Override
    public NetworkFile$Result renameTo(NetworkFile dest)
    {
        // The destination must be a WinFile because its SmbFile is used directly as the rename
        // target.
        if( !(dest instanceof WinFile) )
            return NetworkFile$Result.UNSUPPORTED;

        NetworkResource$UsageType usage = getUsageType();
        if( usage != NetworkResource$UsageType.FILE &&
            usage != NetworkResource$UsageType.DIRECTORY )
            return NetworkFile$Result.UNSUPPORTED;

        WinFile winDest = (WinFile)dest;

        try
        {
            smbFile.renameTo( winDest.smbFile );
            // After the server-side rename, this object adopts the destination's SmbFile and path,
            // so both objects then share one SmbFile instance.
            this.smbFile = winDest.smbFile;
            this.path = winDest.getPath();
            return NetworkFile$Result.TRUE;
        }
        catch (SmbException e)
        {
            if( SharedLogger.isEnabled( 4 ) )
            {
                SharedLogger.log( 4, "FileService: Failed to rename file" );
                SharedLogger.log( 4, e.getMessage() );
            }
            return NetworkFile$Result.FALSE;
        }
        
    }

    /** @see NetworkFile#copyTo(NetworkFile) */
    @Override
    public NetworkFile$Result copyTo(NetworkFile dest)
    {
        if( !(dest instanceof WinFile) )
            return NetworkFile$Result.UNSUPPORTED;

        NetworkResource$UsageType usage = getUsageType();
        if( usage != NetworkResource$UsageType.FILE &&
            usage != NetworkResource$UsageType.DIRECTORY )
            return NetworkFile$Result.UNSUPPORTED;

        WinFile winDest = (WinFile)dest;
        try
        {
            // Unlike renameTo, a copy leaves this object pointing at the source, and the
            // destination keeps its own SmbFile.
            smbFile.copyTo( winDest.smbFile );
            return NetworkFile$Result.TRUE;
        }
        catch (SmbException e)
        {
            if( SharedLogger.isEnabled( 4 ) )
            {
                SharedLogger.log( 4, "FileService: Failed to copy file" );
                SharedLogger.log( 4, e.getMessage() );
            }
            return NetworkFile$Result.FALSE;
        }  
    }

    /** @see NetworkFile#createNewFile() */
    @Override
    public NetworkFile$Result createNewFile()
    {
        // Only OTHER entries can be created; an existing file, a directory or a server yields
        // FALSE, not UNSUPPORTED.
        if( getUsageType() != NetworkResource$UsageType.OTHER )
            return NetworkFile$Result.FALSE;

        try
        {
            smbFile.createNewFile();
            invalidateInfo();
            return NetworkFile$Result.TRUE;
        }
        catch (SmbException e)
        {
            if( SharedLogger.isEnabled( 4 ) )
            {
                SharedLogger.log( 4, "FileService: Failed to create new file" );
                SharedLogger.log( 4, e.getMessage() );
            }
            return NetworkFile$Result.FALSE;
        }
    }

    /** @see NetworkFile#mkdir() */
    @Override
    public NetworkFile$Result mkdir()
    {
        // Follows the same rule as createNewFile: mkdir is attempted only for OTHER entries, and
        // the info is invalidated only after success.
        if( getUsageType() != NetworkResource$UsageType.OTHER )
            return NetworkFile$Result.FALSE;

        try
        {
            smbFile.mkdir();
            invalidateInfo();
            return NetworkFile$Result.TRUE;
        }
        catch (SmbException e)
        {
            if( SharedLogger.isEnabled( 4 ) )
            {
                SharedLogger.log( 4, "FileService: Failed to make directory" );
                SharedLogger.log( 4, e.getMessage() );
            }
            return NetworkFile$Result.FALSE;
        }  
    }

    /** @see NetworkFile#openInputStream() */
    @Override
    public InputStream openInputStream()
    {
        try
        {
            // Only FILE targets can be read; the SmbException detail is logged and replaced by a
            // generic IOException message.
            if( getUsageType() != NetworkResource$UsageType.FILE )
                throw new IOException("Target is not a file");

            try
            {
                return new SmbFileInputStream(smbFile);
            }
            catch( SmbException e )
            {
                if( SharedLogger.isEnabled( 4 ) )
                {
                    SharedLogger.log( 4, "FileService: Failed to open input stream" );
                    SharedLogger.log( 4, e.getMessage() );
                }
                throw new IOException("Cannot access file");
            }
        }
        catch( Throwable t )
        {
            // passes the IOException on although the method does not declare it
            throw rethrowUnchecked( t );
        }
    }

    /** @see NetworkFile#openOuputStream() */
    @Override
    public OutputStream openOuputStream()
    {
        try
        {
            NetworkResource$UsageType type = getUsageType();
            // OTHER is allowed alongside FILE, so a stream can be opened on an entry that loadInfo
            // found to be neither file, directory nor server.
            if( type != NetworkResource$UsageType.FILE &&
                type != NetworkResource$UsageType.OTHER )
                throw new IOException("Target is not a file");
            
            try
            {
                return new SmbFileOutputStream(smbFile);
            }
            catch(SmbException e)
            {
                if( SharedLogger.isEnabled( 4 ) )
                {
                    SharedLogger.log( 4, "FileService: Failed to open output stream" );
                    SharedLogger.log( 4, e.getMessage() );
                }
                throw new IOException("Cannot access file");
            }
        }
        catch( Throwable t )
        {
            // passes the IOException on although the method does not declare it
            throw rethrowUnchecked( t );
        }
    }

    /**
     * Caps only the SERVER branch of listFiles; directory listings are not limited. For example, a
     * server with 25 entries hands the collector the first 20 in array order, and the filter may
     * drop some of those.
     */
    public static final int MAX_LISTED_FILES = 20;

    /** @see NetworkFile#listFiles() */
    @Override
    public List listFiles()
    {
        // What the list holds depends on the usage type: WinFile objects for a directory,
        // ListedResource objects for a server, and nothing for any other type.
        return listFiles( null, true );
    }

    /** @see NetworkFile#listFiles(String, boolean) */
    @Override
    public List listFiles(String pattern, boolean includeHidden)
    {
        List /*<NetworkResource>*/ list = new ArrayList();
        // Both branches test entries with this one filter; the server branch hands it to the
        // collector, which passes false as the hidden flag.
        NameFilter filter = new NameFilter(pattern, includeHidden);

        // Every directory entry accepted by the name filter is added as a WinFile.
        if( getUsageType() == NetworkResource$UsageType.DIRECTORY )
        {
            try
            {
                // An SmbException from listFiles, or from isHidden on any entry, stops the loop,
                // and entries added before it stay in the returned list.
                SmbFile files[] = smbFile.listFiles();
                for( int i = 0; i < files.length; i++ )
                {
                    if( filter.accepts( files[i].getName(), files[i].isHidden() ) )
                        list.add( new WinFile(files[i], connection ) );
                }
            }
            catch( SmbException e )
            {
                if( SharedLogger.isEnabled( 4 ) )
                {
                    SharedLogger.log( 4, "FileService: Failed to add files to file list (Directory)" );
                    SharedLogger.log( 4, e.getMessage() );
                }
            }
        }
        else if( getUsageType() == NetworkResource$UsageType.SERVER )
        {
            // The collector appends into the same list, so the names it accepts end up in the
            // result as ListedResource entries built from bare names.
            ResultCollector collector =
                new ResultCollector(this, list, filter ); 
            try
            {
                SmbFile files[] = smbFile.listFiles();
                // With the cap at 20, indexes 20 and beyond are never examined, even if earlier
                // entries were filtered out.
                for( int i = 0; i < files.length && i < MAX_LISTED_FILES; i++ )
                {
                    // Entries of share type are reported as directories together with real
                    // directories; everything else is reported as a file.
                    if( files[i].isDirectory() || files[i].getType() == SmbFile.TYPE_SHARE )
                        collector.addDirectory(files[i].getName());
                    else
                        collector.addFile(files[i].getName());
                }
            }
            catch( SmbException e )
            {
                if( SharedLogger.isEnabled( 4 ) )
                {
                    SharedLogger.log( 4, "FileService: Failed to add files to file list (Server)" );
                    SharedLogger.log( 4, e.getMessage() );
                }
            }
        }
        return list;
    }

    /**
     * @see net.rim.protocol.file.NetworkFile#getNetworkCapabilities()
     */
    @Override
    public NetworkCapabilities getNetworkCapabilities()
    {
        // Returns the provider's single static flag set, so every WinFile reports the same
        // capabilities.
        return WinProvider.sharedCapabilities();
    }

    ////////////////////////////
    // FileConnectionBase Impl //
    ////////////////////////////
    /**
     * @see net.rim.protocol.file.provider.FileConnectionBase#createParent()
     */
    @Override
    protected NetworkFile createParent()
    {
        // Only return a parent path if not a server path.
        if( smbFile != null && getUsageType() != NetworkResource$UsageType.SERVER ) {
            // The parent comes from the SmbFile's parent URL text and goes through the
            // SmbFile-based constructor to derive its path; a MalformedURLException is logged and
            // leads to null.
            try{
                SmbFile parentFile = new SmbFile(smbFile.getParent());
                return parentFile != null ? new WinFile( parentFile, connection) : null;
            }catch(MalformedURLException e){
                if(SharedLogger.isEnabled( 4 )){
                    SharedLogger.log( 4, "FileService: Failed to get files parent" );
                    SharedLogger.log( 4, e.getMessage() );
                }
            }
        }
        return null;
    }

    /**
     * @see net.rim.protocol.file.provider.FileConnectionBase#applyAttributes(net.rim.protocol.file.provider.FileAttributes)
     */
    @Override
    protected NetworkFile$Result applyAttributes(FileAttributes attrs)
    {
        // the hidden attribute cannot be set
        NetworkFile$Result hiddenVal = attrs.isHidden();
        // A request that sets hidden either way ends the whole update with UNSUPPORTED before any
        // other attribute is applied; any other hidden value lets the update continue.
        if ((hiddenVal == NetworkFile$Result.TRUE) || (hiddenVal == NetworkFile$Result.FALSE))
        {
            return NetworkFile$Result.UNSUPPORTED;
        }

        // Only files and directories carry attributes; servers and OTHER entries return
        // UNSUPPORTED.
        NetworkResource$UsageType usage = getUsageType();
        if( usage != NetworkResource$UsageType.FILE &&
            usage != NetworkResource$UsageType.DIRECTORY )
            return NetworkFile$Result.UNSUPPORTED;

        boolean success = true;

        NetworkFile$Result canReadVal = attrs.canRead();
        
        // The read step runs only when canRead is TRUE; any other canRead value sets success to
        // false, and because the write step also needs canRead TRUE, the call returns FALSE. For
        // example, canRead TRUE with canWrite TRUE first sets read-only, then clears it with
        // setReadWrite, and only that second step decides the result.
        if(canReadVal == NetworkFile$Result.TRUE)
        {
            try{
                smbFile.setReadOnly();
                success = true;
            }catch(SmbException e){
    			if(SharedLogger.isEnabled( 4 )){
    		        SharedLogger.log( 4, "FileService: Failed to set read only bit" );
    		        SharedLogger.log( 4, e.getMessage() );
    		    }
                success = false;
            }
        }
        else
        {
            success = false;
        }
        
        // the read/write step decides the result only when it runs
        NetworkFile$Result canWriteVal  = attrs.canWrite();
        
        // For example, canRead TRUE with canWrite FALSE leaves the file read-only and returns
        // the result of the read-only step.
        if(canWriteVal == NetworkFile$Result.TRUE && canReadVal == NetworkFile$Result.TRUE){
            try{
                smbFile.setReadWrite();
                success = true;
            }catch(SmbException e){
    			if(SharedLogger.isEnabled( 4 )){
    		        SharedLogger.log( 4, "FileService: Failed to set read/write bit" );
    		        SharedLogger.log( 4, e.getMessage() );
    		    }
                success = false;
            }
        }
        
        return success ? NetworkFile$Result.TRUE : NetworkFile$Result.FALSE;
    }

    /**
     * @see net.rim.protocol.file.provider.FileConnectionBase#loadInfo()
     */
    @Override
    protected FileInfo loadInfo()
    {
        // A null SmbFile yields a FileInfo left with its default values and no usage type set.
        FileInfo fa = new FileInfo();
        if( smbFile == null ) // return empty values
            return fa;

        try
        {
            // Checks run in the order directory, file, server; the first match wins, and anything
            // else stays OTHER.
            NetworkResource$UsageType type = NetworkResource$UsageType.OTHER;
            if (smbFile.isDirectory())
                type = NetworkResource$UsageType.DIRECTORY;
            else if (smbFile.isFile())
                type = NetworkResource$UsageType.FILE;
            else if (smbFile.getType() == SmbFile.TYPE_SERVER)     
                type = NetworkResource$UsageType.SERVER;
             
            fa.setUsageType(type);
            FileAttributes attrs = new FileAttributes();
            // Servers and OTHER entries get an empty FileAttributes object.
            if(type == NetworkResource$UsageType.FILE || type == NetworkResource$UsageType.DIRECTORY){
                attrs.setReadable(smbFile.canRead());
                attrs.setWritable(smbFile.canWrite());
                // After the hidden bit is set, the share-root check drops the last character of
                // the name (the trailing slash of a directory name) and compares the rest with the
                // share name, ignoring case. For share docs, the root name docs/ matches, so
                // writable is forced true.
                attrs.setHidden(smbFile.isHidden());
                // a share's root directory is always writable
                if( smbFile.isDirectory() &&
                    smbFile.getName().
                        substring(0, smbFile.getName().length()-1).
                            equalsIgnoreCase(smbFile.getShare()) )
                    attrs.setWritable(true);
            }
            fa.setAttributes(attrs);

            // Files and directories both take their time from getDirectoryLastModified, and only
            // files get a size from length().
            if(type == NetworkResource$UsageType.FILE || type == NetworkResource$UsageType.DIRECTORY)
                fa.setLastModified(smbFile.getDirectoryLastModified());

            if(type == NetworkResource$UsageType.FILE)
                fa.setSize(smbFile.length());

            // An SmbException from exists() is logged and recorded as not existing, without
            // aborting the rest of loadInfo.
            if( type != NetworkResource$UsageType.SERVER ){
                try{
                    if ( smbFile.exists() )
                        fa.setExists(NetworkFile$Result.TRUE);
                    else
                        fa.setExists(NetworkFile$Result.FALSE);
                }                
                catch(SmbException e){
    				if(SharedLogger.isEnabled( 4 )){
    			        SharedLogger.log( 4, "FileService: Failed check to see if file exists" );
    			        SharedLogger.log( 4, e.getMessage() );
    			    }
                    fa.setExists(NetworkFile$Result.FALSE);
                }
            }
            // a server exists if its host name can be resolved
            else{
                try{
                    // The resolved address is discarded: only whether resolution throws matters,
                    // and any Throwable counts as not existing.
                    InetAddress.getByName(smbFile.getServer());
                    fa.setExists(NetworkFile$Result.TRUE);
                }
                catch(Throwable e)
                {
    				if(SharedLogger.isEnabled( 4 )){
    			        SharedLogger.log( 4, "FileService: Failed to validate file existance" );
    			        SharedLogger.log( 4, e.getMessage() );
    			    }
                    fa.setExists(NetworkFile$Result.FALSE);
                }
            }
        }
        catch(SmbException e){
			// Fields set before the failing SmbFile query stay in the returned FileInfo. For
			// example, a failure in canRead after setUsageType leaves the type set but no
			// attributes, time or existence.
			if(SharedLogger.isEnabled( 4 )){
		        SharedLogger.log( 4, "FileService: failed to obtain file attributes" );
		        SharedLogger.log( 4, e.getMessage() );
		    }
        }
        return fa;

    }

    /**
     * @see net.rim.protocol.file.provider.FileConnectionBase#loadDiskSpace()
     */
    @Override
    protected DiskSpaceInfo loadDiskSpace()
    {
        // For example, a total of 100 and free space of 30 give used space of 70. Both sizes are
        // read before any setter runs, so a failure in either query leaves all three fields unset.
        DiskSpaceInfo dsi = new DiskSpaceInfo();
        if( smbFile == null )
            return dsi;
        
        try
        {
            long freeBytes  = smbFile.getDiskFreeSpace();
            long totalBytes = smbFile.getDiskSize();
            
            dsi.setFreeSize(freeBytes);
            dsi.setTotalSize(totalBytes);
            dsi.setUsedSize(totalBytes - freeBytes);
            
        }catch(Throwable e){
			if(SharedLogger.isEnabled( 4 )){
		        SharedLogger.log( 4, "FileService: Failed to set disk space attributes" );
		        SharedLogger.log( 4, e.getMessage() );
		    }
        }
        
        return dsi;
    }

    //////////////////////////////
    // Supporting Static Method //
    /////////////////////////////

    //initializes an smbFile object based off of given file path
    private static SmbFile openSmbFile(String absPath, SmbConnection c)
    {
        try{
            SmbFile smbFile = new SmbFile("smb://" + absPath.substring(1, absPath.length()), 
                    c.getAuthenticator());

            if (smbFile.isDirectory()){
                smbFile = new SmbFile("smb://" + absPath.substring(1, absPath.length()) + "/", 
                    c.getAuthenticator());
            }
            return smbFile;
        }catch(Throwable e){
    		if(SharedLogger.isEnabled( 4 )){
    	        SharedLogger.log( 4, "FileService: Failed to create smbfile" );
    	        SharedLogger.log( 4, e.getMessage() );
    	    }
            return null;
        }
    }

    /**
     * Because the cast to T is unchecked and erased, the original checked exception leaves the
     * method unchanged. The RuntimeException return type only lets callers write throw
     * rethrowUnchecked(t), and the method never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
