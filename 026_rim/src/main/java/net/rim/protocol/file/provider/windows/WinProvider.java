/*
 * Windows file provider for SMB paths: it parses path strings into WinPath objects, opens
 * SmbConnection objects for authenticated access, and reports a fixed set of capabilities. The
 * static initializer fills the capability flags once per class load, then runs ProviderInit.init
 * and WinFile.init. Every provider instance and every WinFile then share that one flags object
 * through sharedCapabilities.
 */
package net.rim.protocol.file.provider.windows;

import net.rim.protocol.file.NetworkCapabilities;
import net.rim.protocol.file.NetworkConnection;
import net.rim.protocol.file.NetworkPath;
import net.rim.protocol.file.common.FileServiceException;
import net.rim.protocol.file.common.Interceptor;
import net.rim.protocol.file.provider.CapabilityFlags;
import net.rim.protocol.file.provider.FileProviderBase;

/**
 * Implementation of FileService based on use of Windows Netbios services
 */
public class WinProvider extends FileProviderBase
{
    private static final String shortName = "Windows/Native";
    /**
     * A single mutable flag set shared by all instances and filled only in the static block, so
     * any later setter call would change what every WinFile reports.
     */
    private static final CapabilityFlags capabilities = new CapabilityFlags();
    
    static{
        capabilities.setCanDelete(true);
        capabilities.setCanRename(true);
        capabilities.setCanCopy(true);
        capabilities.setCanCreateFile(true);
        capabilities.setCanMakeDirectory(true);
        capabilities.setCanReadAttributes(true);
        capabilities.setCanWriteAttributes(true);
        capabilities.setCanList(true);
        capabilities.setCanReportDiskSpace(true);
        
        ProviderInit.init();
        WinFile.init();
    }

    /**
     * Creates a new provider instance.
     */
    public static final WinProvider newInstance()
    {
        return new WinProvider();
    }

    static final NetworkCapabilities sharedCapabilities()
    {
        return capabilities;
    }

    ///////////////////////
    // FileProviderBase //
    /////////////////////
    
    /**
     * @see net.rim.protocol.file.provider.FileProviderBase#pathForString(String, boolean)
     */
    @Override
    public NetworkPath pathForString(String pathString, boolean permitWildcards)
    {
        return WinPath.fromString( pathString, permitWildcards );
    }

    /**
     * @see net.rim.protocol.file.provider.FileProviderBase#connectFor(String, NetworkPath)
     */
    @Override
    public NetworkConnection connectFor(String connectID, NetworkPath path) 
        throws FileServiceException
    {
        return new SmbConnection( connectID, path.getAbsolutePath() );
    }

    /**
     * @see net.rim.protocol.file.provider.FileProviderBase#interceptFor(NetworkPath, Interceptor)
     */
    @Override
    public NetworkConnection interceptFor(NetworkPath parentPath,
                                                 Interceptor intercept) throws FileServiceException
    {
        return new InterceptConnection( intercept );
    }

    /** @see net.rim.protocol.file.provider.FileProviderBase#getShortName() */
    @Override
    public String getShortName()
    {
        return shortName;
    }
}
