/*
 * Shared protocol constants: the header size, fixed byte sequences, numbered service identifiers,
 * assorted numeric values and a table of error texts indexed by error code. As interface fields
 * they are implicitly public, static and final, so an implementing class can use them without
 * qualification. Several names carry the same value; for example, altOne, altOneB, oneValue and
 * indexOne are all 1. Because of this, at most one of them can appear as a case label in any
 * single switch.
 */
package net.rim.ippp.messaging.codes;

public interface ProtocolConstants2 {
    public static final int headerLength = 20;

    /**
     * Four fixed bytes given as decimal values. Arrays in an interface are final only as
     * references, so any code can still overwrite their elements.
     */
    public static final byte[] magicBytes =
    { 89, 77, 83, 71 };

    public static final byte[] versionBytes =
    { 0, 9 };

    public static final char nullChar = 0;

    /**
     * These are written as signed Java bytes, so -64 and -128 stand for the unsigned values 0xC0
     * and 0x80.
     */
    public static final byte[] separatorBytes =
    { -64, -128 };

    public static final int typeOne = 1;

    public static final int typeTwo = 2;

    public static final int typeThree = 3;

    public static final int typeFour = 4;

    /**
     * The service identifiers are not contiguous: the values jump, for example from 29 to 75 and
     * from 87 to 131. They therefore cannot index a dense array without leaving gaps.
     */
    public static final int serviceLogoff = 6;

    public static final int serviceFriendAdd = 11;

    public static final int serviceIgnore = 15;

    public static final int serviceFriendList = 16;

    public static final int serviceStatus = 17;

    public static final int serviceMessage = 18;

    public static final int serviceGroup = 19;

    public static final int serviceConfirm = 20;

    public static final int serviceNotify = 24;

    public static final int serviceTyping = 25;

    public static final int serviceNewMail = 26;

    public static final int serviceAvailable = 27;

    public static final int serviceNewFriend = 28;

    public static final int serviceChat = 29;

    public static final int serviceAuthResponse = 75;

    public static final int serviceRequestAuth = 84;

    public static final int serviceAuthFailure = 85;

    public static final int serviceAuthOk = 87;

    public static final int servicePing = 131;

    public static final int serviceIgnoreList = 132;

    public static final int serviceSessionKey = 133;

    public static final int serviceBuddyIcon = 134;

    public static final int serviceFileTransfer = 137;

    /**
     * Three consecutive values, 8195 to 8197, all well above every service identifier defined
     * here.
     */
    public static final int extendedStatusA = 8195;

    public static final int extendedStatusB = 8196;

    public static final int extendedStatusC = 8197;

    /**
     * noneValue is -1, the only negative in this group; the rest run from 0 to 12.
     */
    public static final int noneValue = -1;

    public static final int zeroValue = 0;

    public static final int oneValue = 1;

    public static final int threeValue = 3;

    public static final int fiveValue = 5;

    public static final int sixValue = 6;

    public static final int sevenValue = 7;

    public static final int eightValue = 8;

    public static final int twelveValue = 12;

    public static final int indexZero = 0;

    public static final int indexOne = 1;

    public static final int indexTwo = 2;

    public static final int indexThree = 3;

    public static final int indexFour = 4;

    public static final int indexFive = 5;

    public static final int indexSix = 6;

    public static final int indexSeven = 7;

    public static final int indexEight = 8;

    public static final int indexNine = 9;

    public static final int indexTwelve = 12;

    public static final int indexNinetyNine = 99;

    public static final int indexNineNineNine = 999;

    /**
     * Two adjacent ints, with timestampMarkerNext exactly timestampMarker + 1.
     */
    public static final int timestampMarker = 1515563605;

    public static final int timestampMarkerNext = 1515563606;

    /**
     * Five consecutive negative values, from -256 to -252.
     */
    public static final int sentinelMinus256 = -256;

    public static final int sentinelMinus255 = -255;

    public static final int sentinelMinus254 = -254;

    public static final int sentinelMinus253 = -253;

    public static final int sentinelMinus252 = -252;

    public static final int altZero = 0;

    public static final int altOne = 1;

    public static final int altTwo = 2;

    public static final int altThree = 3;

    public static final int altFour = 4;

    public static final int altFive = 5;

    public static final int altSix = 6;

    public static final int altSeven = 7;

    public static final int altNine = 9;

    public static final int altTen = 10;

    public static final int altThirteen = 13;

    public static final int altFourteen = 14;

    public static final int altFifteen = 15;

    public static final int altSixteen = 16;

    public static final int altNineteen = 19;

    public static final int altTwenty = 20;

    public static final int altThirtySix = 36;

    public static final int altThirtySeven = 37;

    public static final int altFortySeven = 47;

    public static final int altFortyNine = 49;

    public static final int altFifty = 50;

    public static final int altFiftyOne = 51;

    public static final int altFiftyTwo = 52;

    public static final int altFiftyThree = 53;

    public static final int altFiftyFour = 54;

    public static final int altFiftySix = 56;

    public static final int altFiftySeven = 57;

    public static final int altFiftyEight = 58;

    public static final int altFiftyNine = 59;

    public static final int altSixty = 60;

    public static final int altSixtyFour = 64;

    public static final int altSixtyFive = 65;

    public static final int altSixtySix = 66;

    public static final int altSixtySeven = 67;

    public static final int altEightySeven = 87;

    public static final int altEightyEight = 88;

    public static final int altNinetyFour = 94;

    public static final int altNinetySix = 96;

    public static final int altNinetySeven = 97;

    public static final int altOneThirtyEight = 138;

    /**
     * The B variants repeat values already defined above (1, 3, 13 and 14), so comparing against
     * either name gives the same result.
     */
    public static final int altOneB = 1;

    public static final int altThreeB = 3;

    public static final int altThirteenB = 13;

    public static final int altFourteenB = 14;

    /**
     * Indexed directly by error codes 0 to 12. Slots 0 and 7 are null, so a caller must handle
     * null. A caller must also handle indexes outside the array, which throw
     * ArrayIndexOutOfBoundsException because no lookup helper guards this table.
     */
    public static final String[] errorMessages =
    { null, "General failure", "That Friend is already in your Friend List", "Invalid Yahoo! ID",
            "Cookie error", "Resend", "Your Friend List is full. Please delete an existing Friend to add a new one",
            null, "Group already exists", "Could not delete", "Max ignore users", "Reserved ID",
            "Could not delete ignored user" };
}
