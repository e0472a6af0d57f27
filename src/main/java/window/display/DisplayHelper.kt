/*
 * Writes a display's full real size into a Point that the caller supplies.
 */
package window.display;

import android.graphics.Point;
import android.view.Display;

object DisplayHelper {

    fun getRealSize(
        display: Display,
        point: Point
    ) {
        display.getRealSize(point)
    }

}
