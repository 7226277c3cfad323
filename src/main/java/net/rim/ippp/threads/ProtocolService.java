/*
 * Builds and starts the Yahoo service threads. The constructor creates the sender and queue
 * manager and stores them in YahooSharedData before building the readers and listeners, and run()
 * starts them all. A load tester is added only when isEncrypted() is true, and any construction
 * failure is rethrown as a plain Exception with only its toString() text.
 */
package net.rim.ippp.threads;

import java.util.ArrayList;

import net.rim.ippp.service.gateway.im.yahoo.YahooSharedData;
import net.rim.ippp.logging4.ProxyLog;
import net.rim.ippp.queue.QueueManager;

public class ProtocolService extends Thread {
	private QueueManager packetQueue;
	private ClientPacketListener clientListener;
	private PacketSender sender;
	private DatagramStatusListener statusListener;
	private ArrayList readers;
	private HttpInputStreamReader httpReader;
	private QueuesManager queuesManager;
	private LoadTester loadTester;

	public ProtocolService(ThreadGroup group, String name) throws Exception {
		super(group, name);
		try {
			this.sender = new PacketSender();
			YahooSharedData.setListener(this.sender);
			this.packetQueue = new QueueManager();
			YahooSharedData.setDispatcher(this.packetQueue);
			this.createReaders(group);
			this.clientListener = new ClientPacketListener(group,
					"ListenForClientsPackets");
			this.statusListener = new DatagramStatusListener(group,
					"ListenOnDatagramStatus");
			this.httpReader = new HttpInputStreamReader(group,
					"HttpInputStreamReader");
			this.queuesManager = new QueuesManager(group, "QueuesManager");
			if (YahooSharedData.isEncrypted()) {
				this.loadTester = new LoadTester(group,
						"LoadTestingThread");
				YahooSharedData.setResolver(this.loadTester);
			}
		} catch (Throwable ex99) {
			throw new Exception(ex99.toString());
		}
	}

	private void createReaders(ThreadGroup group) throws Exception {
		// One reader per whole thousand of ioWaitMillis, with at least one: 2500 gives 2 readers,
		// and 500 gives 0, raised to 1.
		int s = YahooSharedData.ioWaitMillis / 1000;
		if (s == 0) {
			s = 1;
		}
		this.readers = new ArrayList(s);
		for (int i = 0; i < s; ++i) {
			ConnectionReader cr = new ConnectionReader(group,
					"ConnectionsInputStreamesReader" + i);
			this.readers.add(cr);
		}
	}

	public void run() {
		try {
			for (int i = 0; i < this.readers.size(); ++i) {
				((Thread) this.readers.get(i)).start();
			}
			this.clientListener.start();
			this.statusListener.start();
			this.httpReader.start();
			this.queuesManager.start();
			if (this.loadTester != null) {
				// setRunning(true) comes after start(); LoadTester waits 3 s before reading the
				// flag.
				this.loadTester.start();
				this.loadTester.setRunning(true);
			}
		} catch (Throwable e) {
			// A Throwable from any start() is only logged, and threads later in this sequence are
			// then not started.
			ProxyLog.log(1, e);
		}
	}
}
