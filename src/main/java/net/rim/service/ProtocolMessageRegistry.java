/*
 * Builds a lookup table from fixed string keys to classes, filling it entirely in the constructor.
 * For every key it constructs one instance of the chosen class, stores that instance's runtime
 * class and drops the instance. A class whose loading, static setup or no-argument constructor
 * throws is left out, while the rest are still registered. Callers read entries through the
 * inherited Hashtable methods and must cast the result to Class; a missing key yields null.
 */
package net.rim.service;

import java.util.Hashtable;

import torbeto.mirrim.gateway.CmimeGmeInput;
import torbeto.mirrim.gateway.FslPacketStream;
import torbeto.mirrim.gateway.FsMpakInput;
import torbeto.mirrim.gateway.FsMpakOutput;
import torbeto.mirrim.gateway.GmeCmimeInput;
import torbeto.mirrim.gateway.GmeCmimeOutput;
import torbeto.mirrim.gateway.GmeDataOutputStream;
import torbeto.mirrim.gateway.GmeHigherLayerOutputStream;
import torbeto.mirrim.gateway.GmeIpppInput;
import torbeto.mirrim.gateway.GmeIpppOutput;
import torbeto.mirrim.gateway.GmeMdpInput;
import torbeto.mirrim.gateway.GmeMdpOutput;
import torbeto.mirrim.gateway.GmePacketWriter;
import torbeto.mirrim.gateway.GmeServiceBookInput;
import torbeto.mirrim.gateway.GmeServiceBookOutput;
import torbeto.mirrim.gateway.GmeSmpInput;
import torbeto.mirrim.gateway.GmeSrpInput;
import torbeto.mirrim.gateway.GmeSrpOutput;
import torbeto.mirrim.gateway.GmeSrphInput;
import torbeto.mirrim.gateway.GmeYhoOutput;
import torbeto.mirrim.gateway.GpakMdpInput;
import torbeto.mirrim.gateway.GpakMdpOutput;
import torbeto.mirrim.gateway.GpakOutputStream;
import torbeto.mirrim.gateway.GpakUdpInput;
import torbeto.mirrim.gateway.HigherLayerInputStream;
import torbeto.mirrim.gateway.IpppGmeInput;
import torbeto.mirrim.gateway.MdpGmeOutput;
import torbeto.mirrim.gateway.MdpGpakInput;
import torbeto.mirrim.gateway.MdpInputStream;
import torbeto.mirrim.gateway.MdpMpakInput;
import torbeto.mirrim.gateway.MpakFsInput;
import torbeto.mirrim.gateway.MpakMdpInput;
import torbeto.mirrim.gateway.MpakMdpOutput;
import torbeto.mirrim.gateway.MpakOutputStream;
import torbeto.mirrim.gateway.PacketInputStream;
import torbeto.mirrim.gateway.PacketOutputStream;
import torbeto.mirrim.gateway.PendingPacketOutputStream;
import torbeto.mirrim.gateway.ServiceBookOutputStream;
import torbeto.mirrim.gateway.SmpGmeInput;
import torbeto.mirrim.gateway.SmpOutputStream;
import torbeto.mirrim.gateway.SrpGmeInput;
import torbeto.mirrim.gateway.SrphGmeInput;
import torbeto.mirrim.gateway.SrphGmeOutput;
import torbeto.mirrim.gateway.UdpGpakInput;
import torbeto.mirrim.gateway.UdpGpakOutput;
import torbeto.mirrim.gateway.UdpPacketWriter;
import torbeto.mirrim.gateway.YahooPacketStream;
import torbeto.mirrim.gateway.YhoGmeInput;

/**
 * Extends the raw Hashtable, so keys and values are typed as Object and every access is
 * synchronized by Hashtable itself.
 */
public class ProtocolMessageRegistry extends Hashtable {
	/**
	 * All 48 keys are distinct, so the order of the puts does not change the final contents. After
	 * construction the table holds between 0 and 48 entries, depending on how many constructions
	 * succeed.
	 */
	public ProtocolMessageRegistry() {
		// Each entry is optional: a class that fails to instantiate is simply skipped.
		try {
			// Calling new and then getClass yields exactly the constructed class, never a
			// subclass, and getClass never returns null, so Hashtable's rule against null values
			// cannot be hit here.
			put("GMESRPIN1", new GmeSrpInput().getClass());
		} catch (Throwable t) {}
		try {
			put("GMESRPOUT1", new GmeSrpOutput().getClass());
		} catch (Throwable t) {}
		try {
			put("SRPGMEIN1", new SrpGmeInput().getClass());
		} catch (Throwable t) {}
		try {
			// The key text does not have to name the stored class: SRPGMEOUT1 stores
			// PendingPacketOutputStream. Consumers must therefore go through this table rather
			// than build a class name from a key.
			put("SRPGMEOUT1", new PendingPacketOutputStream().getClass());
		} catch (Throwable t) {}
		try {
			put("IPPPGMEIN1", new IpppGmeInput().getClass());
		} catch (Throwable t) {}
		try {
			// Each new runs the full constructor, including any work it does beyond building the
			// object, once per registry created; the object itself is discarded right after
			// getClass.
			put("IPPPGMEOUT1", new PacketOutputStream().getClass());
		} catch (Throwable t) {}
		try {
			put("GMEIPPPIN1", new GmeIpppInput().getClass());
		} catch (Throwable t) {}
		try {
			put("GMEIPPPOUT1", new GmeIpppOutput().getClass());
		} catch (Throwable t) {}
		try {
			put("SERVICE_BOOKGMEIN1", new HigherLayerInputStream().getClass());
		} catch (Throwable t) {}
		try {
			put("SERVICE_BOOKGMEOUT1", new ServiceBookOutputStream().getClass());
		} catch (Throwable t) {}
		try {
			put("GMESERVICE_BOOKIN1", new GmeServiceBookInput().getClass());
		} catch (Throwable t) {}
		try {
			put("GMESERVICE_BOOKOUT1", new GmeServiceBookOutput().getClass());
		} catch (Throwable t) {}
		try {
			// Catching Throwable also covers errors such as NoClassDefFoundError or
			// ExceptionInInitializerError raised while the class is loaded, not just exceptions
			// thrown by the constructor.
			put("MDPGMEIN1", new MdpInputStream().getClass());
		} catch (Throwable t) {}
		try {
			put("GPAKMDPIN1", new GpakMdpInput().getClass());
		} catch (Throwable t) {}
		try {
			put("UDPGPAKIN1", new UdpGpakInput().getClass());
		} catch (Throwable t) {}
		try {
			put("GPAKUDPIN1", new GpakUdpInput().getClass());
		} catch (Throwable t) {}
		try {
			put("MDPGPAKIN1", new MdpGpakInput().getClass());
		} catch (Throwable t) {}
		try {
			put("GMEMDPIN1", new GmeMdpInput().getClass());
		} catch (Throwable t) {}
		try {
			put("GMEMDPOUT1", new GmeMdpOutput().getClass());
		} catch (Throwable t) {}
		try {
			put("MDPGPAKOUT1", new GpakOutputStream().getClass());
		} catch (Throwable t) {}
		try {
			put("GPAKUDPOUT1", new UdpPacketWriter().getClass());
		} catch (Throwable t) {}
		try {
			put("UDPGPAKOUT1", new UdpGpakOutput().getClass());
		} catch (Throwable t) {}
		try {
			put("GPAKMDPOUT1", new GpakMdpOutput().getClass());
		} catch (Throwable t) {}
		try {
			put("MDPGMEOUT1", new MdpGmeOutput().getClass());
		} catch (Throwable t) {}
		try {
			put("MPAKMDPIN1", new MpakMdpInput().getClass());
		} catch (Throwable t) {}
		try {
			put("FSMPAKIN1", new FsMpakInput().getClass());
		} catch (Throwable t) {}
		try {
			put("MPAKFSIN1", new MpakFsInput().getClass());
		} catch (Throwable t) {}
		try {
			put("MDPMPAKIN1", new MdpMpakInput().getClass());
		} catch (Throwable t) {}
		try {
			put("MDPMPAKOUT1", new MpakOutputStream().getClass());
		} catch (Throwable t) {}
		try {
			// A failure abandons only its own try block; the following puts still run because each
			// entry has its own handler.
			put("MPAKFSOUT1", new FslPacketStream().getClass());
		} catch (Throwable t) {}
		try {
			put("FSMPAKOUT1", new FsMpakOutput().getClass());
		} catch (Throwable t) {}
		try {
			put("MPAKMDPOUT1", new MpakMdpOutput().getClass());
		} catch (Throwable t) {}
		try {
			put("SMPGMEIN1", new SmpGmeInput().getClass());
		} catch (Throwable t) {}
		try {
			put("SMPGMEOUT1", new SmpOutputStream().getClass());
		} catch (Throwable t) {}
		try {
			put("GMESMPIN1", new GmeSmpInput().getClass());
		} catch (Throwable t) {}
		try {
			put("GMESMPOUT1", new GmePacketWriter().getClass());
		} catch (Throwable t) {}
		try {
			put("SRPHGMEIN1", new SrphGmeInput().getClass());
		} catch (Throwable t) {}
		try {
			put("SRPHGMEOUT1", new SrphGmeOutput().getClass());
		} catch (Throwable t) {}
		try {
			put("GMESRPHIN1", new GmeSrphInput().getClass());
		} catch (Throwable t) {}
		try {
			put("GMESRPHOUT1", new GmeDataOutputStream().getClass());
		} catch (Throwable t) {}
		try {
			put("YHOGMEIN1", new YhoGmeInput().getClass());
		} catch (Throwable t) {}
		try {
			put("YHOGMEOUT1", new YahooPacketStream().getClass());
		} catch (Throwable t) {}
		try {
			// Failures are dropped without any record, so a null from get for a key such as
			// GMEYHOIN1 does not tell whether the class was absent or its constructor threw.
			put("GMEYHOIN1", new PacketInputStream().getClass());
		} catch (Throwable t) {}
		try {
			put("GMEYHOOUT1", new GmeYhoOutput().getClass());
		} catch (Throwable t) {}
		try {
			put("CMIMEGMEIN1", new CmimeGmeInput().getClass());
		} catch (Throwable t) {}
		try {
			put("CMIMEGMEOUT1", new GmeHigherLayerOutputStream().getClass());
		} catch (Throwable t) {}
		try {
			put("GMECMIMEIN1", new GmeCmimeInput().getClass());
		} catch (Throwable t) {}
		try {
			// Last entry. The constructor ends without checking how many entries were stored, so
			// an empty table is a possible result that callers must handle.
			put("GMECMIMEOUT1", new GmeCmimeOutput().getClass());
		} catch (Throwable t) {}
	}
}
