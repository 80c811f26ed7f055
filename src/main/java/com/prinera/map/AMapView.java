/*
 * Wraps an AMap map view for React Native and drives its location modes. The constructor creates
 * the map and sets zoom controls, logo, map taps and host lifecycle. One NativeLocationClient
 * feeds fixes to nativeLocationListener, which either answers a one-shot request or collects a
 * line, depending on the isOnceLocation and isInLineCollecting flags that getCurrentLocation and
 * startCollectingInLine set. After startPatrol, fixes go to the patrol overlay instead. Collected
 * points become markers and segments on a lazily made ACollectOverlay, while marker calls replace
 * siteMarkerOverylay. An optional tile layer serves tiles cached on external storage and downloads
 * missing ones.
 */
package com.prinera.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Environment;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.maps.model.UrlTileProvider;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.prinera.map.overlay.ACollectOverlay;
import com.prinera.map.overlay.APatrolOverylay;
import com.prinera.map.tool.Tools;
import com.prinera.nativelocation.LocationOptions;
import com.prinera.nativelocation.NativeLocation;
import com.prinera.nativelocation.NativeLocationClient;
import com.prinera.nativelocation.NativeLocationListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Hosts the AMap map as a React Native view and forwards host lifecycle events to it. curLat and
 * curLng are static, so every instance shares them and the last fix overwrites them.
 */
public class AMapView extends MapView implements LifecycleEventListener{
    /**
     * Taken from the MapView after onCreate in the constructor; every map call below assumes it is
     * non-null.
     */
    public AMap map;
    MyLocationStyle myLocationStyle;
    Context ctx;
    /**
     * Replaced, not merged, by each addMarkers or addPatrolMarkers call; startPatrol and the
     * module's navigation, selection and route calls need it to be set first.
     */
    APatrolOverylay siteMarkerOverylay;
    public static Double curLat = 0d;
    public static Double curLng = 0d;
    String debugTag = "React-Native";
    /**
     * Set once the camera has moved to the first location fix in locateUser and never reset here,
     * so later locateUser calls do not recentre the map.
     */
    Boolean hasLocateUser = false;
    /**
     * True from getCurrentLocation until the next startCollectingInLine; while true, every fix and
     * every error goes to onceLoactionCallback.
     */
    boolean isOnceLocation = false;
    /**
     * Set by getCurrentLocation; a success is passed as one map of lat and lng, a failure as
     * false, the error code and the message.
     */
    Callback onceLoactionCallback = null;
    //连续采集标志位
    boolean isInLineCollecting = false;
    //暂停连续采集标志位
    boolean isPausingLineCollecting = false;
    //轨迹绘制用lastPosition
    LatLng lastPosistion = null;

    //CollectOverlay
    ACollectOverlay collectOverlay;

    //谷歌地图下载地址
    private static final String googleTileUrl = "http://mt0.google.cn/vt/lyrs=m@198&hl=en&gl=en&src=app&z=%d&x=%d&y=%d&s=;";
    //谷歌地图预留路径
    private static final String googleTileDir = "WePatrol/googlemap/cache";

    /**
     * Created in initLocation and shared by the one-shot, line-collecting and patrol modes, which
     * differ only in options and listener.
     */
    private NativeLocationClient nativeLocationClient = null;
    /**
     * Reused and changed in place: later calls touch only the once flag and the interval.
     */
    private LocationOptions nativeLocationOptions = null;
    public AMapView(Context context) {
        super(context);
        ctx = context;
        // The privacy display and consent flags are set before super.onCreate creates the map.
        MapsInitializer.updatePrivacyShow(ctx,true,true);
        MapsInitializer.updatePrivacyAgree(ctx,true);
        // The map must exist before getMap and initConfig, which configure it.
        super.onCreate(null);
        map = this.getMap();
        initConfig();
    }

    public void initConfig() {
        //控制缩放按钮显隐
        map.getUiSettings().setZoomControlsEnabled(false);
        // The location client is built before this view registers for host events, so
        // onHostDestroy has a client to stop; the registration cast requires the view to be
        // created with a ThemedReactContext.
        initLocation();
        ((ThemedReactContext)getContext()).addLifecycleEventListener(this);

        //控制地图LOGO位置
        map.getUiSettings().setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_CENTER);
        // Map taps are sent to JavaScript as onMapClicked events by mapClickListener.
        map.setOnMapClickListener(mapClickListener);
    }


    /**
     * The listener attached here is replaced by the patrol overlay in startPatrol, and attached
     * again by getCurrentLocation and startCollectingInLine.
     */
    public void initLocation() {
        nativeLocationClient = new NativeLocationClient(ctx);
        nativeLocationClient.setNativeLocationListener(nativeLocationListener);
        //定位选项默认
        nativeLocationOptions = new LocationOptions(2000,0,false,"","","","",true,false);
    }


    /**
     * 添加一个海外地图图层
     */
    public void setOverseasTile(final AMap aMap){
        // Each 256 by 256 tile is looked up first in the local file laid out by getTileFile. On a
        // miss the tile is downloaded into that file synchronously, and the remote URL is returned
        // for this request, so the cached copy is used from the next request on. Any URL or I/O
        // failure returns null.
        UrlTileProvider urlTileProvider = new UrlTileProvider(256,256) {
            @Override
            public URL getTileUrl(int x, int y, int zoom) {
                    try {
                        URL url = new URL(String.format(googleTileUrl,zoom,x,y));
                        File file = getTileFile(zoom,x,y);
                        if(file.exists()){
                            return file.toURI().toURL();
                        }
                        // Blocks this tile request until the download and the write finish.
                        downloadTileFiles(zoom,x,y);
                        return url;
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
        };
        // The SDK keeps its own disk and memory caches as well, under
        // Documents/WePatrol/amap/cache, separate from the per-tile files written by
        // downloadTileFiles.
        TileOverlayOptions tileOverlayOptions = new TileOverlayOptions()
                .tileProvider(urlTileProvider).diskCacheEnabled(true)
                .diskCacheDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()+"/WePatrol/amap/cache")
                .diskCacheSize(10*1024).memoryCacheEnabled(true).memCacheSize(10*1024);
        aMap.addTileOverlay(tileOverlayOptions);
        aMap.setMapLanguage("en");
    }

    /**
     * Fetches one tile with a blocking OkHttp call, so it cannot run on the main thread. The body
     * is decoded to a bitmap and re-encoded as JPEG at quality 100 into the file named y inside
     * getTileDir(zoom, x), the same path getTileFile(zoom, x, y) checks. For zoom 12, x 3300 and y
     * 1500 that is Documents/WePatrol/googlemap/cache/12/3300/1500. An unsuccessful response
     * writes nothing.
     */
    public void downloadTileFiles(int zoom,int x,int y) throws IOException {
        File dir = getTileDir(zoom,x);
        OkHttpClient okHttpClient = new OkHttpClient();
        String url = String.format(googleTileUrl,zoom,x,y);
        Request request = new Request.Builder().get().url(url).build();
        Response response = okHttpClient.newCall(request).execute();
        if(response!=null&&response.isSuccessful()){
            Bitmap bitmap =
                    BitmapFactory.decodeStream(response.body().byteStream());
            // A body that is not an image writes nothing.
            if(bitmap==null){
                return;
            }
            File file = new File(dir,""+y);
            file.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG,100,fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        }
    }

    /**
     * Creates the zoom/x folder on demand so downloadTileFiles can write the y file into it.
     */
    public File getTileDir(int z,int x){
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                ,String.format(googleTileDir+"/%d/%d",z,x));
        if(!dir.exists()){
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Only builds the path, without creating folders, so a tile counts as cached only once
     * downloadTileFiles has written it.
     */
    public File getTileFile(int z,int x,int y){
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                ,String.format(googleTileDir+"/%d/%d/%d",z,x,y));
    }


    /**
     * Shows or hides the blue location dot with a rotating, non-centring style. On the first fix
     * with a non-zero longitude it moves the camera there once and then removes its own listener.
     */
    public void locateUser(boolean enabled){
        //初始化定位蓝点样式类
        myLocationStyle=new MyLocationStyle();
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
        map.setMyLocationStyle(myLocationStyle);
        map.getUiSettings().setMyLocationButtonEnabled(true);//设置默认定位按钮是否显示，非必需设置。
        map.setMyLocationEnabled(enabled);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。

        //设置定位监听，首次定位成功后移动视角并移除监听
        map.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                if(!hasLocateUser&&location.getLongitude()!=0&&location.getLongitude()!=0){
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(),location.getLongitude()));
                    map.moveCamera(cameraUpdate);
                    hasLocateUser = true;
                    map.setOnMyLocationChangeListener(null);
                }
            }
        });
    };

    //设置地图中心点
    public void setCenter(ReadableMap coor){
        // Both lat and lng must be present in coor.
        Double lat = coor.getDouble("lat");
        Double lng = coor.getDouble("lng");
        Log.d(debugTag,lat+" ~ "+lng);
        try{
            // Centres at zoom 18 with no tilt and no bearing; the 1 ms duration makes the
            // animation effectively a jump.
            CameraPosition cameraPosition = new CameraPosition(new LatLng(lat,lng),18,0,0);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
            map.animateCamera(cameraUpdate,1,null);
        }catch (Exception e){
            Log.d(debugTag,e.getMessage());
        }
    }
    //设置地图缩放等级
    public void setZoom(int zoom){
        // Applies immediately without animation and keeps the current centre.
        CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(zoom);
        map.moveCamera(cameraUpdate);
    }
    //设置标记
    public void addMarkers(ReadableArray markers){
        // Every entry needs lat and lng; each marker gets the same fixed title and snippet.
        ArrayList<MarkerOptions> markerOptionses = new ArrayList<>();
        for(int i=0;i<markers.size();i++){
            ReadableMap marker = markers.getMap(i);
            MarkerOptions markerOptions =  new MarkerOptions()
                    .position(new LatLng(marker.getDouble("lat"),marker.getDouble("lng"))).title("This is a Marker")
                    .snippet("66666666");
            markerOptionses.add(markerOptions);
        }
        // A new overlay replaces the previous siteMarkerOverylay reference.
        siteMarkerOverylay = new APatrolOverylay(ctx,map,markerOptionses);
        siteMarkerOverylay.addSiteMarkers();
    }
    //绘制线路
    public void drawLine(ReadableArray sites){
        // Each call adds a new polyline, so lines from earlier calls stay on the map.
        List<LatLng> points = new ArrayList<LatLng>();
        for(int i=0;i<sites.size();i++){
            ReadableMap site = sites.getMap(i);
            points.add(new LatLng(site.getDouble("lat"),site.getDouble("lng")));
        }
        // add poly lines
        map.addPolyline(new PolylineOptions().addAll(points)
                .width(10).color(Color.RED).useGradient(true).setUseTexture(true));
    }

    /**
     * 地图点击事件
     */
    public AMap.OnMapClickListener mapClickListener = new AMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            // Sends the tapped point to JavaScript; ctx must be a ReactContext for the cast.
            WritableMap event = Arguments.createMap();
            event.putDouble("lat",latLng.latitude);
            event.putDouble("lng",latLng.longitude);
            Tools.sendEvent((ReactContext) ctx, "onMapClicked", event);
        }
    };

    public void stopPosition(){
        Log.d(debugTag, "停止定位并销毁定位服务...");
        // Only stops updates; the mode flags and the collected overlay are left as they are.
        nativeLocationClient.stopLocation();
    }

    /**
     * Switches the shared client to one-shot mode. Clearing isInLineCollecting makes the listener
     * take the once branch, and the listener is attached again because startPatrol may have handed
     * fixes to the patrol overlay.
     */
    public void getCurrentLocation(Callback callback){
        isOnceLocation = true;
        isInLineCollecting = false;
        nativeLocationOptions.setInterval(2000);
        nativeLocationOptions.setOnceLocation(true);
        nativeLocationClient.setNativeLocationOptions(nativeLocationOptions);
        onceLoactionCallback = callback;
        nativeLocationClient.setNativeLocationListener(nativeLocationListener);
        nativeLocationClient.startLocaiton();
    }

    /**
     * Starts continuous collection at the given interval. Clearing isOnceLocation keeps the once
     * branch from firing, and the listener is reattached for the same reason as in
     * getCurrentLocation.
     */
    public void startCollectingInLine(int interval){
        isInLineCollecting = true;
        isOnceLocation = false;
        nativeLocationOptions.setOnceLocation(false);
        nativeLocationOptions.setInterval(interval);
        nativeLocationClient.setNativeLocationOptions(nativeLocationOptions);
        nativeLocationClient.setNativeLocationListener(nativeLocationListener);
        nativeLocationClient.startLocaiton();
    }

    /**
     * 是否停止连续采集
     * @param isPause
     */
    public void pauseOrResumeCollectingInLine(boolean isPause){
        // Only a flag: updates keep running and fixes are dropped while paused. lastPosistion is
        // kept, so after resuming, the next new point is joined to the last point taken before the
        // pause.
        isPausingLineCollecting = isPause;
    }

    /**
     * 结束连续采集
     * @param collected 已采集点
     */
    public void stopCollectingInLine(Callback collected) {
        // Resetting lastPosistion makes the next collection start a new line instead of joining
        // the old one. The overlay itself is kept, so its markers stay and later points are added
        // to it.
        isInLineCollecting = false;
        isPausingLineCollecting = false;
        lastPosistion = null;
        // If nothing was ever collected there is no overlay, and collected gets an empty list.
        if(collectOverlay!=null){
            collected.invoke(collectOverlay.getAllCollectedSite());
        }else{
            collected.invoke(Arguments.createArray());
        }
        // Updates stop only after the callback has received the collected list.
        nativeLocationClient.stopLocation();
    }

    /**
     * 开始实时定位，并将定位点与当前巡检的工位进行比较，是否在范围内
     * @param errorRange
     */
    public void startPatrol(int errorRange){
        // Updates restart in continuous mode with whatever interval was last set. After the
        // listener swap below the overlay receives the fixes, so this view's listener no longer
        // updates curLat and curLng. siteMarkerOverylay must already exist.
        nativeLocationOptions.setOnceLocation(false);
        nativeLocationClient.setNativeLocationOptions(nativeLocationOptions);
        nativeLocationClient.startLocaiton();
        siteMarkerOverylay.setErrorRange(errorRange);
        nativeLocationClient.setNativeLocationListener(siteMarkerOverylay);
    }

    public void stopPatrol(){
        nativeLocationClient.stopLocation();
    }

    public NativeLocationListener nativeLocationListener = new NativeLocationListener() {
        @Override
        public void onNativeLocationChanged(NativeLocation nativeLocation) {
            // One-shot: each fix is passed to the stored callback as a map of lat and lng.
            if(isOnceLocation){
                WritableMap event = Arguments.createMap();
                event.putDouble("lat",nativeLocation.getLatitude());
                event.putDouble("lng",nativeLocation.getLongitude());
                onceLoactionCallback.invoke(event);
            }else if(isInLineCollecting&&!isPausingLineCollecting){
                LatLng latLng = new LatLng(nativeLocation.getLatitude(),nativeLocation.getLongitude());
                if(!latLng.equals(lastPosistion)){
                    addCollectedMarker(latLng);
                    if(lastPosistion!=null){
                        collectOverlay.addPolyLine(lastPosistion,latLng);
                    }
                    lastPosistion = latLng;
                }
            }
            // The shared static position is updated for every fix, including paused and one-shot
            // ones.
            curLat = nativeLocation.getLatitude();
            curLng = nativeLocation.getLongitude();
        }

        @Override
        public void onNativeLocationError(int errorCode, String errorMsg) {
            // Errors are reported only in one-shot mode; collection ignores them.
            if(isOnceLocation){
                onceLoactionCallback.invoke(false,errorCode,errorMsg);
            }
        }
    };

    /**
     * Same branching as nativeLocationListener, but for AMapLocation updates. Only fixes with
     * error code 0 and non-zero latitude and longitude are used; any other update is logged and
     * changes nothing.
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation.getErrorCode() == 0 && aMapLocation.getLongitude()!=0 && aMapLocation.getLatitude()!=0) {
                if(isOnceLocation){
                    WritableMap event = Arguments.createMap();
                    event.putDouble("lat",aMapLocation.getLatitude());
                    event.putDouble("lng",aMapLocation.getLongitude());
                    onceLoactionCallback.invoke(event);
                }else if(isInLineCollecting&&!isPausingLineCollecting){
                    LatLng latLng = new LatLng(aMapLocation.getLatitude(),aMapLocation.getLongitude());
                    if(!latLng.equals(lastPosistion)){
                        addCollectedMarker(latLng);
                        if(lastPosistion!=null){
                            collectOverlay.addPolyLine(lastPosistion,latLng);
                        }
                        lastPosistion = latLng;
                    }

                }
                curLat = aMapLocation.getLatitude();
                curLng = aMapLocation.getLongitude();
            } else {
                //定位失败
                Log.e("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    };

    /**
     * 添加巡检工位标记
     * @param patrolSites
     * @param callback
     */
    public void addPatrolMarkers(ReadableArray patrolSites,Callback callback){
        // Builds the overlay from the raw site array and calls back with no arguments on success,
        // which APatrolModule tells apart from its error call with true.
        siteMarkerOverylay = new APatrolOverylay(ctx,map,patrolSites);
        siteMarkerOverylay.addSiteMarkers();
        callback.invoke();
    }

    public void addCollectedMarker(LatLng positon){
        // The collect overlay is made on the first point and reused for the life of the view.
        if(collectOverlay==null){
            collectOverlay = new ACollectOverlay(ctx,map);
        }
        collectOverlay.addMarker(positon);
    }

    public void removeCollectedMarker(LatLng positon){
        // Requires an overlay, that is, at least one collected point; the position is passed as a
        // new MarkerOptions carrying only that position.
        collectOverlay.removeMarker(new MarkerOptions().position(positon));
    }

    /**
     * Host resume and pause are forwarded to the MapView lifecycle methods.
     */
    @Override
    public void onHostResume() {
        Log.d(debugTag, "onResume");
        this.onResume();
    }
    @Override
    public void onHostPause() {
        Log.d(debugTag, "onPause");
        this.onPause();
    }
    @Override
    public void onHostDestroy() {
        Log.d(debugTag, "onDestory");
        // On destroy the map is released, updates stop and the view unregisters, so no later host
        // event reaches the destroyed map.
        this.onDestroy();
        nativeLocationClient.stopLocation();
        ((ThemedReactContext)getContext()).removeLifecycleEventListener(this);
    }
}
