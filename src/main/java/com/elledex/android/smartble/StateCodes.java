/*
 * Holds five private static int fields and has no accessors.
 */
package com.elledex.android.smartble;

public final class StateCodes {
    private static int stateA;
    private static int stateB;
    private static int stateC;
    private static int stateD;
    private static int stateE;
}
