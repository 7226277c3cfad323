/*
 * An IOException subtype that callers can catch apart from other I/O errors.
 */
package net.rim.ippp.proxy.core.service.transcoding.http.content.device.midp.cod;

import java.io.IOException;

public class MissingManifestException extends IOException {
}
