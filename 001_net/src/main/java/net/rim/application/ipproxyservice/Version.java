package net.rim.application.ipproxyservice;

public class Version {
	// This is the full version string for the product.
	// it consists of:
	// "major.minor.revision.microversion"
	private static final String VERSION_STRING = "4.1.4.19";

	// This is the build number that corresponds to this code.
	private static final String BUILD_NUMBER = "19";

	// This is the date of the build.
	private static final String BUILD_DATE = "2007/07/10";

	public Version() {
	}

	public static String getBuildDate() {
		return BUILD_DATE;
	}

	public static String getBuildNumber() {
		return BUILD_NUMBER;
	}

	/**
	 * The version string is part of the properties cache filename, so changing it leaves earlier
	 * cache files unread.
	 */
	public static String getVersionString() {
		if (VERSION_STRING.equals("IP_PROXY_VERSION_STRING")) {
			return "0.0.0.0";
		}
		return VERSION_STRING;
	}

	public static void main(String[] args) {
		System.out.println("version = " + getVersionString());
		System.out.println("build number = " + getBuildNumber());
		System.out.println("build date = " + getBuildDate());
	}
}
