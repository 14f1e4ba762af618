/*
 * Holds five private static int fields and has no accessors.
 */
package com.elledex.android.smartble;

public final class BleCodes {
    private static int codeA;
    private static int codeB;
    private static int codeC;
    private static int codeD;
    private static int codeE;
}
