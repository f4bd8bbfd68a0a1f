/*
 * Wraps an inflated stream_activity layout as typed references to its root and child views. Both
 * inflate overloads turn the layout resource into a view tree and hand it to bind. bind looks up
 * each child by id and passes them all to the private constructor, so a binding exists only when
 * every looked-up view was found. Callers then use getRoot as the content view and read the public
 * fields to reach the stream controls.
 */
package pro.eventlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.pedro.library.view.OpenGlView;

import pro.eventlive.R;

public final class StreamActivityBinding implements ViewBinding {
  /**
   * Holds the same object as activityExampleRtmp, because bind passes the cast root view for both
   * constructor arguments.
   */
  private final ConstraintLayout rootView;

  /**
   * The layout's root itself, exposed under its own field name.
   */
  public final ConstraintLayout activityExampleRtmp;

  public final TextView audioSource;

  public final Button bStartStop;

  public final Button btnFourX;

  public final Button btnOneX;

  public final Button btnSelfieCamera;

  public final Button btnTenX;

  public final Button btnTwoX;

  public final SeekBar cameraSbExpose;

  public final LinearLayout drawLiner;

  public final TextView fpsLabel;

  public final FrameLayout frameSeekBar;

  public final TextView hintText;

  public final LinearLayout layoutBtnStart;

  public final LinearLayout layoutBtnsZoom;

  public final LinearLayout rotatePhone;

  public final TextView statusLabel;

  public final OpenGlView surfaceView;

  public final TextView titleLabel;

  /**
   * Private, so instances come only from bind, which has already null-checked every child; the
   * constructor does no checking of its own.
   */
  private StreamActivityBinding(ConstraintLayout rootView,
      ConstraintLayout activityExampleRtmp, TextView audioSource,
      Button bStartStop, Button btnFourX, Button btnOneX,
      Button btnSelfieCamera, Button btnTenX, Button btnTwoX,
      SeekBar cameraSbExpose, LinearLayout drawLiner, TextView fpsLabel,
      FrameLayout frameSeekBar, TextView hintText,
      LinearLayout layoutBtnStart, LinearLayout layoutBtnsZoom,
      LinearLayout rotatePhone, TextView statusLabel,
      OpenGlView surfaceView, TextView titleLabel) {
    this.rootView = rootView;
    this.activityExampleRtmp = activityExampleRtmp;
    this.audioSource = audioSource;
    this.bStartStop = bStartStop;
    this.btnFourX = btnFourX;
    this.btnOneX = btnOneX;
    this.btnSelfieCamera = btnSelfieCamera;
    this.btnTenX = btnTenX;
    this.btnTwoX = btnTwoX;
    this.cameraSbExpose = cameraSbExpose;
    this.drawLiner = drawLiner;
    this.fpsLabel = fpsLabel;
    this.frameSeekBar = frameSeekBar;
    this.hintText = hintText;
    this.layoutBtnStart = layoutBtnStart;
    this.layoutBtnsZoom = layoutBtnsZoom;
    this.rotatePhone = rotatePhone;
    this.statusLabel = statusLabel;
    this.surfaceView = surfaceView;
    this.titleLabel = titleLabel;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflated root is not attached to anything and its XML layout params have
   * no parent to resolve against.
   */
  public static StreamActivityBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static StreamActivityBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; the parent is only used for layout params, and attaching is
    // done separately below. When attachToParent is true, parent must be non-null or addView
    // fails; when it is false, parent may be null.
    View root = inflater.inflate(R.layout.stream_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Throws instead of returning if the inflated layout lacks any required child view.
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout, or the cast below throws ClassCastException before any
   * lookup runs; findViewById searches the root and all of its descendants.
   */
  public static StreamActivityBinding bind(View rootView) {
    // Each lookup records its id first so a missing view can be named in the error.
    int id;
    // Any break out of this labeled block skips the return and lands on the error path, with id
    // still holding the lookup that failed.
    missingId: {
      ConstraintLayout activityExampleRtmp = (ConstraintLayout) rootView;

      // Lookups run in a fixed order and stop at the first missing view. For example, if
      // audio_source is found but b_start_stop is not, id holds R.id.b_start_stop at the break and
      // only that name appears in the message.
      id = R.id.audio_source;
      TextView audioSource = rootView.findViewById(id);
      if (audioSource == null) {
        break missingId;
      }

      id = R.id.b_start_stop;
      Button bStartStop = rootView.findViewById(id);
      if (bStartStop == null) {
        break missingId;
      }

      id = R.id.btn_four_x;
      Button btnFourX = rootView.findViewById(id);
      if (btnFourX == null) {
        break missingId;
      }

      id = R.id.btn_one_x;
      Button btnOneX = rootView.findViewById(id);
      if (btnOneX == null) {
        break missingId;
      }

      id = R.id.btn_selfie_camera;
      Button btnSelfieCamera = rootView.findViewById(id);
      if (btnSelfieCamera == null) {
        break missingId;
      }

      id = R.id.btn_ten_x;
      Button btnTenX = rootView.findViewById(id);
      if (btnTenX == null) {
        break missingId;
      }

      id = R.id.btn_two_x;
      Button btnTwoX = rootView.findViewById(id);
      if (btnTwoX == null) {
        break missingId;
      }

      id = R.id.camera_sb_expose;
      SeekBar cameraSbExpose = rootView.findViewById(id);
      if (cameraSbExpose == null) {
        break missingId;
      }

      id = R.id.drawLiner;
      LinearLayout drawLiner = rootView.findViewById(id);
      if (drawLiner == null) {
        break missingId;
      }

      id = R.id.fpsLabel;
      TextView fpsLabel = rootView.findViewById(id);
      if (fpsLabel == null) {
        break missingId;
      }

      id = R.id.frame_seek_bar;
      FrameLayout frameSeekBar = rootView.findViewById(id);
      if (frameSeekBar == null) {
        break missingId;
      }

      id = R.id.hintText;
      TextView hintText = rootView.findViewById(id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.layoutBtnStart;
      LinearLayout layoutBtnStart = rootView.findViewById(id);
      if (layoutBtnStart == null) {
        break missingId;
      }

      id = R.id.layoutBtnsZoom;
      LinearLayout layoutBtnsZoom = rootView.findViewById(id);
      if (layoutBtnsZoom == null) {
        break missingId;
      }

      id = R.id.rotate_phone;
      LinearLayout rotatePhone = rootView.findViewById(id);
      if (rotatePhone == null) {
        break missingId;
      }

      id = R.id.statusLabel;
      TextView statusLabel = rootView.findViewById(id);
      if (statusLabel == null) {
        break missingId;
      }

      id = R.id.surfaceView;
      OpenGlView surfaceView = rootView.findViewById(id);
      if (surfaceView == null) {
        break missingId;
      }

      id = R.id.titleLabel;
      TextView titleLabel = rootView.findViewById(id);
      if (titleLabel == null) {
        break missingId;
      }

      // The root is passed twice: once as rootView and once as activityExampleRtmp.
      return new StreamActivityBinding(activityExampleRtmp, activityExampleRtmp,
          audioSource, bStartStop, btnFourX, btnOneX, btnSelfieCamera, btnTenX, btnTwoX,
          cameraSbExpose, drawLiner, fpsLabel, frameSeekBar, hintText, layoutBtnStart,
          layoutBtnsZoom, rotatePhone, statusLabel, surfaceView, titleLabel);
    }
    // getResourceName turns the numeric id into its readable package:type/entry form for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
