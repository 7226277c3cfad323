/*
 * Builds an SftpProvider by reflection through its static newInstance. It returns null on any
 * failure, such as a class that cannot be loaded.
 */
package net.rim.protocol.file.provider.sftp;

import java.lang.reflect.Method;

import net.rim.protocol.file.provider.FileProvider;

public class SftpProviderLoader {
	public static final FileProvider createProvider() {
		try {
			final Class clazz = Class.forName("net.rim.protocol.file.provider.sftp.SftpProvider");
			final Method creationMethod = clazz.getMethod("newInstance");

			// The target argument is ignored because newInstance is static.
			return (FileProvider) creationMethod.invoke(clazz);
		} catch (Throwable ex) {
			return null;
		}
	}
}
