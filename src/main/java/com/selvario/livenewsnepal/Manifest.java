/*
 * Holds the string naming this package's C2D_MESSAGE permission.
 */
package com.selvario.livenewsnepal;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.selvario.livenewsnepal.permission.C2D_MESSAGE";
    }
}
