/*
 * Relays objects between three pipes. attachPipe and attachStatusPipe connect the pipes to their
 * GME ends. start then launches two threads: one copies each object read from the inbound pipe to
 * the outbound pipe, and the other reads status objects and discards them. Both threads begin
 * reading as soon as start returns. stop interrupts them both.
 */
package net.rim.protocol.gme.implementation.ep2p;

import java.io.IOException;

import net.rim.protocol.gme.implementation.logging.GmeLogger;
import net.rim.service.ServiceToServicePipedInputStream;
import net.rim.service.ServiceToServicePipedOutputStream;

/**
 * The relay's device to device (EP2P) path for RIM_IM traffic. GME hands it the packets that
 * carry confirmed destinations, and it hands each one back to GME's EP2P input to be sent on to
 * those destinations. The delivery status that GME reports for them is read and dropped.
 */
public class EP2PService {

    private final ServiceToServicePipedInputStream fromGme = new ServiceToServicePipedInputStream("EP2P:in");

    private final ServiceToServicePipedInputStream statusFromGme = new ServiceToServicePipedInputStream("EP2P:DatagramStatus");

    private final ServiceToServicePipedOutputStream toGme = new ServiceToServicePipedOutputStream("EP2P:out");

    private Thread forwarder;

    private Thread statusReader;

    /**
     * Connects the pipe GME writes the EP2P packets into.
     */
    public void attachPipe(ServiceToServicePipedOutputStream gmeToEp2p) throws IOException {
        gmeToEp2p.connect(fromGme);
    }

    /**
     * Connects the pipe GME reads the packets to send from.
     */
    public void attachPipe(ServiceToServicePipedInputStream ep2pToGme) throws IOException {
        toGme.connect(ep2pToGme);
    }

    /**
     * Connects the pipe GME writes the delivery status of EP2P packets into.
     */
    public void attachStatusPipe(ServiceToServicePipedOutputStream status) throws IOException {
        status.connect(statusFromGme);
    }

    public void start() {
        forwarder = new Thread("EP2PService::Forwarder") {
            @Override
            public void run() {
                // The loop ends on interruption, on an IOException or InterruptedException, or on
                // any throwable once interrupted. Other errors are logged and the loop goes on to
                // the next object.
                while (!isInterrupted()) {
                    try {
                        toGme.writeObject(fromGme.readObject());
                    } catch (Throwable t) {
                        // A failure caused by stop's interrupt ends the thread without being
                        // logged.
                        if (isInterrupted()) {
                            return;
                        }
                        GmeLogger.logException("EP2PService", "run", t);
                        if (t instanceof IOException || t instanceof InterruptedException) {
                            return;
                        }
                    }
                }
            }
        };
        statusReader = new Thread("EP2PService::DatagramStatus") {
            @Override
            public void run() {
                try {
                    // Unlike the forwarder, this thread ends on any throwable without logging it.
                    while (!isInterrupted()) {
                        statusFromGme.readObject();
                    }
                } catch (Throwable t) {
                    // interrupted or closed: the service stops
                }
            }
        };
        forwarder.start();
        statusReader.start();
    }

    public void stop() {
        // Calling stop before start does nothing. Both threads are created together in start, so
        // checking forwarder covers statusReader too. stop does not wait for the threads to
        // finish.
        if (forwarder != null) {
            forwarder.interrupt();
            statusReader.interrupt();
        }
    }
}
