/*
 * Plans an AMap route between the start and end points held statically in APatrolOverylay, which
 * must be set before this screen opens. Once planning succeeds, the listener starts GPS
 * navigation. The AMapNaviView is given the activity's create, resume, pause and destroy calls,
 * and onDestroy stops navigation and detaches the listener.
 */
package com.prinera.map.navi;

import android.app.Activity;
import android.os.Bundle;

import com.amap.api.maps.AMapException;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.SimpleNaviListener;
import com.amap.api.navi.enums.NaviType;
import com.amap.api.navi.enums.PathPlanningStrategy;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.NaviLatLng;
import com.prinera.map.overlay.APatrolOverylay;

import java.util.ArrayList;
import java.util.Collections;

/**
 * AMap's navigation screen. It plans the route from APatrolOverylay.startPoint to endPoint for
 * trafficMode (0 walk, 1 drive, 2 ride) and starts GPS navigation once the route is found.
 */
public class NaviActivity extends Activity {
    AMapNaviView naviView;
    AMapNavi aMapNavi;

    SimpleNaviListener naviListener = new SimpleNaviListener() {
        @Override
        public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
            // This fires only for a successful plan, so a failed plan never starts navigation.
            aMapNavi.startNavi(NaviType.GPS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        naviView = new AMapNaviView(this);
        setContentView(naviView);
        naviView.onCreate(savedInstanceState);
        try {
            aMapNavi = AMapNavi.getInstance(getApplicationContext());
        } catch (AMapException e) {
            e.printStackTrace();
            // This leaves aMapNavi null with only the empty view shown, which is why onDestroy
            // checks it.
            return;
        }
        aMapNavi.addAMapNaviListener(naviListener);
        NaviLatLng start = APatrolOverylay.startPoint, end = APatrolOverylay.endPoint;
        // A trafficMode other than 0, 1 or 2 plans nothing, so navigation never starts.
        switch (APatrolOverylay.trafficMode) {
            case 0:
                aMapNavi.calculateWalkRoute(start, end);
                break;
            case 1:
                // Driving takes lists: one start, one end, an empty waypoint list and the default
                // strategy.
                aMapNavi.calculateDriveRoute(Collections.singletonList(start), Collections.singletonList(end), new ArrayList<NaviLatLng>(), PathPlanningStrategy.DRIVING_DEFAULT);
                break;
            case 2:
                aMapNavi.calculateRideRoute(start, end);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        naviView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        naviView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        naviView.onDestroy();
        if (aMapNavi != null) {
            aMapNavi.stopNavi();
            // Removing the listener keeps it, and the activity it refers to, from being called
            // after the screen is gone.
            aMapNavi.removeAMapNaviListener(naviListener);
        }
    }
}
