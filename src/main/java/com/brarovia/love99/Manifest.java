package com.brarovia.love99;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Permission string generated from the manifest; change it there, not here.
   */
  public static final class permission {
    public static final String love99="getui.permission.GetuiService.com.csd.love99";
  }
}
