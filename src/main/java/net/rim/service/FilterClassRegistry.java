/*
 * Builds the table that ServiceToServiceFilterStream.findFilterClass looks up when a pipe end
 * between two services needs a filter stream. Each key joins, with no separator, the owning
 * service's ID, the other service's ID, "IN" or "OUT" and a structure number, and each value is
 * the Class that createStream later instantiates with newInstance. Every Class here is obtained by
 * building one instance and calling getClass, so each stream's constructor runs once while the
 * table is built. Any entry whose construction throws is skipped, so findFilterClass gets null for
 * that key and createStream returns null.
 */
package net.rim.service;

import java.util.Hashtable;

import torbeto.mirrim.database.GmeToSrpPacketStream;
import torbeto.mirrim.database.GmeToSrpOutputStream;
import torbeto.mirrim.database.SrpToGmePacketStream;
import torbeto.mirrim.database.SrpPacketOutputStream;
import torbeto.mirrim.database.IppToGmeInputStream;
import torbeto.mirrim.database.PushPacketOutputStream;
import torbeto.mirrim.database.GmeToIppInputStream;
import torbeto.mirrim.database.GmeToIppOutputStream;
import torbeto.mirrim.database.ServiceBookToGmeStream;
import torbeto.mirrim.database.PacketOutputStream;
import torbeto.mirrim.database.GmeToServiceBookStream;
import torbeto.mirrim.database.GmeAccumulatingStream;
import torbeto.mirrim.database.MdpPacketInputStream;
import torbeto.mirrim.database.GpakToMdpInputStream;
import torbeto.mirrim.database.UdpToGpakInputStream;
import torbeto.mirrim.database.GpakToUdpInputStream;
import torbeto.mirrim.database.MdpToGpakInputStream;
import torbeto.mirrim.database.GmeToMdpInputStream;
import torbeto.mirrim.database.GmeToMdpOutputStream;
import torbeto.mirrim.database.ClientPacketOutputStream;
import torbeto.mirrim.database.UdpPacketWriter;
import torbeto.mirrim.database.UdpToGpakOutputStream;
import torbeto.mirrim.database.GpakToMdpOutputStream;
import torbeto.mirrim.database.MdpToGmeOutputStream;
import torbeto.mirrim.database.MpakToMdpInputStream;
import torbeto.mirrim.database.FsToMpakInputStream;
import torbeto.mirrim.database.MpakToFsInputStream;
import torbeto.mirrim.database.UdpToMpakInputStream;
import torbeto.mirrim.database.MpakToUdpInputStream;
import torbeto.mirrim.database.MdpToMpakInputStream;
import torbeto.mirrim.database.MpakPacketOutputStream;
import torbeto.mirrim.database.PacketOutputStream2;
import torbeto.mirrim.database.FsToMpakOutputStream;
import torbeto.mirrim.database.DatagramOutputStream;
import torbeto.mirrim.database.UdpToMpakOutputStream;
import torbeto.mirrim.database.MpakToMdpOutputStream;
import torbeto.mirrim.database.SmpToGmeInputStream;
import torbeto.mirrim.database.SmpPacketOutputStream;
import torbeto.mirrim.database.GmeToSmpInputStream;
import torbeto.mirrim.database.GmeToSmpPacketStream;
import torbeto.mirrim.database.SrpHToGmeInputStream;
import torbeto.mirrim.database.SrpHToGmeOutputStream;
import torbeto.mirrim.database.GmeToSrpHInputStream;
import torbeto.mirrim.database.GmePacketOutputStream;
import torbeto.mirrim.database.YahooToGmeInputStream;
import torbeto.mirrim.database.YahooPacketOutputStream;
import torbeto.mirrim.database.PacketInputStream3;
import torbeto.mirrim.database.GmeToYahooPacketStream;
import torbeto.mirrim.database.CmimeToGmeInputStream;
import torbeto.mirrim.database.CmimePacketWriter;
import torbeto.mirrim.database.GmeToCmimeInputStream;
import torbeto.mirrim.database.GmeToCmimeOutputStream;
import torbeto.mirrim.database.PacketInputStream2;
import torbeto.mirrim.database.EtpToGmeOutputStream;
import torbeto.mirrim.database.GmeToEtpInputStream;
import torbeto.mirrim.database.NullPacketOutputStream;
import torbeto.mirrim.database.BbimToGmeInputStream;
import torbeto.mirrim.database.ImToGmePacketStream;
import torbeto.mirrim.database.PacketInputStream;
import torbeto.mirrim.database.GmeToBbimOutputStream;

/**
* Entity used to register and identify the Class to handle the service 
* to service pipe defined in the service configuration.<P>
*/

public class FilterClassRegistry extends Hashtable 
{
  /** 
  * Create and initialize a <code>FilterClassRegistry</code> instance.
  */
  public FilterClassRegistry() 
  {
    // Messages between GME and SRP
    try { put("GMESRPIN1", (new GmeToSrpPacketStream()).getClass()); } catch (Throwable t) {}
    // The empty catch takes any Throwable, including errors such as NoClassDefFoundError, so one
    // failing stream class drops only its own key and the entries after it are still registered.
    try { put("GMESRPOUT1", (new GmeToSrpOutputStream()).getClass()); } catch (Throwable t) {}
    // The same two services appear again with their IDs swapped, because the key starts with the
    // ID of the service that owns the pipe end; SRP's side of the GME pipe is found under
    // "SRPGME", not "GMESRP".
    try { put("SRPGMEIN1", (new SrpToGmePacketStream()).getClass()); } catch (Throwable t) {}
    // "OUT" comes from direccion false in findFilterClass, so this class serves the writing end;
    // createStream will attach it to the pipe end's piped output stream only if it is a
    // ServiceToServiceFilterOutputStream.
    try { put("SRPGMEOUT1", (new SrpPacketOutputStream()).getClass()); } catch (Throwable t) {}
    // Messages between GME and IPPP
    try { put("IPPPGMEIN1", (new IppToGmeInputStream()).getClass()); } catch (Throwable t) {}
    // Most service pairs get four entries, one for each owner and direction, so a full pipe needs
    // all four of its classes to construct without error.
    try { put("IPPPGMEOUT1", (new PushPacketOutputStream()).getClass()); } catch (Throwable t) {}
    try { put("GMEIPPPIN1", (new GmeToIppInputStream()).getClass()); } catch (Throwable t) {}
    try { put("GMEIPPPOUT1", (new GmeToIppOutputStream()).getClass()); } catch (Throwable t) {}
    // Messages Service Book -> GME
    try { put("SERVICE_BOOKGMEIN1", (new ServiceBookToGmeStream()).getClass()); } catch (Throwable t) {}
    // Service IDs are concatenated directly, so "SERVICE_BOOK" plus "GME" plus "OUT" plus 1 gives
    // "SERVICE_BOOKGMEOUT1"; a key only matches if the configured IDs spell exactly these strings.
    try { put("SERVICE_BOOKGMEOUT1", (new PacketOutputStream()).getClass()); } catch (Throwable t) {}
    // Messages GME -> Service Book
    try { put("GMESERVICE_BOOKIN1", (new GmeToServiceBookStream()).getClass()); } catch (Throwable t) {}
    // Worked lookup: service ID "GME", other service "SERVICE_BOOK", direccion false and structure
    // 1 build "GMESERVICE_BOOKOUT1", which returns the class registered here.
    try { put("GMESERVICE_BOOKOUT1", (new GmeAccumulatingStream()).getClass()); } catch (Throwable t) {}
    // Messages between GME, MDP, GPAK and UDP
    try { put("MDPGMEIN1", (new MdpPacketInputStream()).getClass()); } catch (Throwable t) {}
    // In this group the pairs chain through GPAK: GME talks to MDP, MDP to GPAK and GPAK to UDP,
    // each link having its own IN and OUT entry for both sides.
    try { put("GPAKMDPIN1", (new GpakToMdpInputStream()).getClass()); } catch (Throwable t) {}
    try { put("UDPGPAKIN1", (new UdpToGpakInputStream()).getClass()); } catch (Throwable t) {}
    try { put("GPAKUDPIN1", (new GpakToUdpInputStream()).getClass()); } catch (Throwable t) {}
    try { put("MDPGPAKIN1", (new MdpToGpakInputStream()).getClass()); } catch (Throwable t) {}
    try { put("GMEMDPIN1", (new GmeToMdpInputStream()).getClass()); } catch (Throwable t) {}
    try { put("GMEMDPOUT1", (new GmeToMdpOutputStream()).getClass()); } catch (Throwable t) {}
    // The value for a key is not required to share its name with the key's services; only the key
    // string and the stream type that createStream checks matter.
    try { put("MDPGPAKOUT1", (new ClientPacketOutputStream()).getClass()); } catch (Throwable t) {}
    try { put("GPAKUDPOUT1", (new UdpPacketWriter()).getClass()); } catch (Throwable t) {}
    try { put("UDPGPAKOUT1", (new UdpToGpakOutputStream()).getClass()); } catch (Throwable t) {}
    try { put("GPAKMDPOUT1", (new GpakToMdpOutputStream()).getClass()); } catch (Throwable t) {}
    try { put("MDPGMEOUT1", (new MdpToGmeOutputStream()).getClass()); } catch (Throwable t) {}
    // Messages between MPAK and MDP, FS and UDP
    try { put("MPAKMDPIN1", (new MpakToMdpInputStream()).getClass()); } catch (Throwable t) {}
    // Hashtable.put replaces any earlier value for the same key, so if a key were repeated below,
    // the later class would win.
    try { put("FSMPAKIN1", (new FsToMpakInputStream()).getClass()); } catch (Throwable t) {}
    try { put("MPAKFSIN1", (new MpakToFsInputStream()).getClass()); } catch (Throwable t) {}
    try { put("UDPMPAKIN1", (new UdpToMpakInputStream()).getClass()); } catch (Throwable t) {}
    try { put("MPAKUDPIN1", (new MpakToUdpInputStream()).getClass()); } catch (Throwable t) {}
    try { put("MDPMPAKIN1", (new MdpToMpakInputStream()).getClass()); } catch (Throwable t) {}
    try { put("MDPMPAKOUT1", (new MpakPacketOutputStream()).getClass()); } catch (Throwable t) {}
    // Classes are stored, not the instances built here; each createStream call makes a fresh
    // instance, so no stream state is shared between pipes.
    try { put("MPAKFSOUT1", (new PacketOutputStream2()).getClass()); } catch (Throwable t) {}
    try { put("FSMPAKOUT1", (new FsToMpakOutputStream()).getClass()); } catch (Throwable t) {}
    try { put("MPAKUDPOUT1", (new DatagramOutputStream()).getClass()); } catch (Throwable t) {}
    try { put("UDPMPAKOUT1", (new UdpToMpakOutputStream()).getClass()); } catch (Throwable t) {}
    try { put("MPAKMDPOUT1", (new MpakToMdpOutputStream()).getClass()); } catch (Throwable t) {}
    // Messages between SMP and GME
    try { put("SMPGMEIN1", (new SmpToGmeInputStream()).getClass()); } catch (Throwable t) {}
    // Every key in this table ends in 1, so a lookup with any other structure number finds nothing
    // and createStream returns null.
    try { put("SMPGMEOUT1", (new SmpPacketOutputStream()).getClass()); } catch (Throwable t) {}
    try { put("GMESMPIN1", (new GmeToSmpInputStream()).getClass()); } catch (Throwable t) {}
    try { put("GMESMPOUT1", (new GmeToSmpPacketStream()).getClass()); } catch (Throwable t) {}
    
    // Messages between SRP-H and GME
    try { put("SRPHGMEIN1", (new SrpHToGmeInputStream()).getClass()); } catch (Throwable t) {}
    // Service IDs such as "SRPH" are matched as written; "SRPHGME" and "SRPGME" are different keys
    // even though one is a prefix of the other.
    try { put("SRPHGMEOUT1", (new SrpHToGmeOutputStream()).getClass()); } catch (Throwable t) {}
    try { put("GMESRPHIN1", (new GmeToSrpHInputStream()).getClass()); } catch (Throwable t) {}
    try { put("GMESRPHOUT1", (new GmePacketOutputStream()).getClass()); } catch (Throwable t) {}
    // Messages between GME and Yahoo
    try { put("YHOGMEIN1", (new YahooToGmeInputStream()).getClass()); } catch (Throwable t) {}
    // For Yahoo the service ID used in the key is "YHO", so the configured service ID must be that
    // exact string for these entries to match.
    try { put("YHOGMEOUT1", (new YahooPacketOutputStream()).getClass()); } catch (Throwable t) {}
    try { put("GMEYHOIN1", (new PacketInputStream3()).getClass()); } catch (Throwable t) {}
    try { put("GMEYHOOUT1", (new GmeToYahooPacketStream()).getClass()); } catch (Throwable t) {}
    // Messages between GME and CMIME
    try { put("CMIMEGMEIN1", (new CmimeToGmeInputStream()).getClass()); } catch (Throwable t) {}
    try { put("CMIMEGMEOUT1", (new CmimePacketWriter()).getClass()); } catch (Throwable t) {}
    // A class that constructs but is neither a ServiceToServiceFilterInputStream nor a
    // ServiceToServiceFilterOutputStream is still stored, and createStream then fails with the
    // INSTANCE_FILTER_STREAM message and returns null.
    try { put("GMECMIMEIN1", (new GmeToCmimeInputStream()).getClass()); } catch (Throwable t) {}
    try { put("GMECMIMEOUT1", (new GmeToCmimeOutputStream()).getClass()); } catch (Throwable t) {}
    
    // Messages between GME and ETP
    try { put("ETPGMEIN1", (new PacketInputStream2()).getClass()); } catch (Throwable t) {}
    // Entries are looked up only by key, so the order of these puts affects nothing except which
    // later duplicate would overwrite an earlier one.
    try { put("ETPGMEOUT1", (new EtpToGmeOutputStream()).getClass()); } catch (Throwable t) {}
    try { put("GMEETPIN1", (new GmeToEtpInputStream()).getClass()); } catch (Throwable t) {}
    try { put("GMEETPOUT1", (new NullPacketOutputStream()).getClass()); } catch (Throwable t) {}
    
    // Messages between GME and BBIM
    try { put("BBIMGMEIN1", (new BbimToGmeInputStream()).getClass()); } catch (Throwable t) {}
    // The key goes through findFilterClass's cast of the other service to String, so the
    // comparator passed in must be a String such as "GME" for any of these entries to be reached.
    try { put("BBIMGMEOUT1", (new ImToGmePacketStream()).getClass()); } catch (Throwable t) {}
    try { put("GMEBBIMIN1", (new PacketInputStream()).getClass()); } catch (Throwable t) {}
    // This is the last registration; the finished registry is the Hashtable that
    // createFilterClassTable returns and findFilterClass caches in filterClassTable for later
    // lookups.
    try { put("GMEBBIMOUT1", (new GmeToBbimOutputStream()).getClass()); } catch (Throwable t) {}
  } 

}
