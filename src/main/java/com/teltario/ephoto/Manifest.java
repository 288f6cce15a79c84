/*
 * Holds the read permission name as a string constant.
 */
package com.teltario.ephoto;

public final class Manifest {

    public static final class permission {
        public static final String READ = "com.teltario.AMAX.SNS.provider.PERMISSION.READ";
    }
}
