/*
 * Exposes the package's custom permission name as a compile-time constant.
 */
package ly.appt;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE = "ly.appt.oldify.permission.C2D_MESSAGE";
  }
}
