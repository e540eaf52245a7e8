/*
 * Exposes a custom permission name as a string constant for code.
 */
package com.obbemex.videolocker;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.obbemex.videolocker10.permission.C2D_MESSAGE";
    }
}
