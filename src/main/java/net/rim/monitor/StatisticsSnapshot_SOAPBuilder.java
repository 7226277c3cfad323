/*
 * Takes member values decoded from SOAP and writes them onto a StatisticsSnapshot supplied from
 * outside. The caller must pass that snapshot to setInstance before any setMember call, because
 * setMember writes through that reference. construct and initialize do nothing. Members are
 * addressed by the index constants, and memberGateType and setMember accept only the host address,
 * name, alerts and statistics indices.
 */
package net.rim.monitor;

import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

public class StatisticsSnapshot_SOAPBuilder implements SOAPInstanceBuilder {
	private boolean dead;

	private String MDSName;

	private Alert[] alerts;

	private long timestamp;

	private String MDSHostAddress;

	private Statistic[] statistics;

	private StatisticsSnapshot instance;

	private static final int myMDSHOSTADDRESS_INDEX = 0;

	private static final int myMDSNAME_INDEX = 1;

	private static final int myALERTS_INDEX = 2;

	private static final int myDEAD_INDEX = 3;

	private static final int mySTATISTICS_INDEX = 4;

	private static final int myTIMESTAMP_INDEX = 5;

	public void setMDSHostAddress(String MDSHostAddress) {
		this.MDSHostAddress = MDSHostAddress;
	}

	public void setMDSName(String MDSName) {
		this.MDSName = MDSName;
	}

	public void setAlerts(Alert[] alerts) {
		this.alerts = alerts;
	}

	public void setDead(boolean dead) {
		this.dead = dead;
	}

	public void setStatistics(Statistic[] statistics) {
		this.statistics = statistics;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * The dead and timestamp indices, like any unlisted index, fall through to the
	 * IllegalArgumentException.
	 */
	public int memberGateType(int memberIndex) {
		// object members are set on the already constructed instance
		switch (memberIndex) {
			case myMDSHOSTADDRESS_INDEX:
				return 6;
			case myMDSNAME_INDEX:
				return 6;
			case myALERTS_INDEX:
				return 6;
			case mySTATISTICS_INDEX:
				return 6;
		}
		throw new IllegalArgumentException();
	}

	public void construct() {
	}

	/**
	 * A value of the wrong type surfaces as a ClassCastException and is rethrown unchanged with
	 * other runtime exceptions; only checked exceptions are wrapped in DeserializationException.
	 */
	public void setMember(int index, Object memberValue) {
		try {
			switch (index) {
				case myMDSHOSTADDRESS_INDEX:
					instance.setMDSHostAddress((String) memberValue);
					return;
				case myMDSNAME_INDEX:
					instance.setMDSName((String) memberValue);
					return;
				case myALERTS_INDEX:
					instance.setAlerts((Alert[]) memberValue);
					return;
				case mySTATISTICS_INDEX:
					instance.setStatistics((Statistic[]) memberValue);
					return;
			}
			throw new IllegalArgumentException();
		} catch (RuntimeException exception) {
			throw exception;
		} catch (Exception exception) {
			throw new DeserializationException(new LocalizableExceptionAdapter(
				exception));
		}
	}

	public void initialize() {
	}

	/**
	 * The cast makes a non-StatisticsSnapshot argument fail here rather than later in setMember.
	 */
	public void setInstance(Object instance) {
		this.instance = (StatisticsSnapshot) instance;
	}

	public Object getInstance() {
		return instance;
	}
}
