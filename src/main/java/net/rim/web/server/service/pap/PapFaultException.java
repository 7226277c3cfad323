/*
 * Carries the fields of a PAP 1.0 fault: code, description, offending fragment, product name, and
 * whether the request may be retried. All five are set once in the constructor and read back
 * through getters.
 */
package net.rim.web.server.service.pap;

/**
 * Exception used to transport PAP 1.0 Fault information
 */
public class PapFaultException extends Exception
{

    private String code;
    private String description;
    private String fragment;
    private String productName;
    private boolean retryable;

    public PapFaultException(String creation_code, String creation_description, String creation_fragment,
                             String creation_productName, boolean creation_retryable)
    {
        // No message is passed, so getMessage() returns null and the fault details live only in
        // the fields.
        super();
        code = creation_code;
        description = creation_description;
        fragment = creation_fragment;
        productName = creation_productName;
        retryable = creation_retryable;
    }

    public String getCode()
    {
        return code;
    }

    public String getDescription()
    {
        return description;
    }

    public String getFragment()
    {
        return fragment;
    }

    public String getProductName()
    {
        return productName;
    }

    public boolean isRetryable()
    {
        return retryable;
    }
}
