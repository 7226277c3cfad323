package com.lotus.sametime.location;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): where a user says it is.
 */
public class Location {

    private final boolean valid;

    private final String city;

    private final String countryName;

    private final String state;

    private final String phoneNumber;

    private final String userDefinedLocationName;

    private final String zipCode;

    private final String timeZoneId;

    public Location(boolean valid, String city, String countryName, String state, String phoneNumber,
                    String userDefinedLocationName, String zipCode, String timeZoneId) {
        this.valid = valid;
        this.city = city;
        this.countryName = countryName;
        this.state = state;
        this.phoneNumber = phoneNumber;
        this.userDefinedLocationName = userDefinedLocationName;
        this.zipCode = zipCode;
        this.timeZoneId = timeZoneId;
    }

    boolean isValid() {
        return valid;
    }

    public String getCity() {
        return city;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getState() {
        return state;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getUserDefinedLocationName() {
        return userDefinedLocationName;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }
}
