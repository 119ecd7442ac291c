/*
 * Stand-in for the AMap 2D map SDK (com.amap.api.maps2d), whose map tiles come from AMap's servers,
 * which can't be reached here. A plain map view: no tiles, just the points and lines the app puts
 * on it, drawn around the camera's centre; a tap gives the point under the finger.
 */
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;

public class MapView extends View {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    // The real SDK loads and frees its tiles here; there are none.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** Pixels per degree at the camera's zoom (256 pixels span the world at zoom 0). */
    private double scale() {
        return 256 * Math.pow(2, map.zoom) / 360;
    }

    private float x(LatLng point) {
        return (float) (getWidth() / 2.0 + (point.longitude - map.center.longitude) * scale());
    }

    private float y(LatLng point) {
        return (float) (getHeight() / 2.0 - (point.latitude - map.center.latitude) * scale());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE8, 0xF0, 0xE0));
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(8);
        for (PolylineOptions line : map.lines) {
            for (int i = 1; i < line.getPoints().size(); i++) {
                LatLng from = line.getPoints().get(i - 1);
                LatLng to = line.getPoints().get(i);
                canvas.drawLine(x(from), y(from), x(to), y(to), paint);
            }
        }
        paint.setColor(Color.RED);
        for (MarkerOptions marker : map.markers) {
            canvas.drawCircle(x(marker.getPosition()), y(marker.getPosition()), 12, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && map.clickListener != null) {
            map.clickListener.onMapClick(new LatLng(
                    map.center.latitude - (event.getY() - getHeight() / 2.0) / scale(),
                    map.center.longitude + (event.getX() - getWidth() / 2.0) / scale()));
        }
        return true;
    }
}
