/*
 * An empty subclass of HttpLogAttributes; HttpsLog reads inherited log-attribute keys through it.
 */
package net.rim.ippp.https;

import net.rim.ippp.proxy.server.layers.lowerlayer.push.protocol.handlers.http.logging.HttpLogAttributes;

public class HttpsConnectionBase extends HttpLogAttributes {
}
