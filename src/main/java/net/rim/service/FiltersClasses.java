/*
 * Builds a lookup table from string keys to filter stream classes, filled once in the constructor.
 * Each key joins two service names, then IN or OUT, then a trailing 1, and maps to the Class of
 * the filter stream for that direction. Each class is found by creating one instance with its
 * no-argument constructor and keeping only its Class, while the instance itself is dropped. Every
 * registration sits in its own try block that swallows any Throwable. A class that cannot be
 * loaded or constructed therefore has no entry, and a get for its key returns null, while the
 * other entries still register.
 */
package net.rim.service;

import java.util.Hashtable;

/**
 * Extends Hashtable directly, so callers use get with a key string and receive a Class object. All
 * keys below are distinct, so no put here overwrites another.
 */
public class FiltersClasses extends Hashtable
{
	/**
	 * The order of the puts has no effect on lookups; it only decides which constructors run
	 * first, each of them exactly once per table built.
	 */
	public FiltersClasses()
	{
		//registration section
		try {
			// For an IN key, the class reads from the second named service into the first. For
			// example, GMESRPIN1 maps to SrpToGmeFilterInputStream, while SRPGMEIN1 in the next
			// pair maps to GmeToSrpFilterInputStream.
			put("GMESRPIN1", new net.rim.service.filterstreames.SrpToGmeFilterInputStream().getClass());
		} catch (Throwable t){};
		try {
			// For an OUT key, the class writes from the first named service to the second, so
			// GMESRPOUT1 maps to GmeToSrpFilterOutputStream.
			put("GMESRPOUT1", new net.rim.service.filterstreames.GmeToSrpFilterOutputStream().getClass());
		} catch (Throwable t){};
		try {
			put("SRPGMEIN1", new net.rim.service.filterstreames.GmeToSrpFilterInputStream().getClass());
		} catch (Throwable t){};
		try {
			put("SRPGMEOUT1", new net.rim.service.filterstreames.SrpToGmeFilterOutputStream().getClass());
		} catch (Throwable t){};
		try {
			put("IPPPGMEIN1", new net.rim.service.filterstreames.GmeToIpppFilterInputStream().getClass());
		} catch (Throwable t){};
		try {
			put("IPPPGMEOUT1", new net.rim.service.filterstreames.IpppToGmeFilterOutputStream().getClass());
		} catch (Throwable t){};
		try {
			put("GMEIPPPIN1", new net.rim.service.filterstreames.IpppToGmeFilterInputStream().getClass());
		} catch (Throwable t){};
		try {
			put("GMEIPPPOUT1", new net.rim.service.filterstreames.GmeToIpppFilterOutputStream().getClass());
		} catch (Throwable t){};
		try {
			put("SERVICE_BOOKGMEIN1", new net.rim.service.filterstreames.GmeToSbpFilterInputStream().getClass());
		} catch (Throwable t){};
		try {
			put("SERVICE_BOOKGMEOUT1", new net.rim.service.filterstreames.SbpToGmeFilterOutputStream().getClass());
		} catch (Throwable t){};
		try {
			put("GMESERVICE_BOOKIN1", new net.rim.service.filterstreames.SbpToGmeFilterInputStream().getClass());
		} catch (Throwable t){};
		try {
			put("GMESERVICE_BOOKOUT1", new net.rim.service.filterstreames.GmeToSbpFilterOutputStream().getClass());
		} catch (Throwable t){};
		try {
			// MDPGMEIN1 has its matching GMEMDP and MDPGMEOUT1 entries further down, after the
			// GPAK entries. Position in the constructor does not pair keys; only the key strings
			// do.
			put("MDPGMEIN1", new net.rim.service.filterstreames.GmeToMdpFilterInputStream().getClass());
		} catch (Throwable t){};
		try {
			// The GPAK entries link MDP and UDP in both directions, each with an IN and an OUT
			// key. For example, GPAKMDPIN1 maps to MdpToGpakFilterInputStream, and MDPGPAKIN1 maps
			// to GpakToMdpFilterInputStream.
			put("GPAKMDPIN1", new net.rim.service.filterstreames.MdpToGpakFilterInputStream().getClass());
		} catch (Throwable t){};
		try {
			put("UDPGPAKIN1", new net.rim.service.filterstreames.GpakToUdpFilterInputStream().getClass());
		} catch (Throwable t){};
		try {
			put("GPAKUDPIN1", new net.rim.service.filterstreames.UdpToGpakFilterInputStream().getClass());
		} catch (Throwable t){};
		try {
			put("MDPGPAKIN1", new net.rim.service.filterstreames.GpakToMdpFilterInputStream().getClass());
		} catch (Throwable t){};
		try {
			put("GMEMDPIN1", new net.rim.service.filterstreames.MdpToGmeFilterInputStream().getClass());
		} catch (Throwable t){};
		try {
			put("GMEMDPOUT1", new net.rim.service.filterstreames.GmeToMdpFilterOutputStream().getClass());
		} catch (Throwable t){};
		try {
			put("MDPGPAKOUT1", new net.rim.service.filterstreames.MdpToGpakFilterOutputStream().getClass());
		} catch (Throwable t){};
		try {
			put("GPAKUDPOUT1", new net.rim.service.filterstreames.GpakToUdpFilterOutputStream().getClass());
		} catch (Throwable t){};
		try {
			put("UDPGPAKOUT1", new net.rim.service.filterstreames.UdpToGpakFilterOutputStream().getClass());
		} catch (Throwable t){};
		try {
			put("GPAKMDPOUT1", new net.rim.service.filterstreames.GpakToMdpFilterOutputStream().getClass());
		} catch (Throwable t){};
		try {
			put("MDPGMEOUT1", new net.rim.service.filterstreames.MdpToGmeFilterOutputStream().getClass());
		} catch (Throwable t){};
		try {
			// The MPAK entries follow the same scheme, linking MPAK with MDP, FS and UDP, with IN
			// keys first and the matching OUT keys after them.
			put("MPAKMDPIN1", new net.rim.service.filterstreames.MdpToMpakFilterInputStream().getClass());
		} catch (Throwable t){};
		try {
			put("FSMPAKIN1", new net.rim.service.filterstreames.MpakToFsFilterInputStream().getClass());
		} catch (Throwable t){};
		try {
			put("MPAKFSIN1", new net.rim.service.filterstreames.FsToMpakFilterInputStream().getClass());
		} catch (Throwable t){};
		try {
			put("UDPMPAKIN1", new net.rim.service.filterstreames.MpakToUdpFilterInputStream().getClass());
		} catch (Throwable t){};
		try {
			put("MPAKUDPIN1", new net.rim.service.filterstreames.UdpToMpakFilterInputStream().getClass());
		} catch (Throwable t){};
		try {
			put("MDPMPAKIN1", new net.rim.service.filterstreames.MpakToMdpFilterInputStream().getClass());
		} catch (Throwable t){};
		try {
			put("MDPMPAKOUT1", new net.rim.service.filterstreames.MdpToMpakFilterOutputStream().getClass());
		} catch (Throwable t){};
		try {
			put("MPAKFSOUT1", new net.rim.service.filterstreames.MpakToFsFilterOutputStream().getClass());
		} catch (Throwable t){};
		try {
			put("FSMPAKOUT1", new net.rim.service.filterstreames.FsToMpakFilterOutputStream().getClass());
		} catch (Throwable t){};
		try {
			put("MPAKUDPOUT1", new net.rim.service.filterstreames.MpakToUdpFilterOutputStream().getClass());
		} catch (Throwable t){};
		try {
			put("UDPMPAKOUT1", new net.rim.service.filterstreames.UdpToMpakFilterOutputStream().getClass());
		} catch (Throwable t){};
		try {
			put("MPAKMDPOUT1", new net.rim.service.filterstreames.MpakToMdpFilterOutputStream().getClass());
		} catch (Throwable t){};
		// Each remaining group gives four keys for one name paired with GME: an IN key and an OUT
		// key for each direction, in the same order as the SRP group.
		try {
			put("SMPGMEIN1", new net.rim.service.filterstreames.GmeToSmpFilterInputStream().getClass());
		} catch (Throwable t){};
		try {
			put("SMPGMEOUT1", new net.rim.service.filterstreames.SmpToGmeFilterOutputStream().getClass());
		} catch (Throwable t){};
		try {
			put("GMESMPIN1", new net.rim.service.filterstreames.SmpToGmeFilterInputStream().getClass());
		} catch (Throwable t){};
		try {
			put("GMESMPOUT1", new net.rim.service.filterstreames.GmeToSmpFilterOutputStream().getClass());
		} catch (Throwable t){};
		try {
			put("SRPHGMEIN1", new net.rim.service.filterstreames.GmeToSrphFilterInputStream().getClass());
		} catch (Throwable t){};
		try {
			put("SRPHGMEOUT1", new net.rim.service.filterstreames.SrphToGmeFilterOutputStream().getClass());
		} catch (Throwable t){};
		try {
			put("GMESRPHIN1", new net.rim.service.filterstreames.SrphToGmeFilterInputStream().getClass());
		} catch (Throwable t){};
		try {
			put("GMESRPHOUT1", new net.rim.service.filterstreames.GmeToSrphFilterOutputStream().getClass());
		} catch (Throwable t){};
		try {
			put("YHOGMEIN1", new net.rim.service.filterstreames.GmeToYahooFilterInputStream().getClass());
		} catch (Throwable t){};
		try {
			put("YHOGMEOUT1", new net.rim.service.filterstreames.YahooToGmeFilterOutputStream().getClass());
		} catch (Throwable t){};
		try {
			put("GMEYHOIN1", new net.rim.service.filterstreames.YahooToGmeFilterInputStream().getClass());
		} catch (Throwable t){};
		try {
			put("GMEYHOOUT1", new net.rim.service.filterstreames.GmeToYahooFilterOutputStream().getClass());
		} catch (Throwable t){};
		try {
			put("CMIMEGMEIN1", new net.rim.service.filterstreames.GmeToCmimeFilterInputStream().getClass());
		} catch (Throwable t){};
		try {
			put("CMIMEGMEOUT1", new net.rim.service.filterstreames.CmimeToGmeFilterOutputStream().getClass());
		} catch (Throwable t){};
		try {
			put("GMECMIMEIN1", new net.rim.service.filterstreames.CmimeToGmeFilterInputStream().getClass());
		} catch (Throwable t){};
		try {
			put("GMECMIMEOUT1", new net.rim.service.filterstreames.GmeToCmimeFilterOutputStream().getClass());
		} catch (Throwable t){};
		try {
			put("ETPGMEIN1", new net.rim.service.filterstreames.GmeToEtpFilterInputStream().getClass());
		} catch (Throwable t){};
		try {
			put("ETPGMEOUT1", new net.rim.service.filterstreames.EtpToGmeFilterOutputStream().getClass());
		} catch (Throwable t){};
		try {
			put("GMEETPIN1", new net.rim.service.filterstreames.EtpToGmeFilterInputStream().getClass());
		} catch (Throwable t){};
		try {
			put("GMEETPOUT1", new net.rim.service.filterstreames.GmeToEtpFilterOutputStream().getClass());
		} catch (Throwable t){};
		try {
			put("BBIMGMEIN1", new net.rim.service.filterstreames.GmeToBbimFilterInputStream().getClass());
		} catch (Throwable t){};
		try {
			put("BBIMGMEOUT1", new net.rim.service.filterstreames.BbimToGmeFilterOutputStream().getClass());
		} catch (Throwable t){};
		try {
			put("GMEBBIMIN1", new net.rim.service.filterstreames.BbimToGmeFilterInputStream().getClass());
		} catch (Throwable t){};
		try {
			// Every key ends in 1, the same value that the two-argument ServicePipes constructor
			// passes as the filter stream index. No key with any other trailing number is
			// registered.
			put("GMEBBIMOUT1", new net.rim.service.filterstreames.GmeToBbimFilterOutputStream().getClass());
		} catch (Throwable t){};
	}
};
