/*
 * Holds the custom C2D_MESSAGE permission name as a compile-time string constant.
 */
package jp.cyriria.bkrs3dx;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.cyriria.bkrs3dx.permission.C2D_MESSAGE";
    }
}
