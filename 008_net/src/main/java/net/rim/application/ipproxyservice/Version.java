package net.rim.application.ipproxyservice;

public class Version {
	/**
	 * RimPublicProperties puts this string into cache file names, so changing it means cache files
	 * written under the old value are no longer found.
	 */
	private static final String versionString = "4.1.0.22";
	private static final String buildDate = "20050927";
	/**
	 * Repeats the last component of versionString.
	 */
	private static final String buildNumber = "22";
	
	/**
	 * Returns the build date in the format yyyymmdd.
	 * @return String
	 */
	public static String getBuildDate() {
		return buildDate;
	}

	/**
	 * Return the build number.
	 * @return String
	 */
	public static String getBuildNumber() {
		return buildNumber;
	}

	/**
	 * Returns the version string in the format major.minor.servicepack.build.
	 * @return String
	 */
	public static String getVersionString() {
		return versionString;
	}
}
