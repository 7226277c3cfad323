package net.rim.web.server.servlets.admincommands.accesscontrol;

import net.rim.application.logging.ApplicationLogger;

/**
 *  UrlData represents the information for a url. (service + url)
 */
public class UrlData implements Comparable {
    //***************************************************************************
    // Members
    //***************************************************************************

    private String url;
    private String service;
    private int policy;
    /**
     * index is the key UrlDataList files this entry under. patternId is -1 for an entry not yet
     * stored.
     */
    private int index;
    private int patternId;

    //***************************************************************************
    // Public Methods
    //***************************************************************************

    /**
     * The constructor accepts a url and a policy action. 
     * @param index
     * @param service
     * @param url
     * @param policy
     * @param patternId
     */
    public UrlData(int index, String service, String url, int policy, int patternId) {
        this.index = index;
        this.service = service;
        this.url = url;
        this.policy = policy;
        this.patternId = patternId;
    }

    /*
     * Implement comparable for url sorting.
     */
    public int compareTo(final Object obj) {
        // Comparing with anything that is not a UrlData returns 1 instead of throwing. Only url is
        // compared, so entries with the same url but different services compare as 0.
        int result = 1;
        try {
            UrlData otherUrlData = (UrlData) obj;
            result = url.compareTo(otherUrlData.getUrl());
        } catch (ClassCastException ex) {
        }
        return result;
    }

    public String getService() {
        return service;
    }

    /**
     * Get the url.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Get the policy value.
     */
    public int getPolicy() {
        return policy;
    }

    public String getPolicyString() {
        String result;
        // 0 means allow; any other value shows as deny.
        if (policy == 0) {
            result = ApplicationLogger.getResource("ACCESS_CONTROL_ALLOW");
        } else {
            result = ApplicationLogger.getResource("ACCESS_CONTROL_DENY");
        }
        return result;
    }

    public int getIndex() {
        return index;
    }

    public int getPatternId() {
        return patternId;
    }

}
