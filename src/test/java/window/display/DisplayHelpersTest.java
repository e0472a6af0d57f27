/*
 * Checks the display helpers against Robolectric's shadowed activity and display. It covers the
 * real size of a display whose real width and height are set, the four safe insets of a built
 * cutout, and the multi-window flag before and after the shadow sets it. It also checks finding
 * the activity behind layers of context wrappers, and the exception when no activity is behind a
 * context.
 */
package window.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.DisplayCutout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The display helpers: real size, cutout insets, multi-window flag and the UI context. */
@RunWith(RobolectricTestRunner.class)
public class DisplayHelpersTest {
    /**
     * setup() takes the activity through to resumed, so its window manager and default display
     * exist when the tests run.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void realSizeCutoutInsetsAndMultiWindowFlagAreAndroids() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        shadowOf(display).setRealWidth(1080);
        shadowOf(display).setRealHeight(2400);
        Point point = new Point();
        DisplayHelper.INSTANCE.getRealSize(display, point);
        assertEquals(new Point(1080, 2400), point);
        // The safe insets are 10, 80, 20 and 40 for left, top, right and bottom. The only bounding
        // rectangle sits on the top edge and is 80 high, matching the top inset.
        DisplayCutout cutout = new DisplayCutout(Insets.of(10, 80, 20, 40), null, new Rect(400, 0, 680, 80), null, null);
        assertEquals(10, DisplayCutoutHelper.INSTANCE.getSafeInsetLeft(cutout));
        assertEquals(80, DisplayCutoutHelper.INSTANCE.getSafeInsetTop(cutout));
        assertEquals(20, DisplayCutoutHelper.INSTANCE.getSafeInsetRight(cutout));
        assertEquals(40, DisplayCutoutHelper.INSTANCE.getSafeInsetBottom(cutout));
        assertFalse(MultiWindowChecker.INSTANCE.isInMultiWindowMode(activity));
        shadowOf(activity).setInMultiWindowMode(true);
        assertTrue(MultiWindowChecker.INSTANCE.isInMultiWindowMode(activity));
    }

    @Test
    public void uiContextIsTheWrappedActivityAndAnApplicationHasNone() {
        // Two nested wrappers show that the resolver keeps unwrapping base contexts until it
        // reaches the activity, and it returns that same instance.
        assertSame(activity, UiContextResolver.INSTANCE.findUiContext(new ContextWrapper(new ContextWrapper(activity))));
        // An application context has no activity behind it, so the resolver throws
        // IllegalArgumentException rather than returning null.
        assertThrows(IllegalArgumentException.class, () -> UiContextResolver.INSTANCE.findUiContext(activity.getApplicationContext()));
    }
}
