package net.rim.ippp.inline.html;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.rim.device.api.util.server.DataBuffer;
import net.rim.ippp.proxy.service.handler.http.content.html.parser.FetchMode;
import net.rim.ippp.proxy.service.handler.http.content.html.parser.ImageFetcher;
import net.rim.ippp.proxy.service.handler.http.content.html.parser.ResourceBudget;
import net.rim.protocol.http.content.transcoder.utility.HttpFetcher;
import net.rim.protocol.http.content.transcoder.utility.ImageResult;
import net.rim.web.retrieval.protocol.HttpHeaderValue;
import net.rim.web.retrieval.protocol.HttpTransmission;

import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.HttpException;

/**
 * Collects the page's inlinable resources in a LinkedHashMap keyed by resolved, encoded URL, so
 * they are embedded in the order first seen. Scripts and stylesheets are fetched at once; images
 * are queued and collected in embedResources.
 */
public class InlineResources
{
    /** Fetcher for supporting resources other than images. */
    private HttpFetcher fetcher;
    
    /** Fetcher for images. */
    private ImageFetcher imageFetcher;

    /** The number of images pending download. */
    private int pendingCount;

    /** The resource budget policy. */
    private ResourceBudget policy;

    /** A table of accepted response codes (all others will be ignored). */
    private BitSet acceptedCodes;

    /** Resources currently marked for inlining, by URL. */
    private Map resources = new LinkedHashMap();

    /**
     * @param td any transcoder data
     * @param baseURL the base URL for resolving resources
     * @param policy generic resource loading policy
     */
    public InlineResources(Hashtable td, URL baseURL, ResourceBudget policy)
    {
        this.fetcher = new HttpFetcher(td, baseURL);
        this.imageFetcher = new ImageFetcher(td, baseURL);
        this.pendingCount = 0;
        this.policy = policy;
        // Default accepted response codes. A resource whose code is not set here ends FAILED and
        // is embedded with only a MISSING field.
        this.acceptedCodes = new BitSet(599);
        this.acceptedCodes.set(200);
        this.acceptedCodes.set(204);
        this.acceptedCodes.set(300);
        this.acceptedCodes.set(301);
        this.acceptedCodes.set(302);
        this.acceptedCodes.set(303);
        this.acceptedCodes.set(304);
        this.acceptedCodes.set(307);
        this.acceptedCodes.set(400);
        this.acceptedCodes.set(403);
        this.acceptedCodes.set(404);
        this.acceptedCodes.set(500);

        // See if there are any special response codes to include or exclude
        // from processing, as set by the browser/device.
        String specialCodes = (String)
            td.get("x-rim-ignore-response-codes");

        // If so, apply them to the accepted codes.
        if (specialCodes != null) try
        {
            // A parse failure of the header drops all overrides and keeps the defaults above.
            HeaderElement[] elems = HeaderElement.parse(specialCodes);

            if (elems != null && elems.length != 0) for (int i = 0; i < elems.length; i++)
            {
                // Parse the next value.
                HttpHeaderValue hp = new HttpHeaderValue(elems[i]);
                String val = hp.getName();

                // If there's nothing there, skip it.
                if (val == null) continue;

                // See if it's an integer.
                try
                {
                    int resp = Integer.parseInt(val);

                    // Only codes from 100 to 599 may be changed, keeping the set within the range
                    // it was sized for.
                    if (resp < 100 || resp >= 600) continue;

                    // An entry that HttpHeaderValue reports as acceptable is removed from the
                    // accepted codes; any other listed code is added. A later entry for the same
                    // code wins.
                    if (hp.isAcceptable())
                    {
                        acceptedCodes.clear(resp);
                    }

                    else
                    {
                        acceptedCodes.set(resp);
                    }
                }

                // If it's not an integer, skip it.
                catch (NumberFormatException e) { continue; }
            }
        }

        // There is no way to return it, and it can be treated as not set.
        catch (HttpException e) { }
    }

    /**
     * Queue an image.
     *
     * @param url the image URL
     */
    public void addImage(String url)
    {
        new PendingResource(this, null).enqueue(url, FetchMode.IMAGE);
    }

    /**
     * Load a script.
     *
     * @param url the script URL
     */
    public void addScript(String url)
    {
        new PendingResource(this, null).load(url, FetchMode.SCRIPT);
    }

    /**
     * Load a stylesheet.
     *
     * @param url the stylesheet URL
     */
    public void addStylesheet(String url)
    {
        new PendingResource(this, null).load(url, FetchMode.STYLESHEET);
    }

    /**
     * Note a resource that is not inlined.
     *
     * @param url the resource URL
     */
    public void skipResource(String url)
    {
        // this intentionally left blank
    }

    /**
     * Embed all known resources.  Image content is downloaded at this
     * time.
     *
     * @param transmission the hosting HTTP transmission to add headers to
     * @param dbImpl the databuffer to add the body to
     */
    public void embedResources(HttpTransmission transmission, DataBuffer dbImpl)
    {
        PendingResource pend;
        ImageResult res;

        // Wait for the pending images while the policy's time remains.
        long remainingTime = policy.getTimeout();
        // Stops once every queued image is accounted for or the policy timeout is spent. Images
        // still outstanding stay ENQUEUED and are embedded as missing.
        for (; pendingCount > 0 && remainingTime > 0; )
        {
            long startTime = System.currentTimeMillis();
            res = imageFetcher.poll(remainingTime);
            // The wall-clock time spent in poll is charged whether or not it returned a result.
            remainingTime -= (System.currentTimeMillis() - startTime);

            // If there's a downloaded image, process it.
            if (res != null)
            {
                // Counted down even when no entry matches the location, so an unmatched result
                // still shortens the wait.
                pendingCount--;

                // Find a PendingResource to associate with it.
                if ((pend = (PendingResource)
                    resources.get(res.getLocation())) != null)
                {
                    pend.onResponse(res.getStatusCode(), res.getStatusLine(),
                        res.getResponseHeaders(), res.getData());
                }
            }
        }

        // Embed it all.
        Iterator iter = resources.values().iterator();

        // Every entry is embedded, including FAILED and still-ENQUEUED ones. Each writes its URI
        // and either content or a MISSING field, subject to the policy's room.
        while (iter.hasNext())
        {
            pend = (PendingResource)iter.next();
            pend.embed(transmission, dbImpl);
        }
    }

    /**
     * Releases all resources acquired.
     */
    public void dispose()
    {
        if (imageFetcher != null)
        {
            imageFetcher.close();
        }
    }

    /**
     * Set a resource base URL.
     *
     * @param url the URL to set as current
     */
    public void setBaseUrlFromString(String url)
    {
        try
        {
            // An unparsable base URL is ignored and the previous base stays in effect.
            setBaseURL(new URL(url));
        }

        catch (MalformedURLException e) { }
    }

    /**
     * Set a resource base URL.
     *
     * @param url the URL to set as current
     */
    public void setBaseURL(URL url)
    {
        // Only resources added after this call resolve against the new base; entries already added
        // keep the URLs they were resolved to.
        if (fetcher != null)
        {
            fetcher.setBaseURL(url);
        }

        if (imageFetcher != null)
        {
            imageFetcher.setBaseURL(url);
        }
    }

    // Accessors used by PendingResource.

    public static ResourceBudget getPolicy(InlineResources owner)
    {
        return owner.policy;
    }

    public static HttpFetcher getFetcher(InlineResources owner)
    {
        return owner.fetcher;
    }

    public static Map getResources(InlineResources owner)
    {
        return owner.resources;
    }

    public static ImageFetcher getImageFetcher(InlineResources owner)
    {
        return owner.imageFetcher;
    }

    public static int incrementPending(InlineResources owner)
    {
        // Returns the count before the increment.
        return owner.pendingCount++;
    }

    public static BitSet getAcceptedCodes(InlineResources owner)
    {
        // Returns the live set, not a copy; onResponse reads it for every response.
        return owner.acceptedCodes;
    }
}
