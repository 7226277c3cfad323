/*
 * Builds the lookup table that FilterStream.create uses to pick which filter class to instantiate
 * for one end of a pipe between two services. FilterStream holds a single instance in a static
 * field. Its getStreamType passes the owning service id, the peer's toString, the requested
 * direction and the pipe number to buildKey, then reads the result back with findStreamClass.
 * register works out the direction itself from the class hierarchy, so callers of register never
 * pass IN or OUT. A registration that throws is logged and skipped, and the remaining entries
 * still load.
 */
package net.rim.service;

import java.util.HashMap;
import java.util.Map;

import net.rim.service.support.ServiceLogger;
import net.rim.service.filterstreames.BBSIPToGmeFilterOutputStream;
import net.rim.service.filterstreames.GmeToBBSIPFilterInputStream;
import net.rim.service.filterstreames.EtpToGmeFilterA;
import net.rim.service.filterstreames.MdpAssociateFilterInputStream;
import net.rim.service.filterstreames.EtpToGmeFilterOutputStream;
import net.rim.service.filterstreames.GpakFilterOutputStream;
import net.rim.service.filterstreames.UdpFilterOutputStream;
import net.rim.service.filterstreames.SrpToGmeFilterOutputStream;
import net.rim.service.filterstreames.MpakUdpFilterOutputStream;
import net.rim.service.filterstreames.GmeToCmimeFilterA;
import net.rim.service.filterstreames.GmeToRimImFilterA;
import net.rim.service.filterstreames.MpakPacketFilterInputStream;
import net.rim.service.filterstreames.GmeToMdpFilterOutputStream;
import net.rim.service.filterstreames.GmeToEtpFilterA;
import net.rim.service.filterstreames.IpLayerFilterInputStream;
import net.rim.service.filterstreames.GmeToSrpFilterOutputStream;
import net.rim.service.filterstreames.MdpToGmeFilterOutputStream;
import net.rim.service.filterstreames.IpLayerFilterOutputStream;
import net.rim.service.filterstreames.GmeToBbsipFilterA;
import net.rim.service.filterstreames.SrpToHgmeFilterB;
import net.rim.service.filterstreames.SrpFilterInputStream;
import net.rim.service.filterstreames.MdpPacketFilterInputStream;
import net.rim.service.filterstreames.ServiceBookToGmeFilterA;
import net.rim.service.filterstreames.KeynegoToGmeFilterA;
import net.rim.service.filterstreames.KeyNegotiationFilterOutputStream;
import net.rim.service.filterstreames.MpakToMdpFilterOutputStream;
import net.rim.service.filterstreames.MdpPacketFilterInputStreamAlt;
import net.rim.service.filterstreames.CmimeToGmeFilterA;
import net.rim.service.filterstreames.CmimeFilterOutputStream;
import net.rim.service.filterstreames.ServiceBookFilterOutputStream;
import net.rim.service.filterstreames.MpakPacketFilterInputStreamAlt;
import net.rim.service.filterstreames.FsToMpakOutputFilter;
import net.rim.service.filterstreames.GmeToSrphFilterB;
import net.rim.service.filterstreames.GpakInputFilter;
import net.rim.service.filterstreames.BbmGmeOutputFilter;
import net.rim.service.filterstreames.CmimeOutputFilter;
import net.rim.service.filterstreames.ImEncryptedOutputFilter;
import net.rim.service.filterstreames.GmeToIpppFilterA;
import net.rim.service.filterstreames.UdpMpakOutputFilter;
import net.rim.service.filterstreames.ServiceBookOutputFilter;
import net.rim.service.filterstreames.UdpSimpleInputFilter;
import net.rim.service.filterstreames.GmeToKeynegoFilterA;
import net.rim.service.filterstreames.SrpToHgmeFilterA;
import net.rim.service.filterstreames.GpakVersionInputFilter;
import net.rim.service.filterstreames.GmeToEtpFilterB;
import net.rim.service.filterstreames.GmeToServiceBookFilterA;
import net.rim.service.filterstreames.FsInputFilter;
import net.rim.service.filterstreames.GmeToMdpFilterA;
import net.rim.service.filterstreames.GmeToKeynegoFilterB;
import net.rim.service.filterstreames.MdplayerMpakOutputFilter;
import net.rim.service.filterstreames.MdplayerGpakOutputFilter;
import net.rim.service.filterstreames.GmeToBbsipFilterB;
import net.rim.service.filterstreames.BbmPacketOutputFilter;
import net.rim.service.filterstreames.ImInputFilter;
import net.rim.service.filterstreames.GpakUdpOutputFilter;
import net.rim.service.filterstreames.IplayerOutputFilter;
import net.rim.service.filterstreames.MpakInputFilter;
import net.rim.service.filterstreames.MpakToFsOutputFilter;
import net.rim.service.filterstreames.GmeToSrphFilterA;
import net.rim.service.filterstreames.GmeToSrpFilterA;
import net.rim.service.filterstreames.UdpInputFilter;
import net.rim.service.filterstreames.BbmLowerLayerOutputFilter;
import net.rim.service.filterstreames.BbmLowerLayerInputFilter;
import net.rim.service.filterstreames.GmeToBbimFilterA;
import net.rim.service.filterstreames.GmeToSmpFilterInputStream;
import net.rim.service.filterstreames.SmpToGmeFilterOutputStream;
import net.rim.service.filterstreames.SmpToGmeFilterInputStream;
import net.rim.service.filterstreames.GmeToSmpFilterOutputStream;
import net.rim.service.filterstreames.GmeToYahooFilterInputStream;
import net.rim.service.filterstreames.YahooToGmeFilterOutputStream;
import net.rim.service.filterstreames.YahooToGmeFilterInputStream;
import net.rim.service.filterstreames.GmeToYahooFilterOutputStream;

/**
 * Maps a key built by buildKey to the filter stream class for a service pair and direction. The
 * map is filled only in the constructor and is only read afterwards.
 */
class FilterStreamRegistry {
/**
 * Keys are the strings from buildKey and values are Class objects. The raw type means
 * findStreamClass must cast on every read.
 */
private final Map streamClasses;

	/**
	 * The constructor fills every mapping there is. The table cannot be extended after
	 * construction because register is private and is only called here.
	 */
	public FilterStreamRegistry() {
		streamClasses = new HashMap();

		// Each pair normally registers one input and one output class for the same source and
		// sink. The IN or OUT part of the key comes from the class type, not from the order of
		// these lines. If two classes resolve to the same key, the later put replaces the earlier
		// one.
		register("GME", "SRP", 1, GmeToSrpFilterA.class); 
		// The class name plays no part in lookup. Only the source, sink and version given here,
		// plus whether the class extends ServiceToServiceFilterInputStream, decide which key a
		// class lands under.
		register("GME", "SRP", 1, GmeToSrpFilterOutputStream.class); 
		// The reverse direction of the same pipe gets its own keys, with source and sink swapped.
		// The service on each end finds the class for its own side.
		register("SRP", "GME", 1, SrpFilterInputStream.class); 
		register("SRP", "GME", 1, SrpToGmeFilterOutputStream.class); 
		register("IPPP", "GME", 1, IpLayerFilterInputStream.class); 
		register("IPPP", "GME", 1, IpLayerFilterOutputStream.class); 
		register("GME", "IPPP", 1, GmeToIpppFilterA.class); 
		register("GME", "IPPP", 1, IplayerOutputFilter.class); 
		register("SERVICE_BOOK", "GME", 1, ServiceBookToGmeFilterA.class);
		register("SERVICE_BOOK", "GME", 1, ServiceBookOutputFilter.class); 
		register("GME", "SERVICE_BOOK", 1, GmeToServiceBookFilterA.class); 
		register("GME", "SERVICE_BOOK", 1, ServiceBookFilterOutputStream.class); 
		// Here the SMP-side keys point at classes named for the GME side, and the reverse is also
		// true. The registry keeps whatever this line says, so a renamed or swapped class must be
		// fixed in these arguments.
		register("SMP", "GME", 1, GmeToSmpFilterInputStream.class); 
		register("SMP", "GME", 1, SmpToGmeFilterOutputStream.class); 
		register("GME", "SMP", 1, SmpToGmeFilterInputStream.class); 
		register("GME", "SMP", 1, GmeToSmpFilterOutputStream.class); 
		register("YHO", "GME", 1, GmeToYahooFilterInputStream.class); 
		register("YHO", "GME", 1, YahooToGmeFilterOutputStream.class); 
		register("GME", "YHO", 1, YahooToGmeFilterInputStream.class); 
		register("GME", "YHO", 1, GmeToYahooFilterOutputStream.class); 

		// This block covers the chain GME, MDP, GPAK, UDP. Every ordered pair of neighbours
		// appears in both orders, and each order has an input and an output class.
		register("MDP", "GME", 1, MdpAssociateFilterInputStream.class); 
		register("GPAK", "MDP", 1, GpakVersionInputFilter.class); 
		register("UDP", "GPAK", 1, UdpInputFilter.class); 
		register("GPAK", "UDP", 1, GpakInputFilter.class); 
		register("MDP", "GPAK", 1, MdpPacketFilterInputStream.class); 
		register("GME", "MDP", 1, GmeToMdpFilterA.class); 
		register("GME", "MDP", 1, GmeToMdpFilterOutputStream.class); 
		register("MDP", "GPAK", 1, MdplayerGpakOutputFilter.class); 
		register("GPAK", "UDP", 1, GpakUdpOutputFilter.class); 
		register("UDP", "GPAK", 1, UdpFilterOutputStream.class); 
		register("GPAK", "MDP", 1, GpakFilterOutputStream.class); 
		register("MDP", "GME", 1, MdpToGmeFilterOutputStream.class); 

		// This block covers the chain FS, MPAK, MDP, plus MPAK and UDP. It does not register GME
		// with MDP again, so MDP toward GME still resolves to the entries above.
		register("MPAK", "MDP", 1, MpakInputFilter.class);
		register("FS", "MPAK", 1, FsInputFilter.class); 
		register("MPAK", "FS", 1, MpakPacketFilterInputStream.class); 
		register("UDP", "MPAK", 1, UdpSimpleInputFilter.class); 
		register("MPAK", "UDP", 1, MpakPacketFilterInputStreamAlt.class); 
		register("MDP", "MPAK", 1, MdpPacketFilterInputStreamAlt.class); 
		register("MDP", "MPAK", 1, MdplayerMpakOutputFilter.class); 
		register("MPAK", "FS", 1, MpakToFsOutputFilter.class); 
		register("FS", "MPAK", 1, FsToMpakOutputFilter.class); 
		register("MPAK", "UDP", 1, MpakUdpFilterOutputStream.class); 
		register("UDP", "MPAK", 1, UdpMpakOutputFilter.class); 
		register("MPAK", "MDP", 1, MpakToMdpFilterOutputStream.class); 

		// These sinks are spelled HGME and SRPH. They match only a peer whose toString gives
		// exactly that text, and SRP toward GME still uses the first block.
		register("SRP", "HGME", 1, SrpToHgmeFilterA.class); 
		register("SRP", "HGME", 1, SrpToHgmeFilterB.class); 
		register("GME", "SRPH", 1, GmeToSrphFilterA.class); 
		register("GME", "SRPH", 1, GmeToSrphFilterB.class); 
		register("CMIME", "GME", 1, CmimeToGmeFilterA.class); 
		register("CMIME", "GME", 1, CmimeFilterOutputStream.class); 
		register("GME", "CMIME", 1, GmeToCmimeFilterA.class); 
		register("GME", "CMIME", 1, CmimeOutputFilter.class); 
		register("ETP", "GME", 1, EtpToGmeFilterA.class); 
		register("ETP", "GME", 1, EtpToGmeFilterOutputStream.class); 
		register("GME", "ETP", 1, GmeToEtpFilterA.class); 
		register("GME", "ETP", 1, GmeToEtpFilterB.class); 
		register("BBIM", "GME", 1, ImInputFilter.class); 
		register("BBIM", "GME", 1, BbmGmeOutputFilter.class); 
		register("GME", "BBIM", 1, GmeToBbimFilterA.class); 
		register("GME", "BBIM", 1, ImEncryptedOutputFilter.class); 
		register("RIM_IM", "GME", 1, BbmLowerLayerInputFilter.class); 
		register("RIM_IM", "GME", 1, BbmPacketOutputFilter.class); 
		register("GME", "RIM_IM", 1, GmeToRimImFilterA.class); 
		register("GME", "RIM_IM", 1, BbmLowerLayerOutputFilter.class); 
		// Same for Keynegoland and bbauthland
		register("KEYNEGO", "GME", 1, KeynegoToGmeFilterA.class); 
		register("KEYNEGO", "GME", 1, KeyNegotiationFilterOutputStream.class); 
		register("GME", "KEYNEGO", 1, GmeToKeynegoFilterA.class); 
		register("GME", "KEYNEGO", 1, GmeToKeynegoFilterB.class); 
		// BBAUTH reuses the four KEYNEGO classes, so both services are filtered the same way.
		register("BBAUTH", "GME", 1, KeynegoToGmeFilterA.class); 
		// The same Class object is the value of two keys. create builds a new instance on every
		// call, so BBAUTH and KEYNEGO pipes never share a stream object.
		register("BBAUTH", "GME", 1, KeyNegotiationFilterOutputStream.class); 
		register("GME", "BBAUTH", 1, GmeToKeynegoFilterA.class); 
		register("GME", "BBAUTH", 1, GmeToKeynegoFilterB.class); 

		// The BBSIP pair closes the table. Like every line here, it registers version 1 only, so a
		// pipe number other than 1 finds nothing and create returns null.
		register("BBSIP", "GME", 1, GmeToBBSIPFilterInputStream.class); 
		register("BBSIP", "GME", 1, BBSIPToGmeFilterOutputStream.class); 
		register("GME", "BBSIP", 1, GmeToBbsipFilterA.class); 
		register("GME", "BBSIP", 1, GmeToBbsipFilterB.class); 
		
	}

	/**
	 * The parts are joined with no separator. For example, source "GME", sink "SRP", input true
	 * and version 1 give "GMESRPIN1". The source is the service that owns the filter, and the sink
	 * is the service at the other end of the pipe.
	 */
	static String buildKey(String source, String sink, boolean input, int version) {
		// The key is just the joined text. For example, source "GM" with sink "ESRP" gives the
		// same "GMESRPIN1" as "GME" with "SRP", so ids are told apart only by their letters.
		StringBuilder buf = new StringBuilder();
		buf.append(source);
		buf.append(sink);
		// The direction token sits between the sink and the version. "GMESRPOUT1" and "GMESRPIN1"
		// differ only here.
		buf.append(input ? "IN" : "OUT");
		// The version is appended as a decimal int. A pipe number of 12 gives "...IN12" and -1
		// gives "...IN-1".
		buf.append(version);
		return buf.toString();
	}

	/**
	 * Returns null when nothing is registered under the key. This includes any version other than
	 * 1, because every registration here uses 1.
	 */
	public Class findStreamClass(String key) {
		// The key always comes from buildKey, so it is never null. A miss returns null, which
		// create logs as an undefined filter.
		return (Class) streamClasses.get(key);
	}

	/**
	 * goodies is the filter class to store. The caller does not say which direction it serves;
	 * that is derived below.
	 */
	private void register(String source, String sink, int version, Class goodies) {
		// Any Throwable from the type check, key building or put is logged, and only this one
		// registration is dropped. The constructor then carries on with the next line.
		try {
			// A class that extends ServiceToServiceFilterInputStream is keyed as IN; any other
			// class is keyed as OUT.
			boolean input = ServiceToServiceFilterInputStream.class.isAssignableFrom(goodies);
			// For example, register("GME", "SRP", 1, c) with c not extending
			// ServiceToServiceFilterInputStream builds "GMESRPOUT1".
			String key = buildKey(source, sink, input, version);
			// A second class that resolves to an existing key replaces the first without any
			// warning.
			streamClasses.put(key, goodies);
		} catch (Throwable e) {
			// The error is logged with its stack trace but is not rethrown. A bad class just
			// leaves its key unmapped, and create later returns null for that pipe.
			ServiceLogger.logStackTraceOfThrowable(e);
		}
	}
}
