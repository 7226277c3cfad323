package net.rim.web.server.servlets.admincommands.accesscontrol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 *  UrlDataList is used to hold a list of UrlData.
 */
public class UrlDataList {
    //***************************************************************************
    // Members
    //***************************************************************************

    private HashMap urlDataMap;
    /**
     * Holds patternIds of removed entries that had been stored.
     */
    private List deleteList;
    /**
     * This only ever grows, so an index is never reused after a delete.
     */
    private int nextIndex = 0;
    /**
     * Keys have the form "service:/url" and are used to reject duplicates.
     */
    private HashSet urlKeys;

    //***************************************************************************
    // Public Methods
    //***************************************************************************

    /**
     * Creates an empty list.
     */
    public UrlDataList() {
        urlDataMap = new HashMap();
        deleteList = new ArrayList();
        urlKeys = new HashSet();
    }

    // The add method accepts a url and a policy and adds the info as a url
    // entry.
    public void addUrlData(final String service, final String url, 
            final int policy) throws DuplicateException {
        // patternId -1 marks a new entry; getAddList returns these.
        addUrlData(service, url, policy, -1);
    }

    public void addUrlData(final String service, final String url, 
            final int policy, final int patternId) throws DuplicateException {

        // Service "http" with url "a.com" gives the key "http:/a.com". A duplicate throws before
        // anything changes.
        String urlKey = service + ":" + "/" + url;
        if (urlKeys.contains(urlKey)) {
            throw new DuplicateException();
        }

        urlKeys.add(urlKey);
        UrlData urlData = new UrlData(nextIndex, service, url, policy,
                patternId);
        urlDataMap.put(new Integer(nextIndex), urlData);
        ++nextIndex;
    }

    // The del method accepts the index of the url entry to delete.
    public void deleteUrlData(final int index) {
        // index must be one currently held in the map.
        UrlData urlData = (UrlData) urlDataMap.get(new Integer(index));
        int removeId = urlData.getPatternId();
        // Only stored entries are queued for deletion; a new entry is simply dropped.
        if (removeId != -1) {
            deleteList.add(new Integer(removeId));
        }
        urlDataMap.remove(new Integer(index));
        
        // Removing the key lets the same service and url be added again.
        urlKeys.remove(urlData.getService() + ":" + "/" + urlData.getUrl());
    }

    public List getDeleteList() {
        // Returns the live list, so callers see later deletions.
        return deleteList;
    }

    /**
     * Order follows HashMap iteration and is not sorted.
     */
    public List getAddList() {
        List result = new ArrayList();
        Iterator entries = urlDataMap.values().iterator();
        while (entries.hasNext()) {
            UrlData urlData = (UrlData) entries.next();
            if (urlData.getPatternId() == -1) {
                result.add(urlData);
            }
        }
        return result;
    }

    /**
     * Produces an ordered list of the url entries.
     */
    public List getDataList() {
        List result = new ArrayList();
        Iterator entries = urlDataMap.values().iterator();
        while (entries.hasNext()) {
            UrlData urlData = (UrlData) entries.next();
            result.add(urlData);
        }
        // Sorted by url through UrlData.compareTo.
        Collections.sort(result);
        return result;
    }

    /**
     * Returns the url entry at the specified index.
     * @param index
     */
    public UrlData getUrlData(final int index) {
        return (UrlData) urlDataMap.get(new Integer(index));
    }

}
