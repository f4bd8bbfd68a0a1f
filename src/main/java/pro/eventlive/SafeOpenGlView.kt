package pro.eventlive

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import com.pedro.library.view.OpenGlView
import com.pedro.library.view.RenderErrorCallback

/**
 * A thin wrapper around RootEncoder's OpenGlView that:
 *   (1) hooks the lib's onRenderError so a render error stops the renderer
 *       instead of crashing, and
 *   (2) guards stop() so an exception thrown while stopping is only logged.
 */
class SafeOpenGlView : OpenGlView, RenderErrorCallback {

    constructor(context: Context) : super(context) { initSafeCallbacks() }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { initSafeCallbacks() }

    private fun initSafeCallbacks() {
        // Both constructors call this, so every instance routes render errors to onRenderError.
        setRenderErrorCallback(this)
    }

    override fun onRenderError(e: RuntimeException) {
        Log.e(TAG, "Render error caught – stopping renderer to avoid crash", e)
        // stop() can itself throw while the renderer is failing; catching it keeps this error
        // callback from propagating a second exception.
        try { stop() } catch (inner: Exception) { Log.e(TAG, "Error while stopping SafeOpenGlView", inner) }
    }

    companion object { private const val TAG = "SafeOpenGlView" }
}
