/*
 * Exposes the app's custom C2D_MESSAGE permission name as a compile-time string constant.
 */
package br.com.lanvevo.adamainternational;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.adama.fieldsolve.permission.C2D_MESSAGE";
  }
}
