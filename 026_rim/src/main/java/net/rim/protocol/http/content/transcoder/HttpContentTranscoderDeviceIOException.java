package net.rim.protocol.http.content.transcoder;

import net.rim.protocol.iplayer.errors.codes.CodedException;

public class HttpContentTranscoderDeviceIOException extends HttpContentTranscoderException implements CodedException
{
                /** Unspecified exception - still presented as a permanent error */
                public static byte GENERAL_EXCEPTION                    = (byte)(0x7F);
                /** Transaction timed out waiting for a response from an external server.  This error will be presented to the client as temporary and may retry
                 * in the future.
                 */
                public static byte EXTERNAL_TIMEOUT_EXCEPTION    = (byte)(0x82);
        
                /**
                 * Constructors that take no code keep GENERAL_EXCEPTION.
                 */
                protected byte exceptionCode = GENERAL_EXCEPTION;

                /**
                 * Constructor
                 */
                public HttpContentTranscoderDeviceIOException()
                {
                }


                public HttpContentTranscoderDeviceIOException(byte exceptionCode, String errorMessage)
                {
                        super(errorMessage);
                        this.exceptionCode = exceptionCode;
                }
                
                /**
                 * Constructor with a specified string message p_theString
                 */
                public HttpContentTranscoderDeviceIOException(String p_theString)
                {
                        super(p_theString);
                }

                /**
                 * @see net.rim.protocol.iplayer.errors.codes.CodedException#getExceptionCode()
                 */
                public byte getExceptionCode()
                {
                        return exceptionCode;
                }

                /**
                 * @see net.rim.protocol.iplayer.errors.codes.CodedException#isPermanent()
                 */
                public boolean isPermanent()
                {
                        // Permanent means a non-negative byte code. 0x7F (127) is permanent, while
                        // 0x82 casts to -126 and so counts as temporary.
                        return exceptionCode >= 0 && exceptionCode <= Byte.MAX_VALUE;
                }
}
