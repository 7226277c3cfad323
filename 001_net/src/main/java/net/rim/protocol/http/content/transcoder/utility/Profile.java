/*
 * Resolves device profiles, which are arrays of integer settings, by profile key and caches them.
 * A static initializer builds a synchronized LRU cache and tries to load a ProfileFetcherImpl by
 * reflection; the default profile comes from that fetcher or from built-in values. getInstance
 * checks the cache, asks the fetcher on a miss, caches results marked cacheable, and otherwise
 * returns the default profile.
 */
package net.rim.protocol.http.content.transcoder.utility;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.utility.LRUMap;

/**
 * Device profiles are fetched through an optional ProfileFetcher; the default profile is used
 * when no fetcher or no matching profile is available.
 */
public final class Profile
{
    public final static int FIELD_0 = 0;

    public final static int FIELD_1 = 1;
    
    public final static int FIELD_2 = 2;

    public final static int FIELD_3 = 3;
    public final static int FIELD_4 = 4;
    public final static int FIELD_5 = 5;
    public final static int FIELD_6 = 6;

    /**
     * Keyed by profile string; the default profile is stored under defaultKey.
     */
    private static Map<String, Profile> profileCache;
    /**
     * The most profile URLs kept in the cache; the least recently used one other than the default
     * goes first.
     */
    private final static int maxCachedProfiles = 1000;
    private static ProfileFetcher fetcher;
    private static String profileKey;
    private static String defaultKey;

    /**
     * Holds one value per FIELD_0 to FIELD_6 index.
     */
    private final static int[] defaultValues = { 16, 1, 1, 1, 1, 384, 288 };
    private int[] values;
    private boolean cacheable;

    static
    {
        profileKey = "profile";
        defaultKey = "defaultProfile";
        profileCache = Collections.synchronizedMap( new LRUMap( maxCachedProfiles )
        {
            // Runs after each put. When the cache is over capacity, it removes the first key in
            // iteration order that is not the default, and returns false so the map does not also
            // remove its eldest entry.
            @Override
            protected boolean removeEldestEntry( Map.Entry eldest )
            {
                // the default profile is never evicted
                if ( size() > getMaximumCapacity() )
                {
                    for ( Iterator it = keySet().iterator(); it.hasNext(); )
                    {
                        if ( !defaultKey.equals( it.next() ) )
                        {
                            it.remove();
                            break;
                        }
                    }
                }
                return false;
            }
        } );

        boolean useFetchedProfile = false;
        try
        {
            // Any failure here, whether the class is missing, cannot be instantiated, is not a
            // ProfileFetcher, or its default fetch throws, is caught and logged, and the built-in
            // defaults are used. If only getDefaultProfile fails, fetcher stays set.
            Class fetcherClass = Class.forName( "net.rim.protocol.http.content.transcoder.utility.ProfileFetcherImpl" );
            fetcher = (ProfileFetcher) fetcherClass.newInstance();
            TranscoderLogger.log( "image", "created profile fetcher" );
            profileCache.put( defaultKey, fetcher.getDefaultProfile() );
            useFetchedProfile = true;
        }
        catch ( Exception e )
        {
            TranscoderLogger.log( "image", "failed to load profile fetcher" );
        }

        if ( !useFetchedProfile )
        {
            profileCache.put( defaultKey, new Profile( defaultValues, true ) );
        }
    }

    public static Profile getInstance( Hashtable headers )
    {
        Profile p = null;

        if ( headers != null )
        {
            String profile = (String) headers.get( profileKey );

            if ( profile != null )
            {
                // The lock is held across the fetch so that lookup, fetch and insert form one
                // step, which also means fetches run one at a time. Profiles not marked cacheable
                // are fetched again on every request.
                synchronized ( profileCache )
                {
                    p = profileCache.get( profile );

                    if ( p == null && fetcher != null )
                    {
                        p = fetcher.processProfile( profile, headers );
                        if ( p != null && p.cacheable )
                        {
                            profileCache.put( profile, p );
                        }
                    }
                }
            }
        }

        if ( p != null )
        {
            return p;
        }

        return profileCache.get( defaultKey );
    }

    public static Profile getInstance( String profile )
    {
        Profile p = null;

        synchronized ( profileCache )
        {
            p = (Profile) profileCache.get( profile );

            if ( p == null && fetcher != null )
            {
                p = fetcher.processProfile( profile, null );
                if ( p != null && p.cacheable )
                {
                    profileCache.put( profile, p );
                }
            }
        }

        if ( p != null )
        {
            return p;
        }
        else
        {
            return profileCache.get( defaultKey );
        }
    }

    /**
     * A null vendor or device gives the default profile; otherwise a profile key is built from
     * both and resolved like any other.
     */
    public static Profile getInstance( String vendor, String device )
    {
        if ( vendor == null || device == null )
        {
            return profileCache.get( defaultKey );
        } else
        {
            return getInstance( "http://uaprof.example/go/mobile/profiles/uaprof/" + vendor + "/" + device + ".rdf" );
        }
    }

    public Profile( int[] values, boolean cacheable )
    {
        // Stores the caller's array itself, so later changes to that array show through this
        // profile.
        this.values = values;
        this.cacheable = cacheable;
    }

    /**
     * Returns the decimal string of the value, or null for a key outside the array.
     */
    public String getValue( int key )
    {
        if ( key >= 0 && key < this.values.length )
        {
            return Integer.toString( this.values[key] );
        }
        else
        {
            return null;
        }
    }

    /**
     * A key outside the array gives -1.
     */
    public int getValueAsInt( int key )
    {
        if ( key >= 0 && key < this.values.length )
        {
            return this.values[key];
        }
        else
        {
            return -1;
        }
    }

    public boolean getValueAsBoolean( int key )
    {
        // True only when the stored value is exactly 1; keys outside the checked range give false.
        if ( key > 0 && key < this.values.length )
        {
            return this.values[key] == 1;
        }
        else
        {
            return false;
        }
    }

}
