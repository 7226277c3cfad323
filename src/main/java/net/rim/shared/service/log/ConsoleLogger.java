/*
 * Prints formatted events straight to standard output. It has no sink, no queue and no scheduled
 * flush, so flush and run do nothing.
 */
package net.rim.shared.service.log;

class ConsoleLogger extends AbstractLogger {  

    protected int issueMask, levelMask, configMask;  
    /**
     * Static, so the banner is printed once per process, before the first event that passes the
     * threshold, and only once a non-empty banner exists.
     */
    static boolean bannerPending = true;

    ConsoleLogger(int level) {
        super(level);
        if(formatter == null) formatter = new MdsLogFormatter();       
    }

    @Override
    public void prepare() {
    }

    @Override
    void writeEvent(LogEvent event) {
        int level = event.getLevel();
        // Events above the threshold return before the banner check, so they never trigger the
        // banner.
        if(threshold < level) return;

        if(bannerPending) {
            // write out the Log Banner first
            if(AbstractLogger.banner!=null && AbstractLogger.banner.length()>0) {
                System.out.print(AbstractLogger.banner);
                bannerPending = false;
            }
        }

        System.out.print(formatter.formatEvent(event).toString());
    }
    
    void log(String msg) { System.out.print(msg); }

    @Override
    void flush()  {
    }

    @Override
    public void run() {}  
}
