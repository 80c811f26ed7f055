/*
 * Static helpers for the map code: two sendEvent overloads emit a named event through React
 * Native's RCTDeviceEventEmitter, one with a map payload that may be null and one with an int, and
 * getImageFromAssets decodes a bitmap from the app's assets.
 */
package com.prinera.map.tool;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.IOException;
import java.io.InputStream;

public class Tools {
  public static void sendEvent(ReactContext reactContext, String eventName, @Nullable WritableMap params) {
    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
  }

  /**
   * The int overload lets callers send a site index directly as the payload.
   */
  public static void sendEvent(ReactContext reactContext, String eventName, int params) {
    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
  }
  /*
   * 从Assets中读取图片
   */
  public static Bitmap getImageFromAssets(Context context, String fileName) {
    Bitmap image = null;
    AssetManager am = context.getResources().getAssets();
    try {
      // Names are resolved under the icon folder, so "gps_done.png" is read from
      // icon/gps_done.png.
      InputStream is = am.open("icon/" + fileName);
      image = BitmapFactory.decodeStream(is);
      is.close();
    } catch (IOException e) {
      e.printStackTrace();
    }

    return image;

  }
}
