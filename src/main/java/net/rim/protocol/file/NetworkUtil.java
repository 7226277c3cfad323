package net.rim.protocol.file;

/**
 * Convenience methods for working with {@link NetworkResource}s.
 *
 */
public class NetworkUtil {

	/**
	 * Checks if the resource can contain other resources.
	 * 
	 * @param res
	 * @return true for {@link NetworkResource.UsageType#SERVER} and
	 *         {@link NetworkResource.UsageType#DIRECTORY}.
	 */
	public static boolean isContainer(NetworkResource res) {
		// A null usage type is treated as not a container.
		NetworkResource.UsageType rut = res.getUsageType();
		return (rut == NetworkResource.UsageType.SERVER) || (rut == NetworkResource.UsageType.DIRECTORY);
	}
}
