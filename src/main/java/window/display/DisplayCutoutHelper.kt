/*
 * Exposes the safe insets of a DisplayCutout, one function per edge, each passing the platform
 * property straight through.
 */
package window.display;

import android.view.DisplayCutout;

object DisplayCutoutHelper {

    fun getSafeInsetBottom(displayCutout: DisplayCutout) = displayCutout.safeInsetBottom
    fun getSafeInsetLeft(displayCutout: DisplayCutout) = displayCutout.safeInsetLeft
    fun getSafeInsetRight(displayCutout: DisplayCutout) = displayCutout.safeInsetRight
    fun getSafeInsetTop(displayCutout: DisplayCutout) = displayCutout.safeInsetTop

}
