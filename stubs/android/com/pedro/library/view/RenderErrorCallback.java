// Stand-in for RootEncoder's com.pedro.library.view.RenderErrorCallback (no RootEncoder artifact
// is served here): the callback that the renderer calls when rendering fails.
package com.pedro.library.view;

public interface RenderErrorCallback {
  void onRenderError(RuntimeException e);
}
