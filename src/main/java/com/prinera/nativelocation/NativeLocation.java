/*
 * Extends Location with a satellite count; the constructor copies an existing fix and leaves
 * satellites at 0.
 */
package com.prinera.nativelocation;

import android.location.Location;

public class NativeLocation extends Location {
  public int getSatellites() {
    return satellites;
  }

  public void setSatellites(int satellites) {
    this.satellites = satellites;
  }

  public int satellites;

  public NativeLocation(Location location) {
    super(location);
  }
}
