/*
 * Builds a lookup table from string keys to adapter Class objects, filled once in the constructor.
 * Each key joins the source layer name, the target layer name, IN or OUT, and the suffix 1. For
 * example, "GMEIPPPOUT1" looks up GmeIpppOutAdapter's class. Each value is taken from a throwaway
 * instance rather than a class literal, so every adapter's class loading, static setup and
 * constructor run while the registry is being built. As a Hashtable subclass the table is
 * synchronized, and get returns null for a key whose adapter failed or that is not listed.
 */
package net.rim.ippp.bridge;

import java.util.Hashtable;

import net.rim.ippp.gateway.core.bridge.adapter.BbimGmeInAdapter;
import net.rim.ippp.gateway.core.bridge.adapter.BbimGmeOutAdapter;
import net.rim.ippp.gateway.core.bridge.adapter.CmimeGmeInAdapter;
import net.rim.ippp.gateway.core.bridge.adapter.CmimeGmeOutAdapter;
import net.rim.ippp.gateway.core.bridge.adapter.EtpGmeInAdapter;
import net.rim.ippp.gateway.core.bridge.adapter.EtpGmeOutAdapter;
import net.rim.ippp.gateway.core.bridge.adapter.FsMpakInAdapter;
import net.rim.ippp.bridge.adapter.FsMpakOutAdapter;
import net.rim.ippp.gateway.core.bridge.adapter.GmeBbimInAdapter;
import net.rim.ippp.gateway.core.bridge.adapter.GmeBbimOutAdapter;
import net.rim.ippp.gateway.core.bridge.adapter.GmeCmimeInAdapter;
import net.rim.ippp.gateway.core.bridge.adapter.GmeCmimeOutAdapter;
import net.rim.ippp.bridge.adapter.GmeEtpInAdapter;
import net.rim.ippp.gateway.core.bridge.adapter.GmeEtpOutAdapter;
import net.rim.ippp.gateway.core.bridge.adapter.GmeIpppInAdapter;
import net.rim.ippp.bridge.adapter.GmeIpppOutAdapter;
import net.rim.ippp.bridge.adapter.GmeMdpInAdapter;
import net.rim.ippp.bridge.adapter.GmeMdpOutAdapter;
import net.rim.ippp.bridge.adapter.GmeServiceBookInAdapter;
import net.rim.ippp.gateway.core.bridge.adapter.GmeServiceBookOutAdapter;
import net.rim.ippp.bridge.adapter.GmeSmpInAdapter;
import net.rim.ippp.gateway.core.bridge.adapter.GmeSmpOutAdapter;
import net.rim.ippp.gateway.core.bridge.adapter.GmeSrpInAdapter;
import net.rim.ippp.gateway.core.bridge.adapter.GmeSrpOutAdapter;
import net.rim.ippp.bridge.adapter.GmeSrphInAdapter;
import net.rim.ippp.bridge.adapter.GmeSrphOutAdapter;
import net.rim.ippp.bridge.adapter.GmeYhoInAdapter;
import net.rim.ippp.gateway.core.bridge.adapter.GmeYhoOutAdapter;
import net.rim.ippp.gateway.core.bridge.adapter.GpakMdpInAdapter;
import net.rim.ippp.bridge.adapter.GpakMdpOutAdapter;
import net.rim.ippp.bridge.adapter.GpakUdpInAdapter;
import net.rim.ippp.bridge.adapter.GpakUdpOutAdapter;
import net.rim.ippp.gateway.core.bridge.adapter.IpppGmeInAdapter;
import net.rim.ippp.bridge.adapter.IpppGmeOutAdapter;
import net.rim.ippp.gateway.core.bridge.adapter.MdpGmeInAdapter;
import net.rim.ippp.gateway.core.bridge.adapter.MdpGmeOutAdapter;
import net.rim.ippp.bridge.adapter.MdpGpakInAdapter;
import net.rim.ippp.gateway.core.bridge.adapter.MdpGpakOutAdapter;
import net.rim.ippp.gateway.core.bridge.adapter.MdpMpakInAdapter;
import net.rim.ippp.bridge.adapter.MdpMpakOutAdapter;
import net.rim.ippp.gateway.core.bridge.adapter.MpakFsInAdapter;
import net.rim.ippp.gateway.core.bridge.adapter.MpakFsOutAdapter;
import net.rim.ippp.bridge.adapter.MpakMdpInAdapter;
import net.rim.ippp.gateway.core.bridge.adapter.MpakMdpOutAdapter;
import net.rim.ippp.gateway.core.bridge.adapter.MpakUdpInAdapter;
import net.rim.ippp.bridge.adapter.MpakUdpOutAdapter;
import net.rim.ippp.bridge.adapter.ServiceBookGmeInAdapter;
import net.rim.ippp.bridge.adapter.ServiceBookGmeOutAdapter;
import net.rim.ippp.bridge.adapter.SmpGmeInAdapter;
import net.rim.ippp.gateway.core.bridge.adapter.SmpGmeOutAdapter;
import net.rim.ippp.gateway.core.bridge.adapter.SrpGmeInAdapter;
import net.rim.ippp.gateway.core.bridge.adapter.SrpGmeOutAdapter;
import net.rim.ippp.gateway.core.bridge.adapter.SrphGmeInAdapter;
import net.rim.ippp.gateway.core.bridge.adapter.SrphGmeOutAdapter;
import net.rim.ippp.gateway.core.bridge.adapter.UdpGpakInAdapter;
import net.rim.ippp.bridge.adapter.UdpGpakOutAdapter;
import net.rim.ippp.bridge.adapter.UdpMpakInAdapter;
import net.rim.ippp.bridge.adapter.UdpMpakOutAdapter;
import net.rim.ippp.gateway.core.bridge.adapter.YhoGmeInAdapter;
import net.rim.ippp.bridge.adapter.YhoGmeOutAdapter;

/**
 * Adapter classes keyed by layer pair and direction. An adapter that cannot
 * be instantiated is left out of the table.
 */
public class AdapterRegistry extends Hashtable {
    /**
     * Each entry sits in its own try block. A Throwable from one adapter drops only that key, and
     * the later puts still run. That Throwable can be an exception from its constructor or an
     * Error such as NoClassDefFoundError when its class cannot be loaded. Every key is distinct,
     * so no entry replaces another and the order of the puts does not change the result.
     */
    public AdapterRegistry() {
        try {
            // The instance is discarded at once and only its runtime class is stored. Since
            // getClass never returns null, the Hashtable never receives a null value.
            put("GMESRPIN1", new GmeSrpInAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("GMESRPOUT1", new GmeSrpOutAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("SRPGMEIN1", new SrpGmeInAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("SRPGMEOUT1", new SrpGmeOutAdapter().getClass());
        } catch (Throwable e) {}
        try {
            // The two IPPP-to-GME keys resolve to classes from different packages, per the
            // imports: the IN adapter comes from net.rim.ippp.gateway.core.bridge.adapter and the
            // OUT adapter from net.rim.ippp.bridge.adapter. No key encodes which package supplies
            // its class.
            put("IPPPGMEIN1", new IpppGmeInAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("IPPPGMEOUT1", new IpppGmeOutAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("GMEIPPPIN1", new GmeIpppInAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("GMEIPPPOUT1", new GmeIpppOutAdapter().getClass());
        } catch (Throwable e) {}
        try {
            // The service book keys spell the layer SERVICE_BOOK, with an underscore, unlike the
            // class names. Callers building a key must use that spelling, e.g.
            // "SERVICE_BOOKGMEIN1".
            put("SERVICE_BOOKGMEIN1", new ServiceBookGmeInAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("SERVICE_BOOKGMEOUT1", new ServiceBookGmeOutAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("GMESERVICE_BOOKIN1", new GmeServiceBookInAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("GMESERVICE_BOOKOUT1", new GmeServiceBookOutAdapter().getClass());
        } catch (Throwable e) {}
        try {
            // The MDP, GPAK and UDP group lists its IN keys first, then the OUT keys in reverse
            // order. Each ordered pair of layers has its own adapter, so UDPGPAKIN1 and GPAKUDPIN1
            // name different classes.
            put("MDPGMEIN1", new MdpGmeInAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("GPAKMDPIN1", new GpakMdpInAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("UDPGPAKIN1", new UdpGpakInAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("GPAKUDPIN1", new GpakUdpInAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("MDPGPAKIN1", new MdpGpakInAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("GMEMDPIN1", new GmeMdpInAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("GMEMDPOUT1", new GmeMdpOutAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("MDPGPAKOUT1", new MdpGpakOutAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("GPAKUDPOUT1", new GpakUdpOutAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("UDPGPAKOUT1", new UdpGpakOutAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("GPAKMDPOUT1", new GpakMdpOutAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("MDPGMEOUT1", new MdpGmeOutAdapter().getClass());
        } catch (Throwable e) {}
        try {
            // The MPAK group covers six ordered pairs of layers: MPAK with MDP, MPAK with FS and
            // MPAK with UDP, each in both orders. Each pair has an IN and an OUT key, giving
            // twelve keys in all.
            put("MPAKMDPIN1", new MpakMdpInAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("FSMPAKIN1", new FsMpakInAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("MPAKFSIN1", new MpakFsInAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("UDPMPAKIN1", new UdpMpakInAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("MPAKUDPIN1", new MpakUdpInAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("MDPMPAKIN1", new MdpMpakInAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("MDPMPAKOUT1", new MdpMpakOutAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("MPAKFSOUT1", new MpakFsOutAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("FSMPAKOUT1", new FsMpakOutAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("MPAKUDPOUT1", new MpakUdpOutAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("UDPMPAKOUT1", new UdpMpakOutAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("MPAKMDPOUT1", new MpakMdpOutAdapter().getClass());
        } catch (Throwable e) {}
        try {
            // The groups from here on follow the same shape as SRP, IPPP and SERVICE_BOOK above.
            // Each pairs one layer with GME as layerGME and GMElayer, each with IN and OUT, giving
            // four keys per layer.
            put("SMPGMEIN1", new SmpGmeInAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("SMPGMEOUT1", new SmpGmeOutAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("GMESMPIN1", new GmeSmpInAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("GMESMPOUT1", new GmeSmpOutAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("SRPHGMEIN1", new SrphGmeInAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("SRPHGMEOUT1", new SrphGmeOutAdapter().getClass());
        } catch (Throwable e) {}
        try {
            // GmeSrphInAdapter, GmeSrphOutAdapter and GmeYhoInAdapter have no declared
            // constructor. Their entries can fail only through class loading, static
            // initialization or the superclass constructor.
            put("GMESRPHIN1", new GmeSrphInAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("GMESRPHOUT1", new GmeSrphOutAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("YHOGMEIN1", new YhoGmeInAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("YHOGMEOUT1", new YhoGmeOutAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("GMEYHOIN1", new GmeYhoInAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("GMEYHOOUT1", new GmeYhoOutAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("CMIMEGMEIN1", new CmimeGmeInAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("CMIMEGMEOUT1", new CmimeGmeOutAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("GMECMIMEIN1", new GmeCmimeInAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("GMECMIMEOUT1", new GmeCmimeOutAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("ETPGMEIN1", new EtpGmeInAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("ETPGMEOUT1", new EtpGmeOutAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("GMEETPIN1", new GmeEtpInAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("GMEETPOUT1", new GmeEtpOutAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("BBIMGMEIN1", new BbimGmeInAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("BBIMGMEOUT1", new BbimGmeOutAdapter().getClass());
        } catch (Throwable e) {}
        try {
            put("GMEBBIMIN1", new GmeBbimInAdapter().getClass());
        } catch (Throwable e) {}
        try {
            // If every adapter fails, the registry is left empty. The constructor itself never
            // throws, since each put is guarded.
            put("GMEBBIMOUT1", new GmeBbimOutAdapter().getClass());
        } catch (Throwable e) {}
    }
}
