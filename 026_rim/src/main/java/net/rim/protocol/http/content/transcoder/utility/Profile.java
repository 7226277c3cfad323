package net.rim.protocol.http.content.transcoder.utility;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.utility.LRUMap;

/**
 * Represents a set of values in a Device Profile
 * used by the image transcoding system to
 * determine content metadata.
 */
public final class Profile {
  public static final int bitsPerPixelIndex = 0;
  public static final int colorCapableIndex = 1;
  public static final int imageCapableIndex = 2;
  public static final int pixelAspectXIndex = 3;
  public static final int pixelAspectYIndex = 4;
  public static final int screenSizeXIndex = 5;
  public static final int screenSizeYIndex = 6;
  public static final int svgIndex = 7;

  // The most profile URLs kept; the least recently used one other than the default goes first.
  private static final int maxCachedProfiles = 1000;
  private static Map profileCache = Collections.synchronizedMap(new LRUMap(maxCachedProfiles) {
    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {
      // the default profile is never evicted
      if (size() > getMaximumCapacity()) {
        for (Iterator it = keySet().iterator(); it.hasNext();) {
          if (!defaultProfileKey.equals(it.next())) {
            it.remove();
            break;
          }
        }
      }
      return false;
    }
  });

  // Profile fetching
  private static ProfileFetcher profileFetcher;
  private static String profileKey = "profile";
  private static String defaultProfileKey = "defaultProfile";
  private static final int[] defaultValues = {16, 1, 1, 1, 1, 384, 288, 0};
  
  static {
    // Attempt to get a profile fetcher
	  boolean hasProfileFetcher = false;
    try {
      profileFetcher = (ProfileFetcher) Class.forName("net.rim.protocol.http.content.transcoder.utility.ProfileFetcherImpl").newInstance();
      TranscoderLogger.log("image", "created profile fetcher");
      profileCache.put(defaultProfileKey, profileFetcher.getDefaultProfile());
      hasProfileFetcher = true;
    } catch (Exception e) {
      // In this case just create a default Profile
      TranscoderLogger.log("image", "failed to load profile fetcher");
    }
    if (!hasProfileFetcher) {
      profileCache.put(defaultProfileKey, new Profile(defaultValues, true));
    }
  }

  /**
   * Return a Profile instance.
   *
   * This method checks the cache for a matching profile, and then tries to fetch one match from the request
   */
  public static Profile getInstance(Map requestHeaders) {
    Profile result = null;
    Profile fetchedProfile = null;
    
    // get profile url to test if the profile object already exists
    if (requestHeaders != null) {
      String profileUrl = (String)requestHeaders.get(profileKey);

      // check to see if profile object exists
      if (profileUrl != null) {
        result = (Profile)profileCache.get(profileUrl);

        // If the profile does not exists, or a new fetch attempt should be made, then attempt to fetch the profile information.
        // Only one thread should attempt to fetch a profile at a time.
        if ((result == null || result.shouldAttemptAgain()) && profileFetcher != null) {
          synchronized (profileFetcher) {
            // Test the profile object a second time in case another thread added the profile object since the first test
            result = (Profile) profileCache.get(profileUrl);
            if (result == null || result.shouldAttemptAgain()) {
              // Fetch the profile information and create a new profile object
              fetchedProfile = profileFetcher.processProfile(profileUrl, requestHeaders);
              
              // If the profile was not retrieved, indicate that a further attempt at fetching
              // should be done after the defined period of time has elapsed.
              if (fetchedProfile == null || !fetchedProfile.fetchSucceeded) {
                if (fetchedProfile == null) {
                  fetchedProfile = new Profile(defaultValues, false);
                }
                // set time to attempt the next fetch (in milliseconds)
                fetchedProfile.setAttemptAgainAt(System.currentTimeMillis() + (10 * 60 * 1000));
                profileCache.put(profileUrl, fetchedProfile);
              } else {
                // put profile object into the cache, only if the profile fetch was successful
                profileCache.put(profileUrl, fetchedProfile);
              }
              result = fetchedProfile;
            }
          }
        }
      }
    }

    // return the default profile object if fetch was not successful.
    if (result == null || result.isNotFoundMarker()) {
      result = (Profile) profileCache.get(defaultProfileKey);
    }
    return result;

  }

  /**
   * Return a Profile instance.
   *
   * This method checks the cache for a matching profile, and then tries to fetch one from the url.
   */
  public static Profile getInstance(String url) {
    Profile result = null;
    Profile fetchedProfile = null;
    
    result =  (Profile) profileCache.get(url);
    
    if ((result == null || result.shouldAttemptAgain()) && profileFetcher != null) {
      synchronized (profileFetcher) {
        result = (Profile) profileCache.get(url);
        if (result == null || result.shouldAttemptAgain()) {
          fetchedProfile = profileFetcher.processProfile(url, null);
          if (fetchedProfile == null || !fetchedProfile.fetchSucceeded) {
            if (fetchedProfile == null) {
              fetchedProfile = new Profile(defaultValues, false);
            }
            // set time to attempt the next fetch (in milliseconds)
            fetchedProfile.setAttemptAgainAt(System.currentTimeMillis() + (10 * 60 * 1000));
            profileCache.put(url, fetchedProfile);
          } else {
            profileCache.put(url, fetchedProfile);
          }
          result = fetchedProfile;
        }
      }
    }

    if (result == null || result.isNotFoundMarker()) {
      result = (Profile) profileCache.get(defaultProfileKey);
    }

    return result;
  }

  /**
   * Return a Profile instance.
   *
   * This method checks the cache for a matching profile, and then tries to fetch one from the url based
   * on the passed vendor and model strings.
   */
  public static Profile getInstance(String vendor, String model) {
    if (vendor == null || model == null)
    {
      return (Profile) profileCache.get(defaultProfileKey);
    }

    String defProfUrl = "http://www.device-profiles.example/go/mobile/profiles/uaprof/" + vendor + "/" + model + ".rdf";
    return getInstance(defProfUrl);
  }

  private int[] values;
  private boolean fetchSucceeded;
  private static final long retryIntervalMinutes = 10;
  private long attemptAgainAt = 0;

  Profile(int[] values, boolean fetchSucceeded) {
    this.values = values;
    this.fetchSucceeded = fetchSucceeded;
  }

  public String getValue(int index) {
    if (index >= 0 && index < values.length) {
      return Integer.toString(values[index]);
    } else {
      return null;
    }
  }

  public int getValueAsInt(int index) {
    if (index >= 0 && index < values.length) {
      return values[index];
    } else {
      return -1;
    }
  }

  public boolean getValueAsBoolean(int index) {
    if (index >= 0 && index < values.length) {
      return (values[index] == 1);
    } else {
      return false;
    }
  }

  public boolean shouldAttemptAgain() {
    return (isNotFoundMarker() && System.currentTimeMillis() >= attemptAgainAt);
  }

  /**
   * sets the time at which another fetch should be attempted
   * @param attemptAgainAt long indicating the time to attempt the fetch again in milliseconds from January 1, 1970
   */
  public void setAttemptAgainAt(long attemptAgainAt) {
    this.attemptAgainAt =  attemptAgainAt;
  }

  /**
   * indicate whether the profile URL was not found and a retry should be attempted
   * @return boolean indicating if another attempt should be made to find the profile URL
   */
  public boolean isNotFoundMarker() {
    return (attemptAgainAt > 0);
  }

}
