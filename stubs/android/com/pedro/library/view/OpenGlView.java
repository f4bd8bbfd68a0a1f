// Stand-in for RootEncoder's com.pedro.library.view.OpenGlView (no RootEncoder artifact is served
// here). The real class is a camera preview renderer; this is a plain SurfaceView with only the
// constructors and members that SafeOpenGlView calls. No renderer runs, so none reports errors.
package com.pedro.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class OpenGlView extends SurfaceView {
  private RenderErrorCallback renderErrorCallback;

  public OpenGlView(Context context) {
    super(context);
  }

  public OpenGlView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setRenderErrorCallback(RenderErrorCallback renderErrorCallback) {
    this.renderErrorCallback = renderErrorCallback;
  }

  /** Stops rendering; with no renderer running there is nothing to release. */
  public void stop() {
  }
}
