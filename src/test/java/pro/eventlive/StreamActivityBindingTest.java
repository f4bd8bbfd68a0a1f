/*
 * Checks the stream_activity view binding. inflate must give every field the view whose ID
 * matches. bind must throw a NullPointerException that names the full resource ID of a missing
 * required view.
 */
package pro.eventlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pro.eventlive.databinding.StreamActivityBinding;

@RunWith(RobolectricTestRunner.class)
public class StreamActivityBindingTest {
    private final LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());

    @Test
    public void inflateHandsBackEveryViewOfTheLayout() {
        StreamActivityBinding b = StreamActivityBinding.inflate(inflater);

        // The layout's root view is itself exposed as the activityExampleRtmp field.
        assertSame(b.getRoot(), b.activityExampleRtmp);
        assertTrue(b.surfaceView instanceof SafeOpenGlView);
        // This array and ids below are parallel, compared by index, so an entry added or moved in
        // one must change the other the same way.
        View[] views = {b.audioSource, b.bStartStop, b.btnFourX, b.btnOneX, b.btnSelfieCamera,
                b.btnTenX, b.btnTwoX, b.cameraSbExpose, b.drawLiner, b.fpsLabel, b.frameSeekBar,
                b.hintText, b.layoutBtnStart, b.layoutBtnsZoom, b.rotatePhone, b.statusLabel,
                b.surfaceView, b.titleLabel};
        int[] ids = {R.id.audio_source, R.id.b_start_stop, R.id.btn_four_x, R.id.btn_one_x,
                R.id.btn_selfie_camera, R.id.btn_ten_x, R.id.btn_two_x, R.id.camera_sb_expose,
                R.id.drawLiner, R.id.fpsLabel, R.id.frame_seek_bar, R.id.hintText,
                R.id.layoutBtnStart, R.id.layoutBtnsZoom, R.id.rotate_phone, R.id.statusLabel,
                R.id.surfaceView, R.id.titleLabel};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], views[i].getId());
        }
    }

    @Test
    public void bindNamesTheMissingView() {
        // Inflating with no parent gives a detached tree, and removing hintText from it leaves
        // exactly one required view missing for bind.
        View root = inflater.inflate(R.layout.stream_activity, null);
        View hintText = root.findViewById(R.id.hintText);
        ((ViewGroup) hintText.getParent()).removeView(hintText);

        NullPointerException e = assertThrows(NullPointerException.class,
                () -> StreamActivityBinding.bind(root));
        // The message uses the full resource name, package:id/name, not just the field name.
        assertEquals("Missing required view with ID: pro.eventlive:id/hintText", e.getMessage());
    }
}
