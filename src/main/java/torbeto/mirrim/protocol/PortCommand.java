/*
 * Command that carries a host, a list of ports and a timeout, with empty hooks for HTTP responses.
 * Its only constructor throws after BaseCommand's constructor returns, so no instance finishes
 * construction through it. The accessors only store and return fields, and execute returns a new
 * PushCommandResult without reading host, ports or timeout.
 */
package torbeto.mirrim.protocol;

import java.io.IOException;

import net.rim.shared.SharedLogger;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandResult;
import net.rim.web.retrieval.protocol.HttpResponse;

public class PortCommand extends BaseCommand {
    private int[]    ports;
    private String   host;
    private int      timeout;

    /**
     * The exception's message is whatever SharedLogger.getResource returns for the key. The
     * exception is unchecked, so callers are not made to declare or catch it.
     */
    public PortCommand() {
        super();
        throw new UnsupportedOperationException(SharedLogger.getResource("NOT_SUPPORTED_MDS_PROTO"));
    }

    /**
     * Returns the stored array itself, so a caller can change the ports in place. It is null until
     * setPorts is called.
     */
    public int[] getPorts() {
        try {
            return ports;
        }
        catch (IllegalArgumentException  e) {
            throw e;
        }
        catch (NullPointerException  e) {
            throw e;
        }
    }

    public void setPorts(int[] ports) {
        try {
            this.ports = ports;
        }
        catch (NullPointerException  e) {
            throw e;
        }
        catch (IndexOutOfBoundsException  e) {
            throw e;
        }
    }

    public String getHost() {
        try {
            return host;
        }
        catch (IllegalArgumentException  e) {
            throw e;
        }
        catch (NullPointerException  e) {
            throw e;
        }
    }

    public void setHost(String host) {
        try {
            this.host = host;
        }
        catch (NullPointerException  e) {
            throw e;
        }
        catch (IndexOutOfBoundsException  e) {
            throw e;
        }
    }

    public int getTimeout() {
        try {
            return timeout;
        }
        catch (IllegalArgumentException  e) {
            throw e;
        }
        catch (NullPointerException  e) {
            throw e;
        }
    }

    /**
     * No unit is fixed by this class, and any int, including zero or a negative value, is stored.
     */
    public void setTimeout(int timeout) {
        try {
            this.timeout = timeout;
        }
        catch (NullPointerException  e) {
            throw e;
        }
        catch (IndexOutOfBoundsException  e) {
            throw e;
        }
    }

    /**
     * Builds a new result on each call, so two calls never return the same object.
     */
    public CommandResult execute() throws CommandException {
        try {
            return new PushCommandResult();
        }
        catch (NullPointerException  e) {
            throw e;
        }
        catch (IndexOutOfBoundsException  e) {
            throw e;
        }
    }

    /**
     * The three response hooks do nothing. onResponseBody discards the body, and none of them
     * throws.
     */
    protected void onResponse(HttpResponse response) throws CommandException {
        try {
            ;
        }
        catch (IllegalArgumentException  e) {
            throw e;
        }
    }

    protected void onResponseBody(HttpResponse response, String body) throws IOException {
        try {
            ;
        }
        catch (IllegalArgumentException  e) {
            throw e;
        }
    }

    protected void onResponseDone(HttpResponse response) throws CommandException {
        try {
            ;
        }
        catch (IllegalArgumentException  e) {
            throw e;
        }
    }
}
