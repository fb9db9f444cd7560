package com.android.reptime.enums;

/**
 * US state (with DC) and Canadian province/territory codes, in that order.
 */
public enum States {
    AL, AK, AZ, AR, CA, CO, CT, DE, DC, FL, GA, HI, ID, IL, IN, IA, KS, KY, LA, ME, MD, MA, MI, MN,
    MS, MO, MT, NE, NV, NH, NJ, NM, NY, NC, ND, OH, OK, OR, PA, RI, SC, SD, TN, TX, UT, VT, VA, WA,
    WV, WI, WY,
    AB, BC, MB, NB, NL, NS, NT, NU, ON, PE, QC, SK, YT;

    /** The spinner placeholder for "no state". */
    private static final String NONE = "-----";

    /** NONE followed by every code, for the state spinner. */
    public static String[] getAbbreviationList() {
        States[] states = values();
        String[] list = new String[states.length + 1];
        list[0] = NONE;
        for (int i = 0; i < states.length; i++) {
            list[i + 1] = states[i].name();
        }
        return list;
    }
}
