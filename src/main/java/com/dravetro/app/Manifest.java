/*
 * Holds the custom JPush message permission name as a string constant.
 */
package com.dravetro.app;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.dravetro.app.permission.JPUSH_MESSAGE";
    }
}
