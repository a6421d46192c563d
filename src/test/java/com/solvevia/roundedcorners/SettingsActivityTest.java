/*
 * Robolectric tests of SettingsActivity: the stored radius, the switch that toggles the overlay
 * permission request and the service, corner drawing by CornerService, the Xiaomi autostart
 * shortcut, and saving the radius from the seek bar. Every test gets a fresh activity built in the
 * field initializers.
 */
package com.solvevia.roundedcorners;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class);
    /**
     * setup() drives the activity through create, start and resume before each test.
     */
    private final SettingsActivity activity = controller.setup().get();

    /**
     * The first list row is the corners switch; each call toggles it.
     */
    private void clickCorners() {
        activity.getListView().performItemClick(null, 0, 0);
    }

    @Test
    public void showsStoredRadius() {
        // The label shows progress plus 5, so the default progress of 35 reads "40".
        assertEquals("40", activity.number.getText().toString());
        assertEquals(35, activity.seek.getProgress());
    }

    @Test
    public void switchAsksForOverlayPermissionAndStartsAndStopsCorners() {
        // Corners start enabled, so the first click stops the service.
        clickCorners();
        assertNotNull(shadowOf(activity).getNextStoppedService());
        // With no overlay permission, turning the switch on opens the app's permission screen and
        // still starts the service.
        clickCorners();
        assertEquals("package:com.solvevia.roundedcorners", shadowOf(activity).getNextStartedActivity().getDataString());
        assertNotNull(shadowOf(activity).getNextStartedService());
        ShadowSettings.setCanDrawOverlays(true);
        // With permission granted, an off-then-on pair of clicks starts the service without
        // opening any screen.
        clickCorners();
        clickCorners();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void serviceDrawsCornersUntilStopped() {
        // Fills activity.intent with the default progress, which gives radius 40.
        activity.sendExtra();
        CornerService service = Robolectric.buildService(CornerService.class, activity.intent).create().startCommand(0, 1).get();
        assertNotNull(service.overlay.getParent());
        // Gives the view a 200x300 size, since no real window lays it out.
        service.overlay.layout(0, 0, 200, 300);
        Bitmap bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        service.overlay.draw(new Canvas(bitmap));
        // At x=30 the top edge lies inside the 40px corner, so it is painted black; at x=40 the
        // arc has ended, so the pixel stays transparent.
        assertEquals(0xFF000000, bitmap.getPixel(30, 0));
        assertEquals(0, bitmap.getPixel(40, 0));
        service.onDestroy();
        // Lets queued main-looper work run before the detachment is checked.
        shadowOf(service.getMainLooper()).idle();
        assertNull(service.overlay.getParent());
    }

    @Test
    public void autostartShowsOnlyOnXiaomi() {
        assertFalse(activity.autostart.isShown());
        // The brand is read when the activity is set up, so a new activity is built after setting
        // it.
        ShadowBuild.setBrand("XIAOMI");
        SettingsActivity xiaomi = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(xiaomi.miui.isShown() && xiaomi.autostart.isShown());
        xiaomi.autostart.performClick();
        assertEquals("com.miui.permcenter.autostart.AutoStartManagementActivity",
                shadowOf(xiaomi).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void releasingSeekBarSavesRadiusAndRestartsCorners() {
        activity.seek.setProgress(55);
        // Progress 55 shows 60.
        assertEquals("60", activity.number.getText().toString());
        shadowOf(activity.seek).getOnSeekBarChangeListener().onStopTrackingTouch(activity.seek);
        assertEquals("55", shadowOf(activity).getNextStartedService().getStringExtra("progress"));
        // After the switch turns corners off, releasing the bar starts no service.
        clickCorners();
        shadowOf(activity.seek).getOnSeekBarChangeListener().onStopTrackingTouch(activity.seek);
        assertNull(shadowOf(activity).getNextStartedService());
        controller.pause().resume();
        assertEquals(55, activity.seek.getProgress());
        // The saved "state" holds the displayed radius, not the raw progress.
        assertEquals(60, activity.getPreferences(0).getInt("state", 0));
    }
}
