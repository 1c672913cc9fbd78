/*
 * Holds the custom C2D_MESSAGE permission name as a constant.
 */
package it.daltavex.heartrate;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="it.daltavex.heartrate.permission.C2D_MESSAGE";
    }
}
