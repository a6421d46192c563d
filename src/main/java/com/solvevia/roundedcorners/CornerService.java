/*
 * Masks the screen's corners with a window overlay that is not touchable and not focusable.
 * onCreate attaches a full-screen view to the WindowManager. Each start command sets the corner
 * radius from the intent and redraws the view, and onDestroy detaches it. The overlay and radius
 * fields are shared across these lifecycle callbacks, so a start command must come after onCreate.
 */
package com.solvevia.roundedcorners;

import android.app.Service;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

public class CornerService extends Service {

    /**
     * Kept so onStartCommand can redraw it and onDestroy can remove it; tests also read its
     * parent.
     */
    View overlay;
    /**
     * Corner radius in pixels; it stays 0 until the first start command.
     */
    int radius;

    @Override
    public void onCreate() {
        super.onCreate();
        overlay = new View(this) {
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            protected void onDraw(Canvas canvas) {
                Path path = new Path();
                path.addRoundRect(0, 0, getWidth(), getHeight(), radius, radius, Path.Direction.CW);
                // Inverse fill paints everything outside the rounded rectangle, so only the corner
                // cut-outs are drawn, in the paint's default opaque black.
                path.setFillType(Path.FillType.INVERSE_WINDING);
                canvas.drawPath(path, paint);
            }
        };
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(overlay, new LayoutParams(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_SYSTEM_OVERLAY,
                LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The extra is a decimal string and the radius is 5 more than it, so "35" gives 40. A
        // missing or non-numeric extra makes parseInt throw.
        radius = Integer.parseInt(intent.getStringExtra("progress")) + 5;
        // Forces onDraw to run again with the new radius.
        overlay.invalidate();
        // If the process is killed, the last intent is delivered again, so the radius is restored.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(overlay);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started and stopped.
        return null;
    }
}
