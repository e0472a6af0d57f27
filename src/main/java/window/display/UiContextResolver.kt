/*
 * Unwraps a Context chain until it reaches an Activity or an InputMethodService, and returns that
 * context.
 */
package window.display;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.inputmethodservice.InputMethodService;

/**
 * 获取 UI Context（Activity 或 InputMethodService）
 */
object UiContextResolver {

    fun findUiContext(context: Context): Context {
        var ctx = context
        while (ctx is ContextWrapper) {
            if (ctx is Activity) {
                return ctx
            }

            if (ctx is InputMethodService) {
                return ctx
            }

            // 没有更底层的 Context 时直接返回当前的
            if (ctx.baseContext == null) {
                // A wrapper with no base context is returned as it is, even if it is neither UI
                // type.
                return ctx
            }
            ctx = ctx.baseContext
        }

        // Reached when unwrapping ends at a Context that is not a ContextWrapper.
        throw IllegalArgumentException("Context $context is not a UiContext")
    }
}
