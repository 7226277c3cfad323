/*
 * Consumer thread that builds a GmeLayer from QueueService's shared service, then loops forever
 * taking packets off the queue. It dispatches only packets of type 1 and drops all others. A
 * failed build leaves dispatcher null, and every exception in the loop is swallowed so it keeps
 * running.
 */
package net.rim.ippp.internal.core.connector.queue.thread;

import net.rim.ippp.internal.core.connector.queue.QueueService;
import net.rim.ippp.internal.core.connector.queue.packet.QueuePacket;
import net.rim.ippp.translation.ByteStream;
import net.rim.ippp.translation.GmeLayer;

public class GmeDispatcher extends Thread {
    private GmeLayer dispatcher = null;

    public GmeDispatcher(String name) {
        super(name);

        try {
            dispatcher = (new ByteStream(QueueService.getService(), "GME")).build();
        }
        catch(Throwable e) {
        }
    }

    @Override
    public void run() {
        while(true) {
            QueuePacket packet = QueueService.dequeue();

            try {
                // A null packet from an interrupted dequeue throws here, and the catch below
                // swallows it.
                if(packet.getType() == 0x01) {
                    dispatcher.dispatch(packet);
                }
            }
            catch(Throwable e) {
            }
        }
    }
}
