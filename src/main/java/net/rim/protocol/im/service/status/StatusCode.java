/*
 * Pairs an integer status code with an optional message. Both constants are shared, unchangeable
 * instances.
 */
package net.rim.protocol.im.service.status;

public class StatusCode
{
    public static final StatusCode OK       = new StatusCode(0);
    public static final StatusCode CONTINUE = new StatusCode(100);

    private final int              code;
    private final String           message;

    public StatusCode(int code)
    {
        this(code, null);
    }

    public StatusCode(int code, String message)
    {
        this.code = code;
        this.message = message;
    }

    /**
     * OK (0) and 200 count as success; CONTINUE (100) and every other code do not.
     */
    public boolean isSuccess()
    {
        return (code == 0 || code == 200);
    }

    public int getCode()
    {
        return code;
    }

    public String getMessage()
    {
        return message;
    }

}
