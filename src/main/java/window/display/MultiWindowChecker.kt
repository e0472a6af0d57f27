/*
 * Reports whether an Activity is currently shown in multi-window mode.
 */
package window.display;

import android.app.Activity;

object MultiWindowChecker {
    fun isInMultiWindowMode(activity: Activity): Boolean =
        activity.isInMultiWindowMode
}
