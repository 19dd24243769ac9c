/*
 * Holds the C2D_MESSAGE permission name as a string constant under the package namespace.
 */
package mono.mbookstore;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "mono.mbookstore.permission.C2D_MESSAGE";
    }
}
