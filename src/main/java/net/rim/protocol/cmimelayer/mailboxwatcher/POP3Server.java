/*
 * Serves files from the outgoing directory to mail clients over a minimal POP3 dialogue. The outer
 * thread opens a server socket on the Email.pop3Port property (default 110) and starts one Worker
 * thread per accepted connection. Each Worker walks through USER and then PASS against the
 * configured account, snapshots the mailbox, and answers STAT, LIST, RETR, DELE, NOOP, RSET, UIDL
 * and QUIT. Deletions are only marked in memory and are carried out on disk at QUIT. scanMailbox
 * holds the class-wide lock from getLock while it lists the directory.
 */
package net.rim.protocol.cmimelayer.mailboxwatcher;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.StringTokenizer;
import java.util.Vector;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.engine.core.gateway.mail.log.CmimeLogger;
import net.rim.ippp.mail.relay.MessageFileFilter;
import net.rim.shared.service.log.LogService;

/**
 * Both constructors only pass through to Thread; the ThreadGroup form lets a caller place the
 * server in its own group.
 */
public class POP3Server extends Thread
{
	public POP3Server()
	{
		super();
	}
	
	public POP3Server(ThreadGroup tg, String name)
	{
		super(tg, name);
	}
	
    /**
     * Reads one command line, up to its line feed (also for SMTPServer).
     *
     * @return the line, or null once the client has closed the connection
     */
    static String readCommand(BufferedInputStream in) throws IOException
    {
        // Each byte is cast to a char on its own, so only single-byte characters come through
        // intact, and the carriage return before the line feed stays in the line; for example
        // "USER bob\r\n" yields "USER bob\r".
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n')
        {
            line.append((char) c);
        }
        // Characters read before the stream ends without a line feed are dropped, because end of
        // stream always yields null.
        return c == -1 ? null : line.toString();
    }

    /**
     * Handles one client connection; its fields hold that session's state, which run and its
     * helpers share.
     */
    private class Worker extends Thread
    {
        private Socket socket;
        private String user;
        private File outputDir;
        /**
         * Holds the arguments of the last command parsed by parseCommand; messageIndex, LIST,
         * RETR, DELE and UIDL read them.
         */
        private String args[];
        /**
         * Set by scanMagic? no — set by scanMailbox and reported by STAT.
         */
        private int messageCount;
        private int totalSize;
        /**
         * Mailbox snapshot taken once after login, where message number n is messages[n-1]; files
         * added to the directory later are not seen in this session.
         */
        private File messages[];
        /**
         * Message numbers exactly as the client typed them, marked by DELE and cleared by RSET;
         * the files themselves are removed only at QUIT.
         */
        private Vector deletedMessages;
        
        private static final String OUTGOING_DIR = "outgoing";
        private static final String OK_PREFIX = "+OK";
        private static final String ERR_PREFIX = "-ERR";
        private static final String TERMINATOR = ".";
        private static final String CMD_USER = "USER";
        private static final String CMD_PASS = "PASS";
        private static final String CMD_QUIT = "QUIT";
        
        /**
         * Each CMD_ constant is the index of its verb in COMMANDS, which is what parseCommand
         * returns, so reordering COMMANDS breaks the switch in run.
         */
        private static final int CMD_STAT = 0;
        private static final int CMD_LIST = 1;
        private static final int CMD_RETR = 2;
        private static final int CMD_DELE = 3;
        private static final int CMD_NOOP = 4;
        private static final int CMD_RSET = 5;
        private static final int CMD_QUIT_INDEX = 6;
        private static final int CMD_UIDL = 7;
        private final String COMMANDS[] = 
		{
		    "STAT", "LIST", "RETR", "DELE", "NOOP", "RSET", "QUIT", "UIDL"
		};
        
        private static final String CRLF = "\r\n";

        public Worker(Socket socket)
        {
            this.socket = socket;
            deletedMessages = new Vector();
        } // end constructor

        public void run()
        {

            try
            {
                // Ten minutes without input makes a read throw SocketTimeoutException, which ends
                // the session.
                socket.setSoTimeout(600000); 
                BufferedInputStream in = new BufferedInputStream(socket.getInputStream());
                OutputStreamWriter out = new OutputStreamWriter(socket.getOutputStream());
                // The greeting is a bare +OK line sent before any command is read.
                String outputBuffer = OK_PREFIX;

                out.write(outputBuffer + CRLF);
                out.flush();

                // step tracks login progress: 0 waits for USER, 1 waits for PASS, and 2 means
                // logged in.
                int step = 0;
                boolean done = false;
                while (!done)
                {
                    String command;
                    try
                    {
                        // A timeout returns at once; the finally block below still closes the
                        // socket.
                        command = readCommand(in);
                    }
                    catch (SocketTimeoutException ste)
                    {
						CmimeLogger.logMessage(LogService.LEVEL_ERROR, "PORT: " + socket.getPort() + ": Timeout waiting for Hello");
                        return;
                    }
                    // null means the client closed the connection.
                    if (command == null)
                    {
                        return;
                    }

                    switch (step)
                    {
                        case 0:
                            // indexOf(...) == 0 is a case-insensitive prefix test; the text after
                            // the four letters, trimmed, becomes the user name, so "user bob\r"
                            // gives "bob".
                            if (command.toUpperCase().indexOf(CMD_USER) == 0)
                            {
                                user = command.substring(CMD_USER.length()).trim();
                                // The path is relative, so it resolves against the process working
                                // directory; if it cannot be created the reply is -ERR and step
                                // stays 0, so USER can be sent again.
                                outputDir = new File(OUTGOING_DIR);
                                if ((!outputDir.exists()) && (!outputDir.mkdirs()))
                                {
                                    outputBuffer = ERR_PREFIX;
                                }
                                else
                                {
                                    outputBuffer = OK_PREFIX;
                                    step++;
                                }
                            }
                            else if (command.toUpperCase().indexOf(CMD_QUIT) == 0)
                            {
                                outputBuffer = OK_PREFIX;
                                out.write(outputBuffer + CRLF);
                                out.flush();
                                in.close();
                                out.close();
                                socket.close();
                                return;
                            }
                            else
                            {
                                outputBuffer = ERR_PREFIX;
                            }
                            break;
                        case 1:
                            // A wrong password or any other line answers -ERR and leaves step at
                            // 1, so the client can retry PASS without resending USER.
                            if (command.toUpperCase().indexOf(CMD_PASS) == 0
                                && isAccount(user, command.substring(CMD_PASS.length()).trim()))
                            {
                                outputBuffer = OK_PREFIX;
                                step++;
                            }
                            else if (command.toUpperCase().indexOf(CMD_QUIT) == 0)
                            {
                                outputBuffer = OK_PREFIX;
                                out.write(outputBuffer + CRLF);
                                out.flush();
                                in.close();
                                out.close();
                                socket.close();
                                return;
                            }
                            else
                            {
                                outputBuffer = ERR_PREFIX;
                            }
                            break;
                    }
                    // Every login reply is written here, except QUIT's, which is answered and
                    // closed above.
                    out.write(outputBuffer + CRLF);
                    out.flush();
                    if (step == 2)
                    {
                        done = true;
                    }
                }

                // The mailbox is read only after a successful PASS, so a failed login never
                // touches the directory.
                scanMailbox();

                done = false;
                while (!done)
                {
                    String command;
                    try
                    {
                        command = readCommand(in);
                    }
                    catch (SocketTimeoutException ste)
                    {
						CmimeLogger.logMessage(LogService.LEVEL_ERROR, "PORT: " + socket.getPort() + ": Timeout waiting for Hello");
                        return;
                    }

                    if (command == null)
                    {
                        return;
                    }

                    // parseCommand also refreshes args, which the cases below rely on.
                    switch (parseCommand(command))
                    {
                        case -1:
                            outputBuffer = ERR_PREFIX;
                            out.write(outputBuffer + CRLF);
                            out.flush();
                            break;
                        case CMD_STAT:
                            outputBuffer = OK_PREFIX + " " + messageCount + " " + totalSize;
                            out.write(outputBuffer + CRLF);
                            out.flush();
                            break;
                        case CMD_LIST:
                            // In "LIST n", n is 1-based, so "LIST 2" reports messages[1] as "+OK 2
                            // <bytes>". A non-numeric n throws NumberFormatException out of run,
                            // and the finally block still closes the socket.
                            if (args.length > 0)
                            {
                                int index = Integer.parseInt(args[0]) - 1;
                                if (((!deletedMessages.contains(args[0])) && (index >= 0) && (index < messages.length)))
                                {
                                    outputBuffer = OK_PREFIX + " " + args[0] + " " + messages[index].length();
                                }
                                else
                                {
                                    outputBuffer = ERR_PREFIX;
                                }

                            }
                            else
                            {
                                // Without an argument the reply is multi-line: +OK, one "number
                                // size" line per message, then a lone dot.
                                outputBuffer = OK_PREFIX;
                                out.write(outputBuffer + CRLF); // issue the +OK line
                                for (int i = 0; i < messages.length; i++)
                                {
                                    outputBuffer = (i + 1) + " " + messages[i].length();
                                    out.write(outputBuffer + CRLF);
                                }
                                outputBuffer = TERMINATOR;
                            }
                            out.write(outputBuffer + CRLF);
                            out.flush();
                            break;
                        case CMD_RETR:
                            // messageIndex gives -1 for a missing or non-numeric argument; the
                            // index >= 0 test comes first, so args[0] is never read when it is
                            // absent.
                            int index = messageIndex();

                            if (((index >= 0) && (index < messages.length) && (!deletedMessages.contains(args[0]))))
                            {
                                // The file is read as text lines, and each line is sent with CRLF
                                // whatever line endings the file itself uses.
                                BufferedReader mailIn = new BufferedReader(new FileReader(messages[index]));

                                try
                                {
                                    outputBuffer = OK_PREFIX;

                                    out.write(outputBuffer + CRLF);

                                    String line = mailIn.readLine();

                                    while (line != null)
                                    {
                                        // a line that begins with a dot goes out with one more (dot stuffing)
                                        out.write((line.startsWith(".") ? "." : "") + line + CRLF);
                                        line = mailIn.readLine();
                                    }
                                    // The lone dot ends the multi-line reply, which is why dot
                                    // stuffing is needed above.
                                    out.write(TERMINATOR + CRLF);
                                }
                                catch (IOException ioe)
                                {
                                    out.write(ERR_PREFIX + CRLF);
                                }
                                mailIn.close();
                            }
                            else
                            {
                                outputBuffer = ERR_PREFIX;
                                out.write(outputBuffer + CRLF);
                            }

                            out.flush();
                            break;
                        case CMD_DELE:
                            index = messageIndex();
                            if (((index >= 0) && (index < messages.length) && (!deletedMessages.contains(args[0]))))
                            {
                                // The number string, not the index, is stored; the deletion
                                // becomes real only at QUIT and can be undone by RSET.
                                deletedMessages.addElement(args[0]);
                                outputBuffer = OK_PREFIX;
                            }
                            else
                            {
                                outputBuffer = ERR_PREFIX;
                            }
                            out.write(outputBuffer + CRLF);
                            out.flush();
                            break;
                        case CMD_UIDL:
                            // the unique id of a message is the name of its file
                            if (args.length > 0)
                            {
                                // With "UIDL n" and a file named "abc.msg", the reply is "+OK n
                                // abc".
                                index = Integer.parseInt(args[0]) - 1;
                                if (((!deletedMessages.contains(args[0])) && (index >= 0) && (index < messages.length)))
                                {
                                    outputBuffer = OK_PREFIX + " " + args[0] + " " + uid(messages[index]);
                                }
                                else
                                {
                                    outputBuffer = ERR_PREFIX;
                                }
                            }
                            else
                            {
                                // Without an argument, the reply is +OK, one "number uid" line per
                                // message, then a lone dot.
                                out.write(OK_PREFIX + CRLF);
                                for (int i = 0; i < messages.length; i++)
                                {
                                    out.write((i + 1) + " " + uid(messages[i]) + CRLF);
                                }
                                outputBuffer = TERMINATOR;
                            }
                            out.write(outputBuffer + CRLF);
                            out.flush();
                            break;
                        case CMD_NOOP:
                            outputBuffer = OK_PREFIX;
                            out.write(outputBuffer + CRLF);
                            out.flush();
                            break;
                        case CMD_RSET:
                            // Unmarks every DELE of this session; nothing has been removed from
                            // disk yet.
                            deletedMessages.removeAllElements();
                            outputBuffer = OK_PREFIX;
                            out.write(outputBuffer + CRLF);
                            out.flush();
                            break;
                        case CMD_QUIT_INDEX:
                            // answered below, once the deleted messages are gone
                            done = true;
                            break;
                    }
                }
                // s stays true only if every marked file is deleted. Any failure turns the QUIT
                // reply into -ERR, but the remaining files are still tried.
                boolean s = true;
                for (int j = 0; j < deletedMessages.size(); j++)
                {
                    // Every stored number passed DELE's range check against this same snapshot, so
                    // i is a valid index.
                    int i = Integer.parseInt((String) deletedMessages.elementAt(j)) - 1;
                    boolean d = messages[i].delete();
                    if (!d)
                    {
                        s = false;
                    }
                }
                if (s)
                {
                    outputBuffer = OK_PREFIX;
                }
                else
                {
                    outputBuffer = ERR_PREFIX;
                }
                out.write(outputBuffer + CRLF);
                out.flush();
                out.close();
                in.close();
                in = null;
                out = null;
                socket.close();
				// getPort still returns the connected port after close, so the log line names the
				// client's port.
				CmimeLogger.logMessage(LogService.LEVEL_DEBUG, socket.getPort() + " Done");
            }
            catch (IOException ioe)
            {
                // I/O errors end only this session and are logged; other workers and the accept
                // loop keep running.
                CmimeLogger.logMessage(LogService.LEVEL_ERROR, ioe.toString());
                CmimeLogger.logThrowable(ioe);
            }
            finally
            {
                // Closes the socket on every exit path, including the early returns on timeout,
                // closed input and QUIT; closing an already closed socket has no effect.
                try
                {
                    socket.close();
                }
                catch (IOException ioe)
                {
                }
            }
        }

        /**
         * The mailbox's account is Email.userId with Email.password; without them any is taken.
         */
        private boolean isAccount(String user, String password)
        {
            RimPublicProperties properties = RimPublicProperties.getInstance();
            String userId = properties.getProperty("Email.userId");
            String userPassword = properties.getProperty("Email.password");
            // The two properties are checked independently, so with only Email.userId set, any
            // password is accepted for that user.
            return (userId == null || userId.equals(user))
                && (userPassword == null || userPassword.equals(password));
        }

        /**
         * Converts the first argument to a 0-based index, so "3" gives 2; a missing argument or a
         * non-number gives -1.
         */
        private int messageIndex()
        {
            try
            {
                return Integer.parseInt(args[0]) - 1;
            }
            catch (RuntimeException re)
            {
                return -1;
            }
        }

        /**
         * Returns the file name up to ".msg", so "abc.msg" gives "abc".
         */
        private String uid(File message)
        {
            return message.getName().substring(0, message.getName().indexOf(".msg"));
        }

        private void scanMailbox()
        {
            messageCount = 0;
            // Listing, sorting and sizing all happen under the shared lock, so code that writes
            // message files while synchronizing on getLock() is never seen half-done.
            synchronized (getLock())
            {
                // MessageFileFilter decides which files in the directory count as messages.
                messages = outputDir.listFiles(new MessageFileFilter());
                // oldest first, so that new messages get the highest numbers
                Arrays.sort(messages, Comparator.comparingLong(File::lastModified));
                messageCount = messages.length;
                for (int i = 0; i < messages.length; i++)
                {
                    // totalSize is the sum of the file lengths in bytes, reported by STAT.
                    totalSize += messages[i].length();
                }
            }

        }

        /**
         * Splits the line on whitespace, which also drops the trailing carriage return. The first
         * token, matched case-insensitively against COMMANDS, gives the result, or -1 if nothing
         * matches; for example "retr 3\r" gives CMD_RETR with args ["3"].
         */
        private int parseCommand(String command)
        {
            StringTokenizer tokenizer = new StringTokenizer(command);
            int call = -1;

            // An empty or blank line yields an empty verb, which matches no command.
            String base = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";
            for (int i = 0; i < COMMANDS.length; i++)
            {
                if (base.equalsIgnoreCase(COMMANDS[i]))
                {
                    call = i;
                }
            }

            // the remaining tokens are the arguments
            if (tokenizer.hasMoreTokens())
            {
                // After the verb has been taken, countTokens counts only the arguments.
                args = new String[tokenizer.countTokens()];
                for (int i = 0; i < args.length; i++)
                {
                    args[i] = tokenizer.nextToken();
                }
            }
            else
            {
                // args is reset on every call, so a previous command's arguments never carry over.
                args = new String[0];
            }

            return call;

        }

    } // end Worker

    private static final int POP3_PORT = 110;

    /**
     * The class object itself is the lock, so code synchronizing on POP3Server.class shares it
     * with scanMailbox.
     */
    private static Object lock = POP3Server.class;

    public static Object getLock()
    {
        return lock;
    }

    public void run()
    {
        ServerSocket server = null;
        // Email.pop3Port, read once at startup, overrides port 110.
        int port = RimPublicProperties.getInstance().getIntProperty("Email.pop3Port", POP3_PORT);

        try
        {
            server = new ServerSocket(port);
			CmimeLogger.logMessage(LogService.LEVEL_DEBUG, "POP3Server.Started");
        }
        catch (IOException ioe)
        {
			CmimeLogger.logMessage(LogService.LEVEL_ERROR, ioe.toString() + ": PORT: " + port);
			CmimeLogger.logThrowable(ioe);
            // Failing to bind ends the whole JVM, not just this thread.
            System.exit(-1);
        }

        // The accept loop never ends; each client gets its own Worker, so a slow session does not
        // block new connections.
        while (true)
        {
            Socket socket = null;
            try
            {
				CmimeLogger.logMessage(LogService.LEVEL_DEBUG, "POP3.WaitingForClient");
                socket = server.accept();
				CmimeLogger.logMessage(LogService.LEVEL_DEBUG, "POP3.ClientConnecting:" + socket.getInetAddress().getHostAddress());
            }
            catch (IOException ioe)
            {
				CmimeLogger.logMessage(LogService.LEVEL_ERROR, ioe.toString());
				CmimeLogger.logThrowable(ioe);
            }

            Worker worker = new Worker(socket);
            worker.start();
        }
    }

    public static void main(String args[])
    {
        // Starts the accept loop on a new non-daemon thread, which keeps the JVM running after
        // main returns.
        POP3Server server = new POP3Server();
        server.start();
    }

}
