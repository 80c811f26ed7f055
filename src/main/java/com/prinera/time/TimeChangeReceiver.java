/*
 * Detects a manual change of the device clock. It compares wall-clock time elapsed since
 * construction with monotonic time elapsed since construction, and sends "onTimeChanged" to
 * JavaScript when they differ by more than five minutes.
 */
package com.prinera.time;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.facebook.react.bridge.ReactContext;
import com.prinera.map.tool.Tools;

import java.util.Date;

public class TimeChangeReceiver extends BroadcastReceiver {
    ReactContext reactContext;
    long bootTimeCount;
    Date appStartTime;

    /**
     * This constructor records no baseline; only the other one sets the start values that
     * onReceive compares against.
     */
    public TimeChangeReceiver(){

    }

    public TimeChangeReceiver(ReactContext reactContext) {
        this.reactContext = reactContext;
        appStartTime = new Date();
        // elapsedRealtime counts from boot, includes sleep and is not affected by setting the
        // clock, so it serves as the reference.
        bootTimeCount = SystemClock.elapsedRealtime();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //设备启动到现在的时间毫秒
        long diffBootTime = SystemClock.elapsedRealtime() - bootTimeCount;
        //app过程中时间与实际时间毫秒差
        Date now = new Date();
        long diffNowStartTime = now.getTime() - appStartTime.getTime();
        // For example, if the clock is set one hour ahead after 10 real minutes, the wall time is
        // 70 minutes and the monotonic time is 10, giving 60 minutes, over the limit. The baseline
        // is never updated, so later broadcasts are measured from the same start.
        long diff = Math.abs(diffNowStartTime - diffBootTime);
        if (diff > (5 * 60 * 1000)) { //大于5分钟认为改了系统时间
            Tools.sendEvent(reactContext, "onTimeChanged", 0);
        }
    }
}
