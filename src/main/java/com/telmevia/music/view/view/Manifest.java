/*
 * Exposes the app's custom message permission name as a string constant.
 */
package com.telmevia.music.view.view;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.telmevia.music.view.view.permission.JPUSH_MESSAGE";
  }
}
