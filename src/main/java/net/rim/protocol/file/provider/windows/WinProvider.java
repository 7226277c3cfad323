/*
 * A Windows file provider that declares its supported operations in one shared capability set and
 * hands out connections. Loading the class sets every capability flag, then initialises LocalFile
 * and JcifsFile, so their setup runs before any instance is created. Path strings are parsed into
 * WindowsPath objects. connectTo builds a KerberosConnection from a URI and the provider path's
 * absolute form, while connectWith builds a WindowsConnection from explicit credentials.
 */
package net.rim.protocol.file.provider.windows;

import net.rim.protocol.file.NetworkCapabilities;
import net.rim.protocol.file.NetworkConnection;
import net.rim.protocol.file.NetworkPath;
import net.rim.protocol.file.auth.Credentials2;
import net.rim.protocol.file.auth.FileException;
import net.rim.protocol.file.provider.FileCapabilities;
import net.rim.protocol.file.provider.FileProvider;

public class WinProvider extends FileProvider {
    private static final String NATIVE_SHORT_NAME = "Windows/Native";
    private static final FileCapabilities CAPABILITIES = new FileCapabilities();
    static {
        CAPABILITIES.setGetSupported(true);
        CAPABILITIES.setPutSupported(true);
        CAPABILITIES.setListSupported(true);
        CAPABILITIES.setMkDirSupported(true);
        CAPABILITIES.setDeleteSupported(true);
        CAPABILITIES.setStatSupported(true);
        CAPABILITIES.setMoveSupported(true);
        CAPABILITIES.setTruncateSupported(true);
        CAPABILITIES.setUpdateAttributeSupported(true);
        // Runs in the same static block, after all nine flags are set.
        LocalFile.init();
        JcifsFile.init();
    }

    public static final WinProvider newInstance() {
        return new WinProvider();
    }

    /**
     * Every caller receives the same static capability object.
     */
    static final NetworkCapabilities getCapabilities() {
        return CAPABILITIES;
    }

    @Override
    public NetworkPath resolvePath(final String path, final boolean isRemote) {
        return WindowsPath.fromPath(path, isRemote);
    }

    @Override
    public NetworkConnection connectTo(final String uri, final NetworkPath provider) throws FileException {
        // Only the absolute form of the provider path is passed on, and a new connection is built
        // on each call.
        return new KerberosConnection(uri, provider.getAbsolutePath());
    }

    @Override
    public NetworkConnection connectWith(final NetworkPath provider, final Credentials2 creds) throws FileException {
        // Only the credentials are used here; the provider path argument is not read.
        return new WindowsConnection(creds);
    }

    @Override
    public String getShortName() {
        return WinProvider.NATIVE_SHORT_NAME;
    }
}
