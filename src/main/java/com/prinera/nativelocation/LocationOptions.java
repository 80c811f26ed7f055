/*
 * Holds location request settings as plain fields with getters and setters: update interval,
 * distance filter, whether to start a foreground service with its notification title, text and
 * icons, and flags for disabling fused, background and single-shot location. The constructor sets
 * every field except onceLocation, which stays false until setOnceLocation is called.
 */
package com.prinera.nativelocation;

public class LocationOptions {
  public int getInterval() {
    return interval;
  }

  public void setInterval(int interval) {
    this.interval = interval;
  }

  public int getDistanceFilter() {
    return distanceFilter;
  }

  public void setDistanceFilter(int distanceFilter) {
    this.distanceFilter = distanceFilter;
  }

  public boolean isStartForegroundService() {
    return startForegroundService;
  }

  public void setStartForegroundService(boolean startForegroundService) {
    this.startForegroundService = startForegroundService;
  }

  public String getNotificationTitle() {
    return notificationTitle;
  }

  public void setNotificationTitle(String notificationTitle) {
    this.notificationTitle = notificationTitle;
  }

  public String getNotificationText() {
    return notificationText;
  }

  public void setNotificationText(String notificationText) {
    this.notificationText = notificationText;
  }

  public String getNotificationSmallIcon() {
    return notificationSmallIcon;
  }

  public void setNotificationSmallIcon(String notificationSmallIcon) {
    this.notificationSmallIcon = notificationSmallIcon;
  }

  public String getNotificationLargeIcon() {
    return notificationLargeIcon;
  }

  public void setNotificationLargeIcon(String notificationLargeIcon) {
    this.notificationLargeIcon = notificationLargeIcon;
  }

  public boolean isDisableFused() {
    return disableFused;
  }

  public void setDisableFused(boolean disableFused) {
    this.disableFused = disableFused;
  }

  public boolean isBackgroundLocation() {
    return backgroundLocation;
  }

  public void setBackgroundLocation(boolean backgroundLocation) {
    this.backgroundLocation = backgroundLocation;
  }

  /**
   * The only way to turn on onceLocation, since the constructor takes no argument for it.
   */
  public boolean isOnceLocation() {
    return onceLocation;
  }

  public void setOnceLocation(boolean onceLocation) {
    this.onceLocation = onceLocation;
  }

  /**
   * The fields are package-private, so classes in this package can read and write them without the
   * accessors.
   */
  int interval;
  int distanceFilter;
  boolean startForegroundService;
  String notificationTitle;
  String notificationText;
  String notificationSmallIcon;
  String notificationLargeIcon;
  boolean disableFused;
  boolean backgroundLocation;
  boolean onceLocation;
  /**
   * Arguments are assigned in declaration order; several share a type (two ints, four Strings,
   * three booleans), so swapping two of them still compiles but stores the values in the wrong
   * settings.
   */
  public LocationOptions(int interval, int distanceFilter, boolean startForegroundService, String notificationTitle, String notificationText, String notificationSmallIcon, String notificationLargeIcon, boolean disableFused, boolean backgroundLocation) {
    this.interval = interval;
    this.distanceFilter = distanceFilter;
    this.startForegroundService = startForegroundService;
    this.notificationTitle = notificationTitle;
    this.notificationText = notificationText;
    this.notificationSmallIcon = notificationSmallIcon;
    this.notificationLargeIcon = notificationLargeIcon;
    this.disableFused = disableFused;
    this.backgroundLocation = backgroundLocation;
  }
}
