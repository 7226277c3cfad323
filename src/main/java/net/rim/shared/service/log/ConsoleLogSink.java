/*
 * Prints events straight to standard output instead of through a LogSink, so flush and run do
 * nothing.
 */
package net.rim.shared.service.log;

class ConsoleLogSink extends AbstractLogSink {
	protected int bufferSize;
    protected int maxRetries;
    protected int timeoutMillis;
    /**
     * Static, so the shared header is printed at most once across all console sinks, and only once
     * it is non-empty.
     */
    static boolean headerPending = true;
    
    ConsoleLogSink(int ll) {
    	super(ll);
    	if (this.formatter == null) {
    		this.formatter = new MdsLogFormatter();
    	}
    }
    
	@Override
	public void start() {
	}

	@Override
	void writeEvent(LogMessage2 event)   {
		if (this.level < event.getLevel()) return;
		if (headerPending && AbstractLogSink.header != null && AbstractLogSink.header.length() > 0) {
			System.out.print(AbstractLogSink.header);
			headerPending = false;
		}
		System.out.print(this.formatter.format(event).toString());
	}
	
	void log(String msg) {
		System.out.print(msg);
	}
	
	@Override
	void flush() {		
	}
	
	@Override
	public void run() {
	}
}
