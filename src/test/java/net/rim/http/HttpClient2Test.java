/*
 * Checks HttpClient2's error path against a refused connection and how HttpRequest2 writes its
 * Content-Length header. The first test starts the client, sends 500 requests to a port nobody
 * listens on and waits each time on a CompletableFuture that the handler completes from onError or
 * onResponse; the client is stopped in finally. The second builds a request in memory and inspects
 * what toByteArray produces.
 */
package net.rim.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.URL;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The HTTP client behind device browsing tells the request's handler when its server refuses the
 * connection, also when the refusal comes before the pooled connection was handed the handler.
 */
public class HttpClient2Test {

    @Test
    public void everyRefusedConnectReachesTheHandler() throws Exception {
        // Binding port 0 and closing the socket yields a free port, so connects to it are refused.
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        HttpClient2 client = new HttpClient2();
        client.start();
        try {
            // Repeating the request 500 times gives an early refusal many chances to race the
            // handing over of the handler.
            for (int i = 0; i < 500; i++) {
                CompletableFuture<Throwable> error = new CompletableFuture<Throwable>();
                client.request(new URL("http://localhost:" + closed + "/"), new ResponseHandler() {
                    public void onRequest(HttpRequest2 request) {
                    }

                    public void onResponse(HttpResponse2 response) {
                        error.complete(null);
                    }

                    public void onError(Throwable cause) {
                        error.complete(cause);
                    }
                }).send();
                // A response completes with null, which fails the instanceof check; no callback at
                // all ends in a TimeoutException after ten seconds.
                Throwable cause = error.get(10, TimeUnit.SECONDS);
                assertTrue("request " + i + ": " + cause, cause instanceof ConnectException);
            }
        } finally {
            client.stop();
        }
    }

    /** A body set on a request that came with a lower-case content-length goes out with one Content-Length. */
    @Test
    public void bodyReplacesAContentLengthSpelledInAnotherCase() {
        HttpRequest2 request = new HttpRequest2();
        request.setVersion(HttpMethod2.POST);
        request.setRequestUri("/");
        request.addHeader("content-length", "5");
        request.setBody("abc".getBytes());
        String head = new String(request.toByteArray());
        // Splitting the upper-cased head on CONTENT-LENGTH gives one more piece than occurrences,
        // so 1 means the lower-case header was replaced rather than joined by a second one.
        assertEquals(head, 1, head.toUpperCase().split("CONTENT-LENGTH").length - 1);
        assertTrue(head, head.contains("Content-Length: 3"));
    }
}
