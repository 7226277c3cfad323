/*
 * Holds a code and a message, both read-write strings.
 */
package net.rim.protocol.pap.pap10;

public interface ResponseResult {
    String getCode();

    void setCode(String code);

    String getMessage();

    void setMessage(String message);
}
