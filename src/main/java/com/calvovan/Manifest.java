/*
 * Exposes a single permission name as a constant for code that references it.
 */
package com.calvovan;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.calvovan.permission.C2D_MESSAGE";
  }
}
