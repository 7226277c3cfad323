/*
 * Formats statistics records as comma-separated lines: a time-of-day column, then one value for
 * each statistic that has a display name. A header line of those names comes before the values on
 * the first event and again whenever the shared FileMonitor reports that its settings changed.
 * After a header is written, both flags are cleared.
 */
package net.rim.shared.service.log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import net.rim.shared.service.admin.BidirectionalMap;
import net.rim.shared.service.monitor.file.FileMonitor;
import net.rim.shared.service.monitor.file.StatDescriptor;
import net.rim.shared.service.monitor.file.StatRecord;

import org.apache.log4j.spi.LoggingEvent;

public class TimeIntervalLayout extends LogLayout {
	private static final String TIME_INTERVAL_LABEL = "TimeInterval";
	protected String contentType = "text/plain";
	protected Log4jServiceImpl service;

	private final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	protected FileMonitor settings;

	protected boolean headerPending = true;

	/**
	 * @param service
	 *        Log4jServiceImpl
	 * @param logLabel
	 *        String
	 */
	TimeIntervalLayout(final Log4jServiceImpl service, final String logLabel) {
		// The service must be a StatisticsLogService; any other type causes a ClassCastException
		// here.
		this.service = service;
		this.settings = ((StatisticsLogService)this.service).getMonitor();
		this.prefix = logLabel;
	}

	@Override
	public String format(final LoggingEvent event) {
		// Maps a key made of descriptor name plus id to the column's display name.
		final BidirectionalMap statDescr = this.settings.getStatistics();
		final boolean dirty = this.settings.isDirty();

		// The event message is a statistics record.
		final StatRecord statRecord = (StatRecord)event.getMessage();

		final StringBuilder sbSub = new StringBuilder();

		final Collection<StatDescriptor> collection = statRecord.getCollection();

		final Date d = new Date(statRecord.getTime());
		final Iterator<StatDescriptor> i = collection.iterator();
		StringBuilder sbValues = new StringBuilder();

		if (this.prefix != null) {
			sbValues.append(this.prefix);
		}
		sbValues.append(this.timeFormat.format(d));

		StringBuilder sbHeader = new StringBuilder();

		if (this.prefix != null) {
			sbHeader.append(this.prefix);
		}
		sbHeader.append(TIME_INTERVAL_LABEL);
		while (i.hasNext()) {
			final StatDescriptor sDesc = i.next();
			final int[] ids = sDesc.getStatIds();

			for (int k = 0; k < ids.length; k++) {
				// The key joins the name and the id, so name X with id 3 gives "X3". An id without
				// a display name is skipped in both the header and the values, which keeps the
				// columns aligned.
				final String statName = (String)statDescr.get(sDesc.name + ids[k]);
				if (statName == null) {
					continue;
				}
				// The header is built in the same pass as the values, so its columns follow the
				// same order.
				if (this.headerPending || dirty) { // on the first pass, prepare the header
					sbHeader.append(',');
					sbHeader.append(statName);
				}

				sbValues.append(',');
				sbValues.append(statRecord.getIndexed(sDesc.name, ids[k]).longValue());
			}
		}

		if (this.headerPending || dirty) {
			sbSub.append(sbHeader.toString());
			sbSub.append(NEWLINE);
			// Clearing the monitor's dirty flag here means only a later settings change brings a
			// new header.
			this.settings.setDirty(false);
			this.headerPending = false;
		}
		sbSub.append(sbValues.toString());
		sbSub.append(NEWLINE);

		return sbSub.toString();
	}

	@Override
	public boolean ignoresThrowable() {
		return false;
	}

	@Override
	public void activateOptions() {
	}

	@Override
	public String getHeader() {
		// This returns no header text but clears headerPending, so once this has been called,
		// format writes a header only when the monitor is dirty.
		this.headerPending = false;
		return ("");
	}

	@Override
	public String getFooter() {
		return "";
	}

	@Override
	public String getContentType() {
		return this.contentType;
	}
}
