/*
 * Plain stand-in for the message queues of the Windows message queue service (MSMQ) that the
 * server's Jmsmq class reaches through its native library (stubs/src/main/native/Jmsmq.c, which
 * hands each native method on to this class). A queue is a folder under the standin.msmq.root
 * setting (default: msmq in the temporary folder), a message a file in it holding its label and
 * body; queues on other hosts than this one (".") are not reached. A message sent to a queue that
 * does not exist goes back to the sender's admin queue, as the service's negative acknowledgement
 * does. The queues' other side (the LCS connector stand-in) uses put and take.
 */
package standin.msmq;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.rim.utility.transport.msmq.Jmsmq;

public final class MessageQueues {

    /** The status the service gives when a queue cannot be opened for sending. */
    private static final int OPEN_SEND_QUEUE_FAILURE = 0xC00E0003;

    private static final AtomicLong sequence = new AtomicLong();

    /** The queues each Jmsmq uses. */
    private static final Map queues = new WeakHashMap();

    private MessageQueues() {
    }

    /** A message taken from a queue. */
    public static final class Message {
        public final String label;
        public final byte[] body;

        Message(String label, byte[] body) {
            this.label = label;
            this.body = body;
        }
    }

    private static final class Owner {
        String receive;
        String admin;
        String send;
        volatile boolean receiving;
    }

    private static synchronized Owner owner(Object jmsmq) {
        Owner o = (Owner) queues.get(jmsmq);
        if (o == null) {
            o = new Owner();
            queues.put(jmsmq, o);
        }
        return o;
    }

    /** The folder of the queues of this machine that the native methods use. */
    static File root() {
        return new File(System.getProperty("standin.msmq.root", new File(System.getProperty("java.io.tmpdir"), "msmq").getPath()));
    }

    /** Creates the queue (its folder) under the root; true when it is there. */
    public static boolean create(File root, String queue) {
        File f = new File(root, queue);
        return f.isDirectory() || f.mkdirs();
    }

    /** Puts a message in the queue; false when there is no such queue. */
    public static boolean put(File root, String queue, String label, byte[] body) throws IOException {
        File f = new File(root, queue);
        if (!f.isDirectory()) {
            return false;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(label == null ? "" : label);
        out.write(body);
        String name = String.format("%020d-%08d", System.nanoTime(), sequence.incrementAndGet());
        File tmp = new File(f, name + ".tmp");
        Files.write(tmp.toPath(), bytes.toByteArray());
        Files.move(tmp.toPath(), new File(f, name + ".msg").toPath(), StandardCopyOption.ATOMIC_MOVE);
        return true;
    }

    /** The oldest message of the queue, taken out of it; null when none came in time. */
    public static Message take(File root, String queue, long timeoutMillis) throws IOException, InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        File f = new File(root, queue);
        while (true) {
            String[] names = f.list((dir, n) -> n.endsWith(".msg"));
            if (names != null && names.length > 0) {
                Arrays.sort(names);
                File file = new File(f, names[0]);
                byte[] data = Files.readAllBytes(file.toPath());
                Files.delete(file.toPath());
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                String label = in.readUTF();
                byte[] body = new byte[in.available()];
                in.readFully(body);
                return new Message(label, body);
            }
            if (System.currentTimeMillis() >= deadline) {
                return null;
            }
            Thread.sleep(20);
        }
    }

    // The native methods of Jmsmq //////////////////////////////////////////

    public static boolean createReceiveQueue(Object jmsmq, String label) {
        owner(jmsmq).receive = label;
        return create(root(), label);
    }

    public static boolean createAdminQueue(Object jmsmq, String label) {
        owner(jmsmq).admin = label;
        return create(root(), label);
    }

    /** 0 when the queue is on this host and exists. */
    public static int openSendQueue(Object jmsmq, String host, String label, boolean transactional) {
        if (!".".equals(host) || !new File(root(), label).isDirectory()) {
            return OPEN_SEND_QUEUE_FAILURE;
        }
        owner(jmsmq).send = label;
        return 0;
    }

    public static void send(Object jmsmq, String label, byte[] body) throws IOException {
        Owner o = owner(jmsmq);
        if ((o.send == null || !put(root(), o.send, label, body)) && o.admin != null) {
            put(root(), o.admin, label, body);
        }
    }

    /** Hands each message of the receive queue, and of the admin queue, to the Jmsmq's callbacks. */
    public static void asyncReceive(final Object jmsmq) {
        final Owner o = owner(jmsmq);
        o.receiving = true;
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    while (o.receiving) {
                        Message m = take(root(), o.receive, 0);
                        if (m != null) {
                            ((Jmsmq) jmsmq).messageCallback(m.body);
                        }
                        Message nack = o.admin == null ? null : take(root(), o.admin, 0);
                        if (nack != null) {
                            ((Jmsmq) jmsmq).adminCallback(nack.body);
                        }
                        if (m == null && nack == null) {
                            Thread.sleep(20);
                        }
                    }
                } catch (Exception e) {
                    System.err.println("MessageQueues: " + e);
                }
            }
        }, "msmq-" + o.receive);
        t.setDaemon(true);
        t.start();
    }

    public static void closeQueue(Object jmsmq) {
        Owner o = owner(jmsmq);
        o.receiving = false;
        o.send = null;
    }

    public static boolean deleteReceiveQueue(Object jmsmq) {
        return delete(owner(jmsmq).receive);
    }

    public static boolean deleteAdminQueue(Object jmsmq) {
        return delete(owner(jmsmq).admin);
    }

    private static boolean delete(String queue) {
        if (queue == null) {
            return false;
        }
        File f = new File(root(), queue);
        File[] files = f.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        return f.delete();
    }
}
