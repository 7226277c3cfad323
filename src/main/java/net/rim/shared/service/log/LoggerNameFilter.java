/*
 * Log4j filter that acts only on loggers whose name starts with a configured prefix: it denies
 * their events at or below a threshold level, accepts the rest and stays neutral for all other
 * loggers.
 */
package net.rim.shared.service.log;

import org.apache.log4j.Level;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

public class LoggerNameFilter extends Filter {

    private String loggerPrefix;
    private Level threshold = Level.DEBUG;
    
    /**
     * Precondition: setLoggerPrefix must have been called. With the default DEBUG threshold, a
     * DEBUG event is denied and an INFO event is accepted.
     */
    public int decide(LoggingEvent event) {
        if (event.getLoggerName().startsWith(this.loggerPrefix)) {
        	if (threshold.isGreaterOrEqual(event.getLevel()))
        		return Filter.DENY;
        	else
        		return Filter.ACCEPT;
        }
        return Filter.NEUTRAL;
    }

	public void setLoggerPrefix(String loggerPrefix) {
		this.loggerPrefix = loggerPrefix;
	}

	public String getLoggerPrefix() {
		return loggerPrefix;
	}

	public void setThreshold(Level threshold) {
		this.threshold = threshold;
	}

	public Level getThreshold() {
		return threshold;
	}
}
