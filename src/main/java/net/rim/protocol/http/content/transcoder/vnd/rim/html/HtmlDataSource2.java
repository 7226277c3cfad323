package net.rim.protocol.http.content.transcoder.vnd.rim.html;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.InputConnection;

import net.rim.alphonso.server.ServerLayoutDataSource;
import net.rim.device.apps.internal.browser.mango.api.DataSourceCallback;
import net.rim.device.apps.internal.browser.mango.api.FetchRequest;
import net.rim.protocol.http.content.transcoder.utility.HttpFetcher;

/**
 * A ServerLayoutDataSource that fetches http and https resources through an HttpFetcher.
 */
public class HtmlDataSource2 implements ServerLayoutDataSource {
    
    /** The fetcher used to load resources */
    protected HttpFetcher fetcher;
    
    /** The parent page for relative fetches */
    protected String baseUrl;
    
    /**
     * A non-empty vector makes hasPendingFetches report outstanding work.
     */
    protected Vector _pendingFetches;
    
    /** 
     * Create a new data source.
     * @param fetcher which implementation of an HTTP fetcher to use to get pages.
     * @param baseUrl the parent page for relative fetches
     */
    public HtmlDataSource2(HttpFetcher fetcher, String baseUrl) {
        this.fetcher = fetcher;
        this.baseUrl = baseUrl;
        _pendingFetches = new Vector();
    }
    
    public boolean canProvideData(String url, FetchRequest request) {
        int requestId = request.getRequestType();
        // Only request types 6 and 7 are served, and only for URLs starting with "http:" or
        // "https:". The prefix test is case-sensitive, so "HTTP:" is refused.
        if (requestId == 7 || requestId == 6) {
            if (url.startsWith("http:") || url.startsWith("https:"))
            {
                return true;
            }
        }
        return false;
    }
    
    public void fetch(String url, FetchRequest request, DataSourceCallback callback)
    {
        try
        { 
            // Relative URLs resolve against baseUrl, and the result reaches the callback through
            // UrlLoadResultHandler.
            fetcher.loadTextualUrl(url, true, baseUrl, 
                    new UrlLoadResultHandler(this,url,callback));
        }
        catch(Exception e) {
            callback.dataReady(null,null);
        }
        catch(Throwable th) {
            callback.dataReady(null,null);
        }
    }
    
    /**
     * Aborting is not supported; does nothing.
     */
    public void abort(DataSourceCallback callback) {
    }
        
    /**
     * Called when the connection and its input stream are closed; does nothing.
     * 
     * @param connection  the HTTP connection used to get the data
     * @param is  input stream that is shutting down
     */
    public void shutdown(InputConnection connection, InputStream is) {
    }
    
    public boolean hasPendingFetches() {
        // The fetcher is polled before the pending count is read.
        fetcher.checkRunningJobs();
        return _pendingFetches.size() > 0;
    }
}
