/*
 * Holds the JPush message permission name as a string constant.
 */
package com.torberel.main;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.torberel.main.permission.JPUSH_MESSAGE";
    }
}
