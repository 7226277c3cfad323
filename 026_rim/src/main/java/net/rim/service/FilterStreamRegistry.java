/*
 * Builds the lookup table that maps a filter key to the Class of the filter stream used on one
 * side of a link between two services. The key is the two service ids joined with no separator,
 * then IN or OUT, then a filter index, the same text ServiceFilterStream builds, so a service GME
 * reading towards SRP with index 1 looks up GMESRPIN1. Construction creates each filter once only
 * to get its class and then drops that instance. ServiceFilterStream later makes the working
 * instances by reflection. Every entry is guarded on its own, so a filter that cannot be loaded or
 * constructed is simply missing from the table.
 */
package net.rim.service;

import java.util.Hashtable;

import net.rim.service.filterstreames.BBSIPToGmeFilterOutputStream;
import net.rim.service.filterstreames.GmeToBBSIPFilterInputStream;
import net.rim.service.filterstreames.EtpGmeInputFilter;
import net.rim.service.filterstreames.EtpGmeOutputFilter;
import net.rim.service.filterstreames.MdPlayerGmeInputFilter;
import net.rim.service.filterstreames.UdpGpakInputFilter;
import net.rim.service.filterstreames.MpakFsOutputFilter;
import net.rim.service.filterstreames.GmeSrpHInputFilter;
import net.rim.service.filterstreames.GmeSrpInputFilter;
import net.rim.service.filterstreames.GmeSrpOutputFilter;
import net.rim.service.filterstreames.SrpGmeInputFilter;
import net.rim.service.filterstreames.SrpGmeOutputFilter;
import net.rim.service.filterstreames.IpppGmeInputFilter;
import net.rim.service.filterstreames.IpppGmeOutputFilter;
import net.rim.service.filterstreames.GmeRimImOutputFilter;
import net.rim.service.filterstreames.RimImGmeInputFilter;
import net.rim.service.filterstreames.GmeEtpInputFilter;
import net.rim.service.filterstreames.GmeMdPlayerOutputFilter;
import net.rim.service.filterstreames.GmeCmimeInputFilter;
import net.rim.service.filterstreames.GmeRimImInputFilter;
import net.rim.service.filterstreames.MpakFsInputFilter;
import net.rim.service.filterstreames.UdpGpakOutputFilter;
import net.rim.service.filterstreames.GpakMdPlayerOutputFilter;
import net.rim.service.filterstreames.MdPlayerGmeOutputFilter;
import net.rim.service.filterstreames.MpakUdpOutputFilter;
import net.rim.service.filterstreames.GmeBbsipInputFilter;
import net.rim.service.filterstreames.SrpHGmeOutputFilter;
import net.rim.service.filterstreames.ServiceBookOutputFilter;
import net.rim.service.filterstreames.GmeRecordInputFilter;
import net.rim.service.filterstreames.ForwardInputFilter;
import net.rim.service.filterstreames.ServiceBookPusherOutputFilter;
import net.rim.service.filterstreames.PlainInputFilter;
import net.rim.service.filterstreames.VersionInputFilter;
import net.rim.service.filterstreames.GpakInputFilter;
import net.rim.service.filterstreames.MdPlayerInputFilter;
import net.rim.service.filterstreames.MdPlayerToGpakOutputFilter;
import net.rim.service.filterstreames.GpakOutputFilter;
import net.rim.service.filterstreames.MdPlayerToMpakOutputFilter;
import net.rim.service.filterstreames.MpakTimestampInputFilter;
import net.rim.service.filterstreames.FsLayerInputFilter;
import net.rim.service.filterstreames.UdpInputFilter;
import net.rim.service.filterstreames.MpakInputFilter;
import net.rim.service.filterstreames.MdPlayerDecodeInputFilter;
import net.rim.service.filterstreames.FsLayerOutputFilter;
import net.rim.service.filterstreames.UdpOutputFilter;
import net.rim.service.filterstreames.MpakToMdPlayerOutputFilter;
import net.rim.service.filterstreames.PassInputFilter;
import net.rim.service.filterstreames.GmeImplOutputFilter;
import net.rim.service.filterstreames.CmimeInputFilter;
import net.rim.service.filterstreames.CmimeOutputFilter;
import net.rim.service.filterstreames.CmimeEncodeOutputFilter;
import net.rim.service.filterstreames.GmeInputFilter;
import net.rim.service.filterstreames.DeviceStateOutputFilter;
import net.rim.service.filterstreames.ImInputFilter;
import net.rim.service.filterstreames.ImOutputFilter;
import net.rim.service.filterstreames.NoOpOutputFilter;
import net.rim.service.filterstreames.GmePassthroughInputFilter;
import net.rim.service.filterstreames.IpOutputFilter;
import net.rim.service.filterstreames.PassOutputFilter;
import net.rim.service.filterstreames.BbmOutputFilter;
import net.rim.service.filterstreames.IdentityInputFilter;
import net.rim.service.filterstreames.KeyNegoOutputFilter;
import net.rim.service.filterstreames.ReadThroughInputFilter;
import net.rim.service.filterstreames.ForwardOutputFilter;

/**
 * Helper class for loading service filter stream classes.
 *
 */

public class FilterStreamRegistry extends Hashtable {
	/**
	 * Constructor that fills hashtable with Class objects of ServiceToService
	 * Filter Output/Input Stream classes.
	 * The constructor instantiates each filter and stores its class.
	 * 
	 */
	public FilterStreamRegistry() {
		// Each put sits in its own try, so a Throwable from loading or constructing one filter,
		// linkage errors included, skips only that key and the later entries are still registered.
		// A skipped key makes the later lookup return null, and ServiceFilterStream.create then
		// prints a stack trace and returns null instead of a filter.
		try {
			this.put("GMESRPIN1", new GmeSrpInputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("GMESRPOUT1", new GmeSrpOutputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("SRPGMEIN1", new SrpGmeInputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("SRPGMEOUT1", new SrpGmeOutputFilter().getClass());
		} catch (Throwable t) {
		}

		// The key only selects an entry; the class stored under it is chosen per key and is not
		// derived from the key text, as GMEIPPPOUT1 mapping to IpOutputFilter shows.
		try {
			this.put("IPPPGMEIN1", new IpppGmeInputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("IPPPGMEOUT1", new IpppGmeOutputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("GMEIPPPIN1", new GmePassthroughInputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("GMEIPPPOUT1", new IpOutputFilter().getClass());
		} catch (Throwable t) {
		}

		// The pairs follow one pattern of four keys: XGMEIN1 and XGMEOUT1 are looked up by the
		// service whose id is X when its other end is GME, and GMEXIN1 and GMEXOUT1 by the GME
		// side.
		try {
			this.put("SERVICE_BOOKGMEIN1", new PlainInputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("SERVICE_BOOKGMEOUT1",
					new ServiceBookOutputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("GMESERVICE_BOOKIN1", new ForwardInputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("GMESERVICE_BOOKOUT1",
					new ServiceBookPusherOutputFilter().getClass());
		} catch (Throwable t) {
		}

		// Only the IN key for this ordering is placed here; its OUT counterpart MDPGMEOUT1 is
		// registered further down, at the end of the MDP/GPAK block.
		try {
			this.put("MDPGMEIN1", new MdPlayerGmeInputFilter().getClass());
		} catch (Throwable t) {
		}

		// In this MDP, GPAK and UDP block all IN entries come first and the OUT entries follow
		// from GMEMDPOUT1 on, so the two directions of a pair are listed apart.
		try {
			this.put("GPAKMDPIN1", new VersionInputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("UDPGPAKIN1", new UdpGpakInputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("GPAKUDPIN1", new GpakInputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("MDPGPAKIN1", new MdPlayerInputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("GMEMDPIN1", new GmeRecordInputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("GMEMDPOUT1", new GmeMdPlayerOutputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("MDPGPAKOUT1", new MdPlayerToGpakOutputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("GPAKUDPOUT1", new GpakOutputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("UDPGPAKOUT1", new UdpGpakOutputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("GPAKMDPOUT1", new GpakMdPlayerOutputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("MDPGMEOUT1", new MdPlayerGmeOutputFilter().getClass());
		} catch (Throwable t) {
		}

		// The MPAK block with MDP, FS and UDP uses the same split: six IN keys first, then six OUT
		// keys starting at MDPMPAKOUT1.
		try {
			this.put("MPAKMDPIN1", new MpakTimestampInputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("FSMPAKIN1", new FsLayerInputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("MPAKFSIN1", new MpakFsInputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("UDPMPAKIN1", new UdpInputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("MPAKUDPIN1", new MpakInputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("MDPMPAKIN1", new MdPlayerDecodeInputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("MDPMPAKOUT1", new MdPlayerToMpakOutputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("MPAKFSOUT1", new MpakFsOutputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("FSMPAKOUT1", new FsLayerOutputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("MPAKUDPOUT1", new MpakUdpOutputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("UDPMPAKOUT1", new UdpOutputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("MPAKMDPOUT1", new MpakToMdPlayerOutputFilter().getClass());
		} catch (Throwable t) {
		}

		// Because the ids are concatenated with no separator, different id pairs can build the
		// same key; ids SRPH with GME and ids SRP with HGME both produce SRPHGMEIN1 and would
		// share this entry.
		try {
			this.put("SRPHGMEIN1", new PassInputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("SRPHGMEOUT1", new SrpHGmeOutputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("GMESRPHIN1", new GmeSrpHInputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("GMESRPHOUT1", new GmeImplOutputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("CMIMEGMEIN1", new CmimeInputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("CMIMEGMEOUT1", new CmimeOutputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("GMECMIMEIN1", new GmeCmimeInputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("GMECMIMEOUT1", new CmimeEncodeOutputFilter().getClass());
		} catch (Throwable t) {
		}

		try {
			this.put("ETPGMEIN1", new EtpGmeInputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("ETPGMEOUT1", new EtpGmeOutputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("GMEETPIN1", new GmeEtpInputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("GMEETPOUT1",
					new net.rim.service.filterstreames.NoOpOutputFilter()
							.getClass());
		} catch (Throwable t) {
		}

		// The fully qualified class names here resolve to the same imported classes, so the
		// written form has no effect on the lookup.
		try {
			this.put("BBIMGMEIN1",
					new net.rim.service.filterstreames.ImInputFilter()
							.getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("BBIMGMEOUT1",
					new net.rim.service.filterstreames.DeviceStateOutputFilter()
							.getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("GMEBBIMIN1",
					new net.rim.service.filterstreames.GmeInputFilter()
							.getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("GMEBBIMOUT1",
					new net.rim.service.filterstreames.ImOutputFilter()
							.getClass());
		} catch (Throwable t) {
		}

		try {
			this.put("RIM_IMGMEIN1", new RimImGmeInputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("RIM_IMGMEOUT1", new BbmOutputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("GMERIM_IMIN1", new GmeRimImInputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("GMERIM_IMOUT1", new GmeRimImOutputFilter().getClass());
		} catch (Throwable t) {
		}

		// Hashtable.put keeps only the last value for a key, so registering a second class under
		// an existing key would replace the first one without any error.
		try {
			this.put("KEYNEGOGMEIN1",
					new IdentityInputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("KEYNEGOGMEOUT1",
					new KeyNegoOutputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("GMEKEYNEGOIN1",
					new ReadThroughInputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("GMEKEYNEGOOUT1",
					new ForwardOutputFilter().getClass());
		} catch (Throwable t) {
		}

		try {
			this.put("BBSIPGMEIN1", new GmeToBBSIPFilterInputStream()
					.getClass());
		} catch (Throwable t) {
		}
		try {
			this.put("BBSIPGMEOUT1",
					new BBSIPToGmeFilterOutputStream().getClass());
		} catch (Throwable t) {
		}

		// Each stored value is a Class and never null, because getClass cannot return null and
		// Hashtable rejects null values; a null from get therefore only means the key was never
		// registered or its entry failed.
		try {
			this.put("GMEBBSIPIN1",
					new GmeBbsipInputFilter().getClass());
		} catch (Throwable t) {
		}
		try {
			// Lookups are case-sensitive and the key is not normalized, so a new entry must use
			// exactly the text produced by getServiceId for both ids.
			this.put("GMEBBSIPOUT1", new PassOutputFilter().getClass());
		} catch (Throwable t) {
		}
	}
}
