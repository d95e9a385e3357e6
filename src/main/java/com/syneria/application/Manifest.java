/*
 * Holds a permission name string constant for this application package.
 */
package com.syneria.application;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.syneria.application.permission.JPUSH_MESSAGE";
    }
}
