/*
 * Gathers certificate status results from several Multiplexers, one call to processStatus each,
 * and keeps one winning Channel per channel id, chosen by StatusPolicy from the states and ranks.
 * buildResults then groups the winners by the id of the Multiplexer they came from into new
 * Multiplexers. These share one fresh ByteArrayPool and carry the first ExtensionMap seen for that
 * id. getResults returns null and getCache returns null until buildResults has run.
 */
package net.rim.ippp.frame;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.ippp.ocsp.status.log.OcspLogger;

public class CertStatusProcessor {
    private Hashtable     entriesByKey = new Hashtable();    // keyed by channel id
    
    /**
     * Keyed by Multiplexer id as a Long. Only the first control map recorded for an id is kept.
     */
    private Hashtable extensionsById = new Hashtable();
    private ByteArrayPool pool;
    /**
     * Keyed by Multiplexer id and filled by buildResults.
     */
    private Hashtable results=null;

    /**
     * The current winner for one channel id, with the id of its source Multiplexer and that
     * Multiplexer's maximum entry count as its rank.
     */
    private class Entry {
        public Long serial;
        public Channel response;
        public int rank;
    }

    public CertStatusProcessor() {
        pool = null;
    }

    /**
     * Each call replaces both the pool and the results. The return value is the number of distinct
     * source ids among the winning entries, not the number of channels.
     */
    public int buildResults() {
        pool = new ByteArrayPool();

        results = new Hashtable(extensionsById.size());

        
        for (Enumeration en = entriesByKey.elements(); en.hasMoreElements();) {
            Entry entry = (Entry) en.nextElement();
            // Entries from the same source share one output Multiplexer. It is created on the
            // first entry seen for that id.
            Multiplexer mux = (Multiplexer) results.get(entry.serial);        
            if (mux == null) {
                mux = new Multiplexer(entry.serial.longValue(), pool);
                mux.setControl((ExtensionMap) extensionsById.get(entry.serial));
                results.put(entry.serial, mux);
            }
            mux.putChannel(entry.response);
        }
        OcspLogger.log(LogHelper.getResource("EV_PRODUCED")
            + " " + results.size() + " " + LogHelper.getResource("EV_RESPONSE_AFTER_RANKING"));
        return results.size();
    }

    public Enumeration getResults() {
        if(results!=null) {
            return results.elements();
        } else {
            return null;
        }
    }

    public ByteArrayPool getCache() {
        return pool;
    }

    
    /**
     * Only this method holds the lock. buildResults reads the same tables without it, so it should
     * follow the processStatus calls.
     */
    public synchronized void processStatus(Multiplexer mux) {
        int[] channelnumbers = mux.getChannelIds();
        

        
        
        for (int i = 0; i < channelnumbers.length; i++) {

            int state = mux.getChannelState(channelnumbers[i]);
            // The rank is the same for every channel of this Multiplexer.
            int rank  = mux.getMaximumEntries();

            String key;
            // State 0 is logged as good, 1 as revoked, and any other value as unknown. The mapping
            // only picks a log message.
            switch (state) {
                case 0:
                    key = "EV_CERTSTATUS_GOOD";
                    break;
                case 1:
                    key = "EV_CERTSTATUS_REVOKED";
                    break;
                default:
                    key = "EV_CERTSTATUS_UNKNOWN";
            } // switch

            OcspLogger.log(MessageFormat.format(
                LogHelper.getResource("EV_CERTSTATUS_PROVIDER_RESULT"),
                new Object[] { Long.toString(mux.getId()),
                               Integer.toString(channelnumbers[i]),
                               LogHelper.getResource(key)
                             }));
            // An entry exists if an earlier call, or an earlier channel of this one, reported the
            // same channel id.
            Entry existingEntry = (Entry) entriesByKey.get(new Integer(channelnumbers[i]));
            if (existingEntry != null) {
                // StatusPolicy weighs the new state and rank against the stored ones. If it says
                // replace, addEntry overwrites the entry because the table key is the channel id.
                if (StatusPolicy.shouldReplaceStatus(
                        state, existingEntry.response.getState(), rank, existingEntry.rank)) 
                {
                    OcspLogger.log(MessageFormat.format(
                        LogHelper.getResource("EV_CERTSTATUS_USING_STATUS"),
                        new Object[] { Integer.toString(channelnumbers[i]),
                                       Long.toString(mux.getId()) } ));
                    addEntry(mux.getId(), mux.getChannel(channelnumbers[i]), mux.getControl(), mux.getMaximumEntries());
                } else {
                    OcspLogger.log(MessageFormat.format(
                        LogHelper.getResource("EV_CERTSTATUS_NOT_USING_STATUS"),
                        new Object[] { Integer.toString(channelnumbers[i]),
                                       Long.toString(mux.getId()) } ));
               }
            } else {
                OcspLogger.log(MessageFormat.format(
                        LogHelper.getResource("EV_CERTSTATUS_USING_STATUS"),
                        new Object[] { Integer.toString(channelnumbers[i]),
                                       Long.toString(mux.getId()) } ));
                addEntry(mux.getId(), mux.getChannel(channelnumbers[i]), mux.getControl(), mux.getMaximumEntries());
            }
        }
    }

    /**
     * The entry is keyed by the response's own channel id. The extensions are ignored when the
     * serial already has a map.
     */
    private void addEntry(long serial, Channel response, ExtensionMap extensions, int rank) {
        Long serObj = new Long(serial);

        if (!extensionsById.containsKey(serObj)) {
            extensionsById.put(serObj, extensions);
        }    
        
        final Entry entry = new Entry();
        entry.serial = serObj;
        entry.response = response;
        entry.rank = rank;

        entriesByKey.put(new Integer(response.getChannelId()), entry);
    }
    
}
