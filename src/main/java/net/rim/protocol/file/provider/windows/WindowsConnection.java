/*
 * Holds a Windows logon built from the supplied domain, user name and password, and lends it to
 * the LocalFile objects opened through this connection. resume impersonates that logon and suspend
 * reverts it, so callers pair the two around each file operation. Failures are recorded in
 * lastException instead of being thrown. destroy logs out and nulls the logon, after which
 * suspend, resume and a second destroy each record "Session is destroyed".
 */
package net.rim.protocol.file.provider.windows;

import net.rim.protocol.file.NetworkConnection;
import net.rim.protocol.file.NetworkDomain;
import net.rim.protocol.file.NetworkFile;
import net.rim.protocol.file.NetworkPath;
import net.rim.protocol.file.ProviderMismatchException;
import net.rim.protocol.file.auth.Credentials2;
import net.rim.protocol.file.auth.FileException;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.service.secutil.WindowsLogon;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class WindowsConnection implements NetworkConnection {
    private static final NetworkDomain domain = new AlwaysDomain();

    /**
     * transient keeps the native logon out of any serialized form of the connection.
     */
    private transient WindowsLogon logon;

    private FileException lastException;

    public WindowsConnection(Credentials2 credentials) throws FileException {
        try {
            // A SecurityException from logging on is wrapped, so construction fails with
            // FileException.
            this.logon = new WindowsLogon(credentials.getDomain(), credentials.getUsername(), credentials.getPassword());
        } catch (SecurityException e) {
            throw new FileException(e);
        }
    }

    @Override
    public NetworkDomain getDomain() {
        return domain;
    }

    @Override
    public NetworkFile openFile(NetworkPath path) {
        if (!(path instanceof WindowsPath)) {
            throw new ProviderMismatchException();
        }
        return new LocalFile((WindowsPath) path, this);
    }

    @Override
    public boolean suspend() {
        if (this.logon == null) {
            this.lastException = new FileException("Session is destroyed");
            return false;
        }
        boolean status;
        try {
            // Reverts the impersonation; a SecurityException here makes the call return false and
            // is kept in lastException.
            this.logon.revertToSelf();
            status = true;
        } catch (SecurityException e) {
            this.lastException = new FileException(e);
            status = false;
        }
        return status;
    }

    @Override
    public boolean resume() {
        if (this.logon == null) {
            this.lastException = new FileException("Session is destroyed");
            return false;
        }
        // Clears the previous error, so getLastException reflects only this attempt.
        this.lastException = null;
        boolean success;
        try {
            // impersonate returns 0 on success; any other value gives false while lastException
            // stays null.
            success = this.logon.impersonate() == 0;
        } catch (SecurityException e) {
            this.lastException = new FileException(e);
            success = false;
        }
        return success;
    }

    @Override
    public FileException getLastException() {
        return this.lastException;
    }

    @Override
    public void destroy() {
        if (this.logon == null) {
            this.lastException = new FileException("Session is destroyed");
        } else {
            try {
                this.logon.logout();
            } catch (SecurityException e) {
                if (SharedLogger.isEnabled(LogService.LEVEL_DEBUG)) {
                    PaneLogAttribute message = new PaneLogAttribute();
                    message.appendPair("EVENT", "Failed to destroy Windows provider connection");
                    message.appendThrowable("ERROR", e);
                    SharedLogger.log(LogService.LEVEL_DEBUG, message);
                    SharedLogger.log(LogService.LEVEL_DEBUG, e);
                }
            }
        }
        // The logon is dropped even if logout threw, so the connection cannot be resumed again.
        this.logon = null;
    }
}
