/*
 * Integer tag constants in two groups. Several names share a value, for example TAG_ONE and
 * TAG_ONE_B are both 1, so a value alone does not tell which group it came from.
 */
package torbeto.mirrim.database;

public interface PushTypeCodes {

    int TAG_ONE = 1;
    int TAG_TWO = 2;
    int TAG_THREE = 3;
    int TAG_THIRTY_TWO = 32;
    int TAG_ZERO = 0;
    int TAG_SIXTY_FOUR = 64;
    int TAG_ONE_TWENTY_EIGHT = 128;
    int TAG_ONE_NINETY_TWO = 192;

    /**
     * The second group starts here; TAG_TWO_B and TAG_THREE_B repeat the values 2 and 3.
     */
    int TAG_ONE_B = 1;
    int TAG_TWO_B = 2;
    int TAG_TEN = 10;
    int TAG_THREE_B = 3;
    int TAG_FOUR = 4;
    int TAG_FIVE = 5;
    int TAG_SIX = 6;
    int TAG_SIXTEEN = 16;
    int TAG_SEVENTEEN = 17;
    int TAG_TWELVE = 12;
    int TAG_NINETEEN = 19;
    int TAG_TWENTY = 20;
    int TAG_TWENTY_TWO = 22;
    int TAG_TWENTY_THREE = 23;
    int TAG_TWENTY_FOUR = 24;
    int TAG_THIRTY = 30;

  

}
