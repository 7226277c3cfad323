/*
 * Declares what a configuration backend gives the admin service: loading and unloading mappings,
 * applying, checking and describing an MDSConfiguration, finding mapping records, syncing devices,
 * services and mappings, and reading and writing named byte content. AdminTimerThread calls
 * describeConfiguration through its owner's adminTask. SipAdminService casts the backend it gets
 * to one of two concrete types, depending on its BMS mode.
 */
package net.rim.shared.service.admin;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import net.rim.shared.service.ServiceException2;

public interface AdminBackend {
	public String[] getConfiguredServers(Properties config);

	public List listRecordsFor(String name) throws ServiceException2;

	public void loadMappings() throws ServiceException2;

	public void unloadMappings() throws ServiceException2;

	public void applyConfiguration(MDSConfiguration config)
	 throws ServiceException2;

	public void loadProperties(Properties config);

	public boolean checkConfiguration(MDSConfiguration config);

	public String describeConfiguration(MDSConfiguration config);

	public void clearState();

	public Hashtable getTable();

	public MappingRecord findMapping(String senderCR);

	public Hashtable getAllMappings() throws ServiceException2;

	public List findMappingsFor(String crName) throws ServiceException2;

	public void syncDevices();

	public void syncServices();

	public void syncMappings();

	public List listAll();

	public byte[] readChunk(int offset, String itemName, int mode)
	 throws IOException, ServiceException2;

	public byte[] loadBlob(String itemName) throws ServiceException2;

	public void storeBlob(String itemName, byte[] content);

	public void flush();

}
