/*
 * Shared vocabulary for the Sametime address book searches. The three search-type codes pick which
 * user fields a query asks for. The key strings name those fields in requests and results. The two
 * state codes pair with the setState contract. Implementers report their search type through
 * getSearchType.
 */
package net.rim.protocol.im.service.sametime.addressbook;

/**
 * Constants for the Sametime address book service.
 */
public interface AddressBookConstants {

	/**
	 * The search-type codes 0, 1 and 2 are matched by value in HttpAddressBookSearch.search to
	 * choose the detail, photo or extended query prefix.
	 */
	static final public int SEARCH_TYPE_DETAIL   = 0;

	static final public int SEARCH_TYPE_PHOTO    = 1;

	static final public int SEARCH_TYPE_EXTENDED = 2;

	static final public String NAME = "Name";

	/**
	 * The field key strings are sent as the values of fieldN query parameters by
	 * HttpAddressBookSearch, so each value must match what the user-info servlet accepts.
	 */
	static final public String OFFICE_PHONE_KEY = "OfficePhone";

	static final public String HOME_PHONE_KEY = "HomePhone";

	static final public String CELL_PHONE_KEY = "CellPhone";

	static final public String MAIL_ADDRESS_KEY = "MailAddress";

	static final public String PHOTO_KEY = "Photo";

	static final public String LOCATION_KEY = "Location";

	static final public String TELEPHONE_KEY = "Telephone";

	static final public String COMPANY_KEY = "Company";

	static final public String TITLE_KEY = "Title";

	static final public String MANAGER_KEY = "Manager";

	static final public String DEPARTMENT_KEY = "Department";

	static final public String HOME_ADDRESS_KEY = "HomeAddress";

	static final public String HOME_ZIP_KEY = "HomeZip";

	static final public String HOME_STATE_KEY = "HomeState";

	static final public String HOME_CITY_KEY = "HomeCity";

	static final public String WORK_ADDRESS_KEY = "WorkAddress";

	static final public String WORK_ZIP_KEY = "WorkZip";

	static final public String WORK_CITY_KEY = "WorkCity";

	static final public String WORK_STATE_KEY = "WorkState";

	static final public String CN_KEY = "CN";

	static final public String DISPLAY_NAME_KEY = "DisplayName";

	static final public int STATE_STARTED = 1;

	static final public int STATE_FINISHED = 2;

	/**
	 * Implementers receive one of the STATE_ codes through this method.
	 */
	public void setState(int state);

	public int getSearchType();
}
