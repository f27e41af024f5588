package com.evrelor.client;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  public static final class permission {
    /**
     * Custom permission names taken from the application manifest.
     */
    public static final String C2D_MESSAGE="com.evrelor.client.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE="com.evrelor.client.MAPS_RECEIVE";
  }
}
