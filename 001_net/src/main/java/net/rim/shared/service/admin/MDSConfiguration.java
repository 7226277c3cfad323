/*
 * Holds one named set of MDSProperty objects keyed by property name, plus a flag isNew and a
 * switch for edit tracking. Values enter through setPropertyValue. It updates a property already
 * held, or builds a new one from MDSPropertyFactory and stores it through addMDSProperty, which
 * creates an EditTracker when watchers are on. copyTo pushes every held value into another
 * configuration through that same path, and toString and getWebURL read the map back out.
 */
package net.rim.shared.service.admin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.rim.ippp.admin.EditTracker;
import net.rim.ippp.admin.MDSPropertyException;
import net.rim.ippp.platform.core.services.broker.admin.MDSProperty;

public class MDSConfiguration
{
    /**
     * Keyed by MDSProperty.getName(), so adding a second property with the same name replaces the
     * first.
     */
    private Map<String, MDSProperty> properties = new HashMap<String, MDSProperty>();
    private String name = null;
    private boolean newConfig = false;
    /**
     * Read only in addMDSProperty, so changing it affects properties added afterwards, not those
     * already held.
     */
    private boolean usePropertyWatchers = true;

    public MDSConfiguration()
    {
        // A no-argument instance is named DEFAULT; the other constructors take the name as given,
        // null included.
        name = "DEFAULT";
    }

    public MDSConfiguration(String name)
    {
        this.name = name;
    }

    public MDSConfiguration(String name, boolean newConfig)
    {
        this.name = name;
        this.newConfig = newConfig;
    }

    public void setUsePropertyWatchers(boolean usePropertyWatchers)
    {
        this.usePropertyWatchers = usePropertyWatchers;
    }

    public boolean getUsePropertyWatchers()
    {
        return this.usePropertyWatchers;
    }

    public boolean isNew()
    {
        return newConfig;
    }

    public void setIsNew(boolean newConfig)
    {
        this.newConfig = newConfig;
    }

    public String getName()
    {
        return name;
    }

    public void addMDSProperty(final MDSProperty prop)
    {
        // The new tracker is built around prop and is not held by this class.
        properties.put(prop.getName(), prop);
        if(usePropertyWatchers)
            new EditTracker(prop);
    }

    public void removeMDSProperty(String propertyName)
    {
        properties.remove(propertyName);
    }

    public String getPropertyValue(String propertyName)
    {
        // Returns null both when no property has this name and when the property's own value is
        // null.
        String value = null;
        MDSProperty mdsProperty = getMDSProperty(propertyName);
        if(mdsProperty != null)
            value = mdsProperty.getValue();
        return value;
    }

    public void setPropertyValue(final String key, final String value) throws MDSPropertyException
    {
        setPropertyValue(key, value, false);
    }

    public void setPropertyValue(final String key, final String value, boolean markAsChanged) throws MDSPropertyException
    {
        MDSProperty property = getMDSProperty(key);
        if(property != null)
        {
            property.setValue(value);
            // Marking applies only to a property that already existed; a property created in the
            // else branch is stored without being marked.
            if(markAsChanged)
            {
                EditTracker watcher = property.getEditTracker();
                if(watcher != null)
                {
                    watcher.markChanged();
                }
            }
        }
        else
        {
            // An unknown name is built through MDSPropertyFactory; if that yields null the value
            // is dropped without error, and getPropertyValue still returns null for the name.
            property = MDSPropertyFactory.getMDSProperty(key);
            if(property != null)
            {
                property.setValue(value);
                addMDSProperty(property);
            }
        }
    }

    public String[] getPropertyNames()
    {
        // The order follows the HashMap and is not fixed.
        return (String[])properties.keySet().toArray(new String[properties.size()]);
    }

    public Iterator getPropertyNameIterator()
    {
        // Unlike getPropertyNames, this iterates the live key set rather than a copied array.
        return properties.keySet().iterator();
    }

    public MDSProperty getMDSProperty(String propName)
    {
        return (MDSProperty)properties.get(propName);
    }

    public String getWebURL()
    {
        StringBuffer url = new StringBuffer("http://");
        url.append(getMDSProperty("WebServer.listen.host"));
        url.append(':');
        MDSProperty port = getMDSProperty("WebServer.listen.port");
        if(port == null)
        {
            url.append("8080");
        }
        else
        {
            url.append(port);
        }
        return url.toString();
    }

    public String toString()
    {
        StringBuffer ret = new StringBuffer("");
        String[] names = getPropertyNames();
        for(int i = 0; i < names.length; i++)
        {
            String name = names[i];
            ret.append(name).append(" = ");
            // Each name comes from the current key set, so the lookup finds a property.
            ret.append(getMDSProperty(name).getValue());
            ret.append('\n');
        }
        return ret.toString();
    }

    public void copyTo(MDSConfiguration otherConfig)
    {
        // Values are copied by name with markAsChanged false, so a name missing in otherConfig is
        // created there through the factory, and properties that exist only in otherConfig are
        // left as they are.
        String[] names = getPropertyNames();
        for(int i = 0; i < names.length; i++)
        {
            String name = names[i];
            MDSProperty oldProperty = getMDSProperty(name);
            MDSProperty newProperty = otherConfig.getMDSProperty(name);
            try
            {
                otherConfig.setPropertyValue(name, oldProperty.getValue());
            }
            catch(MDSPropertyException e)
            {
                // a property that cannot be set is skipped
                continue;
            }
        }
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
