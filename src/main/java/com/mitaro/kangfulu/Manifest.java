/*
 * Exposes the app's custom push-message permission name as a compile-time constant string.
 */
package com.mitaro.kangfulu;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.mitaro.kangfulu.permission.JPUSH_MESSAGE";
    }
}
