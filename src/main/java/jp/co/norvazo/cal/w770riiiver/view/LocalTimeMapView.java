/*
 * Draws a world map image stretched over the whole view and, when a LatLng is set, an orange dot
 * with a white 2 dp ring at that spot. setLatLng stores the point and invalidates. onDraw converts
 * the point with a linear longitude and latitude mapping.
 */
package jp.co.norvazo.cal.w770riiiver.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;

import jp.co.norvazo.cal.w770riiiver.R;

/**
 * ローカルタイム 地図
 * The world image (drawable map, an equirectangular projection stretched over the view) with a
 * marker on the chosen place.
 */
public class LocalTimeMapView extends ImageView {

    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerEdgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LatLng latLng;

    public LocalTimeMapView(Context context) {
        super(context);
        init(context);
    }

    public LocalTimeMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LocalTimeMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // FIT_XY makes the image corners meet the view corners, which the linear mapping in onDraw
        // depends on.
        setScaleType(ScaleType.FIT_XY);
        setImageResource(R.drawable.map);
        markerPaint.setColor(ContextCompat.getColor(context, R.color.orange));
        markerEdgePaint.setColor(ContextCompat.getColor(context, R.color.white));
        markerEdgePaint.setStyle(Paint.Style.STROKE);
        markerEdgePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
        invalidate();
    }

    public LatLng getLatLng() {
        return latLng;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (latLng == null) {
            return;
        }
        // Longitude -180 to 180 maps to 0 to width, and latitude 90 to -90 maps to 0 to height.
        // Example on a 360 × 180 view: longitude 135 and latitude 35 give x 315 and y 55.
        float x = (float) ((latLng.longitude + 180d) / 360d) * getWidth();
        float y = (float) ((90d - latLng.latitude) / 180d) * getHeight();
        float r = 6 * getResources().getDisplayMetrics().density;
        // The fill is drawn first and the stroke second on the same circle, so the ring sits on
        // top.
        canvas.drawCircle(x, y, r, markerPaint);
        canvas.drawCircle(x, y, r, markerEdgePaint);
    }
}
