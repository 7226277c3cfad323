/*
 * An IOException subclass carrying a charset name, fixed at construction and read back through
 * getCharset.
 */
package net.rim.protocol.http.content.transcoder.vnd.wap.wml;

import java.io.IOException;

class CharsetRetryException extends IOException {
    String charset;

    CharsetRetryException(String charset) {
        this.charset = charset;
    }

    String getCharset() {
        return charset;
    }
}
