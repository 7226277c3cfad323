/*
 * Carries a String, a String array and a Statistic array. The full constructor sets all three at
 * once, or each setter sets one, and the matching getter reads it back.
 */
package net.rim.monitor;

public class MonitorRPC_postStats_RequestStruct2 {
	protected String string_1;
	protected String[] arrayOfString_2;
	protected Statistic[] arrayOfStatistic_3;

	/**
	 * All three fields stay null until they are set.
	 */
	public MonitorRPC_postStats_RequestStruct2() {
	}

	public MonitorRPC_postStats_RequestStruct2(
		String string_1,
		String[] arrayOfString_2,
		Statistic[] arrayOfStatistic_3) {
		this.string_1 = string_1;
		// Both arrays are stored by reference, not copied, so the caller and this holder share
		// them.
		this.arrayOfString_2 = arrayOfString_2;
		this.arrayOfStatistic_3 = arrayOfStatistic_3;
	}

	public String getString_1() {
		return string_1;
	}

	public void setString_1(String string_1) {
		this.string_1 = string_1;
	}

	public String[] getArrayOfString_2() {
		return arrayOfString_2;
	}

	public void setArrayOfString_2(String[] arrayOfString_2) {
		this.arrayOfString_2 = arrayOfString_2;
	}

	public Statistic[] getArrayOfStatistic_3() {
		return arrayOfStatistic_3;
	}

	public void setArrayOfStatistic_3(Statistic[] arrayOfStatistic_3) {
		// Null is stored as given, since no setter checks its argument.
		this.arrayOfStatistic_3 = arrayOfStatistic_3;
	}
}
