package net.rim.protocol.http.content.transcoder.utility;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.utility.LRUMap;

/**
* This class represents the UAProf information.
*/
public final class Profile
{
	/**
	* The bits per pixel.
	*/
	public static final int BITS_PER_PIXEL = 0;
	/**
	* Whether this supports color or not.
	*/
	public static final int COLOR_CAPABLE = 1;
	/**
	* Whether this supports images or not.
	*/
	public static final int IMAGE_CAPABLE = 2;
	/**
	* The pixel aspect ratio in the X axis.
	*/
	public static final int PIXEL_ASPECT_X = 3;
	/**
	* The pixel aspect ratio in the Y axis.
	*/
	public static final int PIXEL_ASPECT_Y = 4;
	/* The screen size in the X axis.
	 */
	public static final int SCREEN_SIZE_X = 5;
	/**
	* The screen size in the Y axis.
	*/
	public static final int SCREEN_SIZE_Y = 6;
	/**
	* Whether this device support SVG or not.
	* 0 or 1
	*/
	public static final int SVG_CAPABLE = 7;
	
	/**
	* Represents the profile pixel/screen values for the 5xx- and 6xx-series of devices.
	*/
	private static final int[] PROFILE_MODEL_5_6 = new int[] {1, 0, 1, 1, 1, 160, 160, 0};
	/**
	* Represents the profile pixel/screen values for the 71xx-series of devices.
	*/
	private static final int[] PROFILE_MODEL_71 = new int[] {16, 1, 1, 1, 1, 240, 260, 0};
	/**
	* Represents the profile pixel/screen values for the 77xx-series of devices.
	*/
	private static final int[] PROFILE_MODEL_77 = new int[] {16, 1, 1, 1, 1, 240, 240, 0};
	/**
	* Represents the profile pixel/screen values for the 7xxx-series of devices,
	* but not the 71xx or 77xx models.
	*/
	private static final int[] PROFILE_MODEL_7_OTHER = new int[] {16, 1, 1, 1, 1, 240, 160, 0};
	/**
	* Represents the profile pixel/screen values for the 81xx-series of devices.
	*/
	private static final int[] PROFILE_MODEL_81 = new int[] {16, 1, 1, 1, 1, 240, 260, 0};
	/**
	* Represents the profile pixel/screen values for the 82xx-series of devices.
	*/
	private static final int[] PROFILE_MODEL_82 = new int[] {16, 1, 1, 1, 1, 240, 320, 0};
	/**
	* Represents the profile pixel/screen values for the 89xx-series of devices.
	*/
	private static final int[] PROFILE_MODEL_89 = new int[] {16, 1, 1, 1, 1, 480, 360, 0};
	/**
	* Represents the profile pixel/screen values for the 8xxx-series of devices,
	* but not the 81xx, 82xx or 89xx models.
	*/
	private static final int[] PROFILE_MODEL_8_OTHER = new int[] {16, 1, 1, 1, 1, 320, 240, 0};
	/**
	* Represents the profile pixel/screen values for the 90xx-series of devices.
	*/
	private static final int[] PROFILE_MODEL_90 = new int[] {16, 1, 1, 1, 1, 480, 320, 0};
	/**
	* Represents the profile pixel/screen values for the 91xx-series of devices.
	*/
	private static final int[] PROFILE_MODEL_91 = new int[] {16, 1, 1, 1, 1, 360, 400, 1};
	/**
	* Represents the profile pixel/screen values for the 93xx-series of devices.
	*/
	private static final int[] PROFILE_MODEL_93 = new int[] {16, 1, 1, 1, 1, 320, 240, 0};
	/**
	* Represents the profile pixel/screen values for the 95xx-series of devices.
	*/
	private static final int[] PROFILE_MODEL_95 = new int[] {16, 1, 1, 1, 1, 360, 480, 0};
	/**
	* Represents the profile pixel/screen values for the 9xxx-series of devices,
	* but not the 90xx, 91xx, 93xx or 95xx models.
	*/
	private static final int[] PROFILE_MODEL_9_OTHER = new int[] {16, 1, 1, 1, 1, 480, 360, 0};
	
	/**
	* Represents the cached Profile objects.
	*/
	private static Map profileCache;
	/**
	* The most profile URLs kept in the cache; the least recently used one other than the default goes first.
	*/
	private static final int MAX_CACHED_PROFILES = 1000;
	/**
	* The underlying profile reader.
	*/
	private static ProfileFetcher fetcher;
	private static String PROFILE_KEY = "profile";
	private static String DEFAULT_PROFILE_KEY = "defaultProfile";
	/**
	* The default profile values.
	*/
	private static final int[] NOT_FOUND_PROFILE_VALUES = new int[] { 16, 1, 1, 1, 1, 384, 288, 0};
	
	static
	{
		profileCache = Collections.synchronizedMap(new LRUMap(MAX_CACHED_PROFILES)
		{
			@Override
			protected boolean removeEldestEntry(Map.Entry eldest)
			{
				// the default profile is never evicted
				if (size() > getMaximumCapacity())
				{
					for (Iterator it = keySet().iterator(); it.hasNext();)
					{
						if (!DEFAULT_PROFILE_KEY.equals(it.next()))
						{
							it.remove();
							break;
						}
					}
				}
				return false;
			}
		});
		boolean ok = true;
		try
		{
			fetcher = (ProfileFetcher)Class.forName("net.rim.protocol.http.content.transcoder.utility.ProfileFetcherImpl").newInstance();
			TranscoderLogger.log("image", "created profile fetcher");
			// initialize the defaults
			profileCache.put(DEFAULT_PROFILE_KEY, fetcher.getDefaultProfile());
		} 
		catch (Exception e)
		{
			ok = false;
			//don't worry about it
			TranscoderLogger.log("image", "failed to load profile fetcher");
		}
		if (!ok)
		{
			// need to put the default
			profileCache.put(DEFAULT_PROFILE_KEY, new Profile(NOT_FOUND_PROFILE_VALUES, true));
		}
	}
	
	public static Profile getInstance(Map headers)
	{
		Profile profile = null;
		if (headers != null)
		{
			String profileURL = (String) headers.get(PROFILE_KEY);
			if (profileURL != null)
			{
				profile = (Profile) profileCache.get(profileURL);
				if ((profile == null || profile.shouldAttemptAgain()) && fetcher != null)
				{
					synchronized(fetcher)
					{
						profile = (Profile) profileCache.get(profileURL);
						if (profile == null || profile.shouldAttemptAgain())
						{
							profile = fetcher.processProfile(profileURL, headers);
							if (profile == null || !profile.valid)
							{
								// failed
								if (profile == null)
									profile = new Profile(NOT_FOUND_PROFILE_VALUES, false);
								profile.setAttemptAgainAt(System.currentTimeMillis() + 10l * 60l * 1000l);
								profileCache.put(profileURL, profile);
							}
							else {
								// success
								profileCache.put(profileURL,profile);
							}
						} //else got it
					}
				} // end if needs profile
			} 
		}
		if (profile == null || profile.isNotFoundMarker()) 
		{
			profile = (Profile) profileCache.get(DEFAULT_PROFILE_KEY);
		}
		return profile;
	}
	
	public static Profile getInstance(String profileURL)
	{
		Profile profile = (Profile) profileCache.get(profileURL);
		if ((profile == null || profile.shouldAttemptAgain()) && fetcher != null)
		{
			synchronized(fetcher)
			{
				profile = (Profile) profileCache.get(profileURL);
				if (profile == null || profile.shouldAttemptAgain())
				{
					profile = fetcher.processProfile(profileURL, null);
					if (profile == null || !profile.valid)
					{
						// failed
						if (profile == null)
							profile = new Profile(NOT_FOUND_PROFILE_VALUES, false);
						profile.setAttemptAgainAt(System.currentTimeMillis() + 10l * 60l * 1000l);
						profileCache.put(profileURL, profile);
					}
					else {
						// success
						profileCache.put(profileURL,profile);
					}
				} //else got it
			}
		} // end if needs profile
		if (profile == null || profile.isNotFoundMarker()) 
		{
			profile = (Profile) profileCache.get(DEFAULT_PROFILE_KEY);
		}
		return profile;
	}
	
	public static Profile getInstance(String manufacturer, String hwModel)
	{
		if (manufacturer != null && hwModel != null)
		{
			return getInstance("http://www.device-profiles.example/go/mobile/profiles/uaprof/" + manufacturer + "/" +
				hwModel + ".rdf");
		}
		else if (manufacturer != null)
		{
			return getInstanceByModel(manufacturer);
		}
		else {
			return (Profile) profileCache.get(DEFAULT_PROFILE_KEY);
		}
	}
	
	Profile(int[] values, boolean valid)
	{
		this.values = values;
		this.valid = valid;
	}
	
	public String getValue(int key)
	{
		return key >= 0 && key < values.length ? Integer.toString(values[key]) : null;
	}
	
	public int getValueAsInt(int key)
	{
		return key >= 0 && key < values.length ? values[key] : -1;
	}
	
	public boolean getValueAsBoolean(int key)
	{
		return key >= 0 && key < values.length ? values[key] == 1 : false;
	}
	
	public boolean shouldAttemptAgain()
	{
		return isNotFoundMarker() && System.currentTimeMillis() >= attemptAgainAt;
	}
	
	public void setAttemptAgainAt(long time)
	{
		attemptAgainAt = time;
	}
	
	public boolean isNotFoundMarker()
	{
		return attemptAgainAt > 0;
	}
	
	/**
	 * Returns a profile based on the specified model number, or null if the model
	 * is not recognised. For the 7xxx, 8xxx and 9xxx series the model needs at
	 * least four characters, and the second one selects the values.
	 * 
	 * @param model the device's model number.
	 */
	static Profile getInstanceByModel(String model)
	{
		Profile p = null;
		if (model != null && !model.isEmpty())
		{
			int length = model.length();
			char c = model.charAt(0);
			switch (c)
			{
				case '5':
				case '6':
					p = new Profile(PROFILE_MODEL_5_6, false);
					break;
					
				case '7':
					if (length >= 4)
					{
						c = model.charAt(1);
						if (c == '1')
							p = new Profile(PROFILE_MODEL_71, false);
						else if (c == '7')
							p = new Profile(PROFILE_MODEL_77, false);
						else
							p = new Profile(PROFILE_MODEL_7_OTHER, false);
					}
					break;
					
				case '8':
					if (length >= 4)
					{
						c = model.charAt(1);
						if (c == '1')
							p = new Profile(PROFILE_MODEL_81, false);
						else if (c == '2')
							p = new Profile(PROFILE_MODEL_82, false);
						else if (c == '9')
							p = new Profile(PROFILE_MODEL_89, false);
						else
							p = new Profile(PROFILE_MODEL_8_OTHER, false);
					}
					break;
					
				case '9':
					if (length >= 4)
					{
						c = model.charAt(1);
						if (c == '0')
							p = new Profile(PROFILE_MODEL_90, false);
						else if (c == '1')
							p = new Profile(PROFILE_MODEL_91, false);
						else if (c == '3')
							p = new Profile(PROFILE_MODEL_93, false);
						else if (c == '5')
							p = new Profile(PROFILE_MODEL_95, false);
						else
							p = new Profile(PROFILE_MODEL_9_OTHER, false);
					}
					break;
					
				default:
					break;
			}
		}
		return p;
	}
	
	private int[] values;
	
	private boolean valid;
	
	/**
	* The time after which a not-found profile is fetched again; 0 if the profile was found.
	*/
	private long attemptAgainAt = 0l;
	
	private static final long RETRY_DELAY_SECONDS = 10l;

}
