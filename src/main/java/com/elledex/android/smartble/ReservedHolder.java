/*
 * A final class whose only member is a public no-argument constructor.
 */
package com.elledex.android.smartble;

public final class ReservedHolder {
    public ReservedHolder() {
    }
}
