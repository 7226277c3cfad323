/*
 * Provides a lazily created singleton service, one SessionLogin per user name, and a shared cached
 * thread pool.
 */
package net.rim.protocol.im.service.ocwa;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.rim.protocol.im.service.IMService;
import net.rim.protocol.im.service.IMSessionCallback;
import net.rim.protocol.im.thread.IMPacketProcessor;

public class OcwaService extends IMService {

    private static OcwaService instance = null;

    /**
     * Creates threads on demand and reuses idle ones, shared by every caller of getExecutor.
     */
    private static ExecutorService pool = Executors.newCachedThreadPool();
	
	/**
	 * Creates the instance on the first call. Because isLoggedIn returns false, serviceLogin runs
	 * on every call.
	 */
	public static synchronized OcwaService getInstance() {		
		if (null == instance) {
			instance = new OcwaService();
		}
		if (!instance.isLoggedIn()) {
			instance.serviceLogin();
		}
		return instance;
	}
	
    /**
     * Reuses the SessionLogin already stored for userName, ignoring the serviceName and
     * packetProcessor passed on later calls.
     */
    public synchronized IMSessionCallback getSessionCallback(String serviceName, String userName,
            IMPacketProcessor packetProcessor) {
        SessionLogin sessionLogin = (SessionLogin)imSessions.get(userName);
        if (sessionLogin == null)
        {
        	sessionLogin = new SessionLogin(serviceName, userName, packetProcessor);
        	imSessions.put(userName, sessionLogin);
        }
        return sessionLogin;
    }


    public void serviceLogin() {

	}

	public boolean isLoggedIn() {
		return false;
	}

	public static ExecutorService getExecutor() {
			return pool;
	}

}
