package net.rim.shared.service.log;

/**
 * Sends a message to a remote logging system.
 */
class RemoteClientLogTarget extends LogTarget {
    
    int port;
    String host;
    boolean udp;
    private String layoutString = null;

    /**
     * "mds" is not one of the names setLayout recognises, so this constructor ends up with
     * DefaultMessageLayout.
     */
    RemoteClientLogTarget(String host, int port, int level, boolean udp) {
        this(host, port, level, udp, "mds");
    }

    /**
     * Creates the RemoteClientLogTarget using TCP or UDP to communicate and set the
     * remote host and port.
     * 
     * @param host
     *            Host to forward remote messages to.
     * @param port
     *            Port to forward remote messages to.
     * @param level
     *            the log level.
     * @param udp
     *            whether to use UDP instead of TCP.
     * @param layoutString
     *            the message layout name.
     */
    RemoteClientLogTarget(String host, int port, int level, boolean udp,
            String layoutString) {
        super(level);
        // set the number of millis to sleep to 1 second between logger
        // flushing.
        this.millisecondsToSleep = 1000;
        // udp must be set before setLocation, which uses it to pick the logger type when running.
        this.udp = udp;
        // While not running, this only stores host and port; startLogger passes them to the new
        // logger.
        setLocation(host, port);        
        this.host = host;        
        setLayout(layoutString);
    }

    public void setLocation(String host, int port) {
        this.host = host;
        this.port = port;
        // The cast follows udp, which never changes after construction, so it matches the logger
        // type startLogger created.
        if (running) {
            if (udp) {
                ((RemoteUDPLogger) logger).setHost(host);
                ((RemoteUDPLogger) logger).setPort(port);    
            } else {
                ((RemoteTCPLogger) logger).setHost(host);
                ((RemoteTCPLogger) logger).setPort(port);
            }  
        }        
    }

    public void setLayout(String layoutString) {
        // Null, "" and any unrecognised name all select DefaultMessageLayout.
        if (layoutString==null)
            layoutString="";
        // The layout object is replaced only when the name changes, so repeated calls keep the
        // same instance.
        if (!layoutString.equals(this.layoutString)) {
            // check the current layout, if it is not the one we are 
            // being asked to set, set it.
            this.layoutString = layoutString;

            if (this.layoutString.equals(""))
                this.messageLayout = new DefaultMessageLayout();
            else if (this.layoutString.equals("bes"))
                this.messageLayout = new BESMessageLayout();
            else if (this.layoutString.equals("HTML"))
                this.messageLayout = new HTMLMessageLayout();
            else if (this.layoutString.equals("XML"))
                this.messageLayout = new XMLMessageLayout();
            else
                this.messageLayout = new DefaultMessageLayout();
        }
    }

    /**
     * Starts a running target by creating a thread new thread for the Logging
     * and loading the logger. If the target is already running, this method
     * does nothing.
     */
    public void startLogger() {
        // A new logger is built from the current host and port each time the target starts.
        if (!isRunning()) {
            if (udp) {
                logger = new RemoteUDPLogger(host, port);
            } else {
                logger = new RemoteTCPLogger(host, port);
            }
            running = true;
            runningThread = new Thread(this, "RemoteClientLogTarget");
            runningThread.start();
        }
    }

}
