package net.rim.application.ipproxyservice;

public interface AdminCommandMBean
{
    public String getProperty(String name);

    public void setProperty(String name, String value);

    public void removeProperty(String name);

    public void threadDump();

    public void shutdown();
}
