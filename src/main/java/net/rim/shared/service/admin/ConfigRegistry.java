/*
 * Keeps, for each ProtocolType, a list of PropertyOverlay objects kept in
 * PropertyFilter.PRIORITY_ORDER. The lookup walks the list and returns the first overlay whose
 * filter contains the key, else the default configuration. createConfig either returns an existing
 * overlay whose filter covers the requested one or adds a new overlay and re-sorts the list. Every
 * method is synchronized on the registry, and copyTo reproduces the overlays in another registry
 * through that registry's createConfig.
 */
package net.rim.shared.service.admin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The per-domain configurations of an {@link MDSConfiguration}: for each protocol, the overlays
 * created for its domains, highest priority first. A value no overlay covers is read from the
 * default configuration.
 */
final class ConfigRegistry
{
    /**
     * Returned by a lookup when no overlay matches, and given to nothing else here.
     */
    final MDSConfiguration defaultConfig;

    /**
     * ProtocolType to a List of PropertyOverlay, created the first time createConfig sees that
     * type.
     */
    private final Map overlaysByType = new HashMap();

    ConfigRegistry( MDSConfiguration defaultConfig )
    {
        this.defaultConfig = defaultConfig;
    }

    /**
     * @return the first overlay of the protocol whose filter contains the key, else the default
     *         configuration.
     */
    synchronized AdminConfigEntry getConfig( ProtocolType protocolType, String valueKey )
    {
        // Because the list is sorted by priority, the first filter that contains the key decides,
        // even when later filters also contain it.
        List overlays = (List) overlaysByType.get( protocolType );
        if( overlays != null )
        {
            for( Iterator it = overlays.iterator(); it.hasNext(); )
            {
                PropertyOverlay overlay = (PropertyOverlay) it.next();
                if( overlay.filter.contains( valueKey ) )
                {
                    return overlay;
                }
            }
        }
        return defaultConfig;
    }

    /**
     * @return the overlays of the protocol, highest priority first.
     */
    synchronized List getConfig( ProtocolType protocolType )
    {
        List overlays = (List) overlaysByType.get( protocolType );
        // A copy is returned, so callers can walk or change it without holding this lock; an
        // unknown type gives an empty list.
        return (overlays != null) ? new ArrayList( overlays ) : new ArrayList();
    }

    /**
     * @return the overlay for the filter, created unless one with a filter covering it exists.
     */
    synchronized AdminConfigEntry createConfig( ProtocolType protocolType, PropertyFilter filter )
    {
        List overlays = (List) overlaysByType.get( protocolType );
        if( overlays == null )
        {
            overlays = new ArrayList();
            overlaysByType.put( protocolType, overlays );
        }
        for( Iterator it = overlays.iterator(); it.hasNext(); )
        {
            PropertyOverlay overlay = (PropertyOverlay) it.next();
            // A request whose filter is already covered gets the existing overlay back, so the
            // same domain never gets a second overlay.
            if( overlay.filter.covers( filter ) )
            {
                return overlay;
            }
        }
        // The overlay is given this registry.
        PropertyOverlay overlay = new PropertyOverlay( this, filter );
        overlays.add( overlay );
        // The list is re-sorted after each addition. Collections.sort is stable, so overlays of
        // equal priority keep the order they were created in.
        Collections.sort( overlays, new java.util.Comparator()
        {
            @Override
            public int compare( Object a, Object b )
            {
                return PropertyFilter.PRIORITY_ORDER.compare( ((PropertyOverlay) a).filter, ((PropertyOverlay) b).filter );
            }
        } );
        return overlay;
    }

    synchronized void clear()
    {
        // Drops every overlay; every lookup then returns the default configuration.
        overlaysByType.clear();
    }

    /**
     * Creates in the destination an overlay for each of these, holding the same values.
     */
    synchronized void copyTo( ConfigRegistry destination )
    {
        for( Iterator types = overlaysByType.entrySet().iterator(); types.hasNext(); )
        {
            Map.Entry entry = (Map.Entry) types.next();
            ProtocolType type = (ProtocolType) entry.getKey();
            for( Iterator it = ((List) entry.getValue()).iterator(); it.hasNext(); )
            {
                PropertyOverlay overlay = (PropertyOverlay) it.next();
                // The destination's createConfig may return an overlay already there that covers
                // this filter, in which case the values are copied into it rather than into a new
                // one. This registry's lock is held while the destination's is taken.
                overlay.copyTo( (PropertyOverlay) destination.createConfig( type, overlay.filter ) );
            }
        }
    }
}
