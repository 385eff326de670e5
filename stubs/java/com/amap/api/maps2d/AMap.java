// Stand-in for the AMap 2D map SDK, written from the project's calls: keeps the camera, markers and listeners of a
// MapView; draws nothing. Every camera move calls onCameraChange at once and onCameraChangeFinish when it settles
// (posted on the main thread, after the animation's duration; moves made before it settles are reported together).
// Dragging pans the camera (Web Mercator, 256-pixel tiles); a tap on a marker's icon calls OnMarkerClickListener and,
// unless it returns true, shows the info window; a tap elsewhere calls OnMapClickListener. With a LocationSource and
// my-location on, the source is activated (and deactivated on pause); the first fix re-centres the camera.
package com.amap.api.maps2d;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * animateCamera sets the final camera at once and only delays onCameraChangeFinish and the
 * callback by the duration, whereas the AMap SDK moves the camera gradually over that time. Only
 * one-finger drags pan here: there is no pinch or double-tap zoom, which the real map has. The
 * UiSettings switches and the MyLocationStyle are stored but never read, so no zoom controls,
 * location button or location dot appear.
 */
public class AMap {
    private final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraPosition camera;
    private MyLocationStyle myLocationStyle;
    private LocationSource locationSource;
    private boolean myLocationEnabled, locationActive, located;
    private Location myLocation;
    private OnCameraChangeListener cameraListener;
    private OnMapTouchListener touchListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private CancelableCallback moveCallback;
    private Marker infoMarker;
    private View infoWindow;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            CancelableCallback callback = moveCallback;
            moveCallback = null;
            if (cameraListener != null) cameraListener.onCameraChangeFinish(camera);
            if (callback != null) callback.onFinish();
        }
    };

    private final LocationSource.OnLocationChangedListener locationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            myLocation = location;
            if (!located && location != null) {
                located = true;
                moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
            }
        }
    };

    AMap(MapView view, CameraPosition camera) {
        this.view = view;
        this.camera = camera != null ? camera : new CameraPosition(new LatLng(39.90923, 116.397428), 10);
    }

    public CameraPosition getCameraPosition() { return camera; }

    public UiSettings getUiSettings() { return uiSettings; }

    public void moveCamera(CameraUpdate update) { move(update, 0, null); }

    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) { move(update, durationMs, callback); }

    private void move(CameraUpdate update, long delay, CancelableCallback callback) {
        if (moveCallback != null) moveCallback.onCancel();
        moveCallback = callback;
        setCamera(update.apply(camera));
        main.removeCallbacks(settle);
        main.postDelayed(settle, delay);
    }

    private void setCamera(CameraPosition position) {
        camera = position;
        if (cameraListener != null) cameraListener.onCameraChange(camera);
        view.requestLayout();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        if (infoMarker != null) hideInfoWindow(infoMarker);
        markers.clear();
    }

    public void setMyLocationStyle(MyLocationStyle style) { myLocationStyle = style; }

    public void setLocationSource(LocationSource source) {
        deactivateLocation();
        locationSource = source;
        activateLocation();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) activateLocation(); else deactivateLocation();
    }

    void activateLocation() {
        if (myLocationEnabled && locationSource != null && !locationActive) {
            locationActive = true;
            locationSource.activate(locationListener);
        }
    }

    void deactivateLocation() {
        if (locationActive) {
            locationActive = false;
            locationSource.deactivate();
        }
    }

    void destroy() {
        deactivateLocation();
        main.removeCallbacks(settle);
        clear();
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) { cameraListener = listener; }

    public void setOnMapTouchListener(OnMapTouchListener listener) { touchListener = listener; }

    public void setOnMapClickListener(OnMapClickListener listener) { mapClickListener = listener; }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) { infoWindowClickListener = listener; }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }

    /** Shows the marker's info window: the adapter's view, else the adapter's contents, else the title if any. */
    public void showInfoWindow(final Marker marker) {
        if (infoMarker != null) hideInfoWindow(infoMarker);
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (window == null && infoWindowAdapter != null) window = infoWindowAdapter.getInfoContents(marker);
        if (window == null && marker.getTitle() != null) {
            TextView title = new TextView(view.getContext());
            title.setText(marker.getTitle());
            title.setBackgroundColor(Color.WHITE);
            window = title;
        }
        if (window == null) return;
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        infoMarker = marker;
        infoWindow = window;
        view.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    public void hideInfoWindow(Marker marker) {
        if (infoMarker != marker) return;
        view.removeView(infoWindow);
        infoMarker = null;
        infoWindow = null;
    }

    void placeInfoWindow() {
        if (infoWindow == null) return;
        PointF p = toScreen(infoMarker.getPosition());
        infoWindow.setX(p.x - infoWindow.getWidth() / 2f);
        infoWindow.setY(p.y - iconSize(infoMarker)[1] - infoWindow.getHeight());
    }

    boolean touch(MotionEvent event) {
        if (touchListener != null) touchListener.onTouch(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > ViewConfiguration.get(view.getContext()).getScaledTouchSlop())
                    dragging = true;
                if (dragging) {
                    setCamera(new CameraPosition(fromScreen(view.getWidth() / 2f - (event.getX() - lastX),
                            view.getHeight() / 2f - (event.getY() - lastY)), camera.zoom));
                    main.removeCallbacks(settle);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) main.post(settle);
                else tap(event.getX(), event.getY());
                break;
        }
        return true;
    }

    private void tap(float x, float y) {
        Marker hit = null;
        for (Marker m : markers) {
            PointF p = toScreen(m.getPosition());
            int[] size = iconSize(m);
            if (Math.abs(x - p.x) <= size[0] / 2f && y <= p.y && y >= p.y - size[1]) hit = m;
        }
        if (hit != null) {
            if (markerClickListener == null || !markerClickListener.onMarkerClick(hit)) hit.showInfoWindow();
        } else if (mapClickListener != null) {
            mapClickListener.onMapClick(fromScreen(x, y));
        }
    }

    /** Icon width and height in pixels; markers without an icon count as 32dp squares. */
    private int[] iconSize(Marker m) {
        Drawable d = m.getIcon() == null ? null : view.getResources().getDrawable(m.getIcon().getResourceId());
        int side = (int) (32 * view.getResources().getDisplayMetrics().density);
        return d == null || d.getIntrinsicWidth() <= 0 ? new int[]{side, side} : new int[]{d.getIntrinsicWidth(), d.getIntrinsicHeight()};
    }

    private double[] world(LatLng p) {
        double size = 256 * Math.pow(2, camera.zoom), sin = Math.sin(Math.toRadians(p.latitude));
        return new double[]{(p.longitude + 180) / 360 * size, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size};
    }

    private PointF toScreen(LatLng p) {
        double[] w = world(p), c = world(camera.target);
        return new PointF((float) (w[0] - c[0] + view.getWidth() / 2.0), (float) (w[1] - c[1] + view.getHeight() / 2.0));
    }

    private LatLng fromScreen(float x, float y) {
        double size = 256 * Math.pow(2, camera.zoom);
        double[] c = world(camera.target);
        double wx = c[0] + x - view.getWidth() / 2.0, wy = c[1] + y - view.getHeight() / 2.0;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size)))), wx / size * 360 - 180);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
