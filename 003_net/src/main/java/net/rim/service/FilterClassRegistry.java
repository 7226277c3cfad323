/*
 * Builds a lookup table from string keys to filter stream classes, filled once in the constructor.
 * Each key joins the local service id, the remote service id, IN or OUT, and filter number 1. Each
 * class is obtained by creating an instance with its no-argument constructor and calling
 * getClass(), inside its own try block, so one failing registration never stops the rest. The
 * first four registrations print a message on failure; the later ones drop the error silently.
 */
package net.rim.service;

import java.util.Hashtable;

import torbeto.mirrim.protocol.CmimeToGmeFilterInputStream;
import torbeto.mirrim.protocol.GmeToCmimeFilterInputStream;
import torbeto.mirrim.protocol.GmeToCmimeFilterOutputStream;
import torbeto.mirrim.protocol.GmeToMdpFilterInputStream;
import torbeto.mirrim.protocol.GmeToMdpFilterOutputStream;
import torbeto.mirrim.protocol.GpakToMdpFilterInputStream;
import torbeto.mirrim.protocol.GpakToMdpFilterOutputStream;
import torbeto.mirrim.protocol.GpakToUdpFilterInputStream;
import torbeto.mirrim.protocol.MdpToGmeFilterInputStream;
import torbeto.mirrim.protocol.MdpToGmeFilterOutputStream;
import torbeto.mirrim.protocol.MdpToGpakFilterInputStream;
import torbeto.mirrim.protocol.PacketOutputStream;
import torbeto.mirrim.protocol.PacketWriter;
import torbeto.mirrim.protocol.PushOutputStream;
import torbeto.mirrim.protocol.UdpToGpakFilterInputStream;
import torbeto.mirrim.protocol.UdpToGpakFilterOutputStream;

/**
 * Maps "local service id + remote service id + IN/OUT + filter number" to the filter stream class.
 */
public class FilterClassRegistry extends Hashtable
{

    /**
     * Every registered stream's constructor runs once here, when the table is built. A class that
     * cannot be loaded or created simply has no key, so a later get for that key returns null.
     */
    public FilterClassRegistry()
    {
        try
        {
            // Example key: local "CMIME", remote "GME", input direction, filter 1 gives
            // "CMIMEGMEIN1". An input filter's class is usually named remote-to-local, here
            // GmeToCmime, because data flows from the remote service into the local one.
            this.put("CMIMEGMEIN1", new GmeToCmimeFilterInputStream().getClass());
        }
        catch (final Throwable t)
        {
            System.out.println("*** cannot find GmeToCmimeFilterInputStream");
        }

        try
        {
            this.put("CMIMEGMEOUT1", new PushOutputStream().getClass());
        }
        catch (final Throwable t)
        {
            System.out.println("*** cannot find CmimeToGmeFilterOutputStream");
        }

        try
        {
            this.put("GMECMIMEIN1", new CmimeToGmeFilterInputStream().getClass());
        }
        catch (final Throwable t)
        {
            System.out.println("*** cannot find CmimeToGmeFilterInputStream");
        }

        try
        {
            // Output keys follow the same pattern the other way round. "GMECMIMEOUT1" means local
            // GME writing to remote CMIME, so the class is named local-to-remote, GmeToCmime.
            this.put("GMECMIMEOUT1", new GmeToCmimeFilterOutputStream().getClass());
        }
        catch (final Throwable t)
        {
            System.out.println("*** cannot find GmeToCmimeFilterOutputStream");
        }

        // From here on a failure leaves no trace: the catch blocks are empty, so a missing key
        // only shows up as a null lookup.
        try
        {
            this.put("MDPGMEIN1", new GmeToMdpFilterInputStream().getClass());
        }
        catch (final Throwable t)
        {

        }

        try
        {
            this.put("GPAKMDPIN1", new MdpToGpakFilterInputStream().getClass());
        }
        catch (final Throwable t)
        {

        }

        try
        {
            this.put("UDPGPAKIN1", new GpakToUdpFilterInputStream().getClass());
        }
        catch (final Throwable t)
        {

        }

        try
        {
            this.put("GPAKUDPIN1", new UdpToGpakFilterInputStream().getClass());
        }
        catch (final Throwable t)
        {

        }

        try
        {
            this.put("MDPGPAKIN1", new GpakToMdpFilterInputStream().getClass());
        }
        catch (final Throwable t)
        {

        }

        try
        {
            this.put("GMEMDPIN1", new MdpToGmeFilterInputStream().getClass());
        }
        catch (final Throwable t)
        {

        }

        try
        {
            this.put("GMEMDPOUT1", new GmeToMdpFilterOutputStream().getClass());
        }
        catch (final Throwable t)
        {

        }

        try
        {
            // Output classes are not always named after the two services; this key and the
            // GPAKUDPOUT1 key map to plain packet writer classes.
            this.put("MDPGPAKOUT1", new PacketWriter().getClass());
        }
        catch (final Throwable t)
        {

        }

        try
        {
            this.put("GPAKUDPOUT1", new PacketOutputStream().getClass());
        }
        catch (final Throwable t)
        {

        }

        try
        {
            this.put("UDPGPAKOUT1", new UdpToGpakFilterOutputStream().getClass());
        }
        catch (final Throwable t)
        {

        }

        try
        {
            this.put("GPAKMDPOUT1", new GpakToMdpFilterOutputStream().getClass());
        }
        catch (final Throwable t)
        {

        }

        try
        {
            this.put("MDPGMEOUT1", new MdpToGmeFilterOutputStream().getClass());
        }
        catch (final Throwable t)
        {

        }

    }

}
