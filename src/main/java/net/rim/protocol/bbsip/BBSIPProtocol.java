package net.rim.protocol.bbsip;

import java.util.Vector;

import net.rim.protocol.ProtocolLayer;
import net.rim.protocol.bbsip.thread.BBSIPLayerThread;
import net.rim.service.ServiceLevel;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

/**
 * Protocol layer whose work runs on a BBSIPLayerThread. It registers itself as the shared service
 * when constructed.
 */
public class BBSIPProtocol extends ProtocolLayer {
    private BBSIPLayerThread layerThread = null; // The protocol thread

    /**
     * Default constructor. The constructor for BBSIP layer.
     */
    public BBSIPProtocol() {
        // Sets this object as the shared data service.
        BBSIPLayerSharedData.setService(this);
        layerThread = null;
    }

    /**
     * Get the list of input buffer names for the channels that connect to this protocol.
     * 
     * @return always null
     */
    @Override
    public Vector getInputNames() {
        return null;
    }

    /**
     * Gets the list of output buffer names from the descendent protocol layer that are supported by this
     * protocol.
     * 
     * @return always null
     */
    @Override
    public Vector getOutputNames() {
        return null;
    }

    /**
     * Does nothing.
     */
    @Override
    public void pause() {
    }

    /**
     * Does nothing.
     */
    @Override
    public void resume() {
    }

    /**
     * This function start the BBSIP layer service.
     */
    @Override
    public void start() {
        // Each start creates a new thread. A thread from an earlier start without stop is no
        // longer referenced.
        layerThread = null;
        SharedLogger.log(LogService.LEVEL_INFO, "BBSIPSIP protocol starting");
        layerThread = new BBSIPLayerThread("BBSIPThread");

        layerThread.start();
    }

    /**
     * This function terminates the BBSIP layer service.
     */
    @Override
    public void stop() {
        // The stopping flag is set before the interrupt and is not cleared by start.
        BBSIPLayerSharedData.setLayerStopping(true);

        if (layerThread != null) {
            // The reference is dropped right after the interrupt; stop does not wait for the
            // thread to finish.
            layerThread.interrupt();
            layerThread = null;
        }
    }

    /* (non-Javadoc)
     * 
     * @see net.rim.protocol.ProtocolLayer#getPriority() */
    @Override
    public int getPriority() {
        return ServiceLevel.LEVEL5.getValue();
    }
}
