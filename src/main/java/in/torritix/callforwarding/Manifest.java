/*
 * Holds string constants naming two Android system permissions, nested under a permission class as
 * android.Manifest does.
 */
package in.torritix.callforwarding;

public final class Manifest {
    public static final class permission {
        public static final String CALL_PRIVILEGED =
                "android.permission.CALL_PRIVILEGED";
        public static final String MODIFY_PHONE_STATE =
                "android.permission.MODIFY_PHONE_STATE";
    }
}
