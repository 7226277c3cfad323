// Stand-in for the BES management client library (com.rim.bes.bms.client), which is the maker's and
// can't be had: it accepts what the monitor reports and answers 0 (success); nothing is sent to a
// management server.
package com.rim.bes.bms.client.common;

public class OutInteger {

    public int value;
}
