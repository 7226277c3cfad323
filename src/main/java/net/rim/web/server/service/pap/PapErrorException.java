/*
 * Checked exception holding PAP error details: a version, a code, a description, a message
 * fragment and a terminal flag. These are set once in the constructor and have no setters, so each
 * getter returns exactly what was passed.
 */
package net.rim.web.server.service.pap;

public class PapErrorException extends Exception
{
    private String _version;
    private String code;
    private String desc;
    private String fragment;
    private boolean terminal;

    public PapErrorException(String version, String code, String desc, String fragment, boolean terminal)
    {
        this._version = version;
        this.code = code;
        this.desc = desc;
        this.fragment = fragment;
        this.terminal = terminal;
    }

    public String getVersion()
    {
        return _version;
    }

    public String getCode()
    {
        return code;
    }

    public String getDesc()
    {
        return desc;
    }

    public String getFragment()
    {
        return fragment;
    }

    public boolean isTerminal()
    {
        return terminal;
    }

}
