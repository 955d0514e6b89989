/*
 * Holds one permission name string for the C2D_MESSAGE permission.
 */
package com.quavalio.sample;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.koreacenter.everyone.app177.permission.C2D_MESSAGE";
    }
}
