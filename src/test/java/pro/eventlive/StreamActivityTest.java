/*
 * Launches StreamActivity under Robolectric with a fixed ANDROID_ID and a fake microphone. It
 * checks the layout, the log file named after that ID, and the MicIndicator's level bars, drawing
 * its LevelView into a bitmap and reading pixel colours. The fake source counts its reads, so the
 * test can show that polling stops once the activity is destroyed. Native graphics mode makes
 * drawing produce real pixels to sample.
 */
package pro.eventlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StreamActivityTest {
    /**
     * Colours are ARGB. GREY is the unlit part of a bar, and NONE (fully transparent) is what lies
     * outside the bars.
     */
    private static final int GREEN = 0xCC00FF00;
    private static final int ORANGE = 0xCCFF8000;
    private static final int RED = 0xCCFF0000;
    private static final int GREY = 0x80CCCCCC;
    private static final int NONE = 0;
    // LevelView is drawn 1000 px high: its bars run from y 225 down to y 775.
    private static final int HEIGHT = 1000;

    /**
     * Counts reads from the fake audio source. It can be bumped off the test thread, hence the
     * atomic.
     */
    private final AtomicInteger reads = new AtomicInteger();
    private ActivityController<StreamActivity> controller;

    @Before
    public void startScreen() {
        // Set before setup, so onCreate reads "device42" and the log file is named after it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device42");
        // A loud left channel and a silent right one, interleaved left, right, ...
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                reads.incrementAndGet();
                for (int i = 0; i < size; i += 2) {
                    // Stepping i by 2 walks left samples only. i%4 alternates them between +20000
                    // and -20000, so the left RMS is 20000 while every right sample is 0.
                    data[offset + i] = (short) (i % 4 == 0 ? 20000 : -20000);
                    data[offset + i + 1] = 0;
                }
                return size;
            }
        });
        // setup takes the activity through create, start and resume, so onCreate has already added
        // the MicIndicator.
        controller = Robolectric.buildActivity(StreamActivity.class).setup();
    }

    @After
    public void stopScreen() {
        // Null when a test has destroyed the activity itself, which avoids destroying it twice.
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void startShowsTheStreamScreenAndStartsTheLogFile() throws Exception {
        StreamActivity activity = controller.get();
        assertNotNull(activity.findViewById(R.id.b_start_stop));
        assertNotNull(activity.findViewById(R.id.camera_sb_expose));
        assertTrue(activity.findViewById(R.id.surfaceView) instanceof SafeOpenGlView);
        ViewGroup drawLiner = activity.findViewById(R.id.drawLiner);
        assertTrue(drawLiner.getChildAt(0) instanceof MicIndicator);

        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOCUMENTS), "Stream");
        File[] logs = dir.listFiles();
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName(), logs[0].getName().matches("device42_\\d{8}_\\d{6}\\.txt"));
        assertTrue(Files.readString(logs[0].toPath()).contains("Log file initialized"));
    }

    @Test
    public void micIndicatorDrawsLiveLevelsUntilDestroyed() throws Exception {
        MicIndicator mic = (MicIndicator) ((ViewGroup) controller.get().findViewById(R.id.drawLiner)).getChildAt(0);
        int[] bars = null;
        // Polls for up to 5 seconds until the left bar near the bottom leaves grey, which means
        // the first measured levels have been drawn.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            runPolls();
            bars = draw(mic, 770);
            if (!near(GREY, bars[0])) {
                break;
            }
        }
        // Left: rms 20000 gives level 66, an orange bar lit up to y 412; right is silent.
        assertColor(ORANGE, bars[0]);
        assertColor(GREY, bars[1]);
        // Rows 414 and 410 sit two pixels either side of the lit edge at 412, leaving room for
        // rounding.
        assertColor(ORANGE, draw(mic, 414)[0]);
        assertColor(GREY, draw(mic, 410)[0]);

        // After destroy, further polls must cause no more reads from the source, which shows the
        // mic has stopped.
        controller.destroy();
        controller = null;
        int readsAfterStop = reads.get();
        for (int i = 0; i < 5; i++) {
            runPolls();
        }
        assertEquals(readsAfterStop, reads.get());
    }

    @Test
    public void setMicLevelsColoursByLevelAndClamps() {
        MicIndicator mic = new MicIndicator(RuntimeEnvironment.getApplication());
        // Boundary pairs: 60 is green and 61 orange here, then 80 is orange and 81 red below.
        mic.setMicLevels(60, 61);
        int[] bottom = draw(mic, 774);
        assertColor(GREEN, bottom[0]);
        assertColor(ORANGE, bottom[1]);
        mic.setMicLevels(81, 80);
        bottom = draw(mic, 774);
        assertColor(RED, bottom[0]);
        assertColor(ORANGE, bottom[1]);

        // Above 100 the bar stops at the top; below 0 nothing is lit and nothing is drawn below.
        mic.setMicLevels(150, -5);
        // Row 226 is just inside the bar top at 225, and 220 lies above the bars, so it must be
        // empty.
        int[] top = draw(mic, 226);
        assertColor(RED, top[0]);
        assertColor(GREY, top[1]);
        assertColor(NONE, draw(mic, 220)[0]);
        // Level -5 leaves the right bar grey down to 774, and row 777, past the bottom at 775, is
        // empty.
        assertColor(GREY, draw(mic, 774)[1]);
        assertColor(NONE, draw(mic, 777)[1]);
    }

    /** Lets 20 ms of the looper clock pass, the mic's poll interval, and runs the posted levels. */
    private static void runPolls() throws InterruptedException {
        // idleFor moves the looper clock on by one poll interval. The real sleep gives time for
        // work that does not follow the looper clock, and the last idle runs whatever that work
        // posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the mic's LevelView and reads the left and right bars at row y. */
    private static int[] draw(MicIndicator mic, int y) {
        // The LevelView is the MicIndicator's first child.
        View levelView = mic.getChildAt(0);
        // A fixed 100 by HEIGHT layout makes the bar positions, and so the sampled rows,
        // repeatable.
        levelView.layout(0, 0, 100, HEIGHT);
        Bitmap bitmap = Bitmap.createBitmap(100, HEIGHT, Bitmap.Config.ARGB_8888);
        levelView.draw(new Canvas(bitmap));
        // Columns 43 and 67 fall inside the left and right bars.
        return new int[] {bitmap.getPixel(43, y), bitmap.getPixel(67, y)};
    }

    private static void assertColor(int expected, int actual) {
        assertTrue(String.format("expected %08X, was %08X", expected, actual), near(expected, actual));
    }

    /** Blending rounds a channel by a step or two. */
    private static boolean near(int expected, int actual) {
        // Compares all four 8-bit channels, alpha included, with a tolerance of 2. For example,
        // 0xCC against 0xCA passes, but 0xC9 fails.
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs(((expected >>> shift) & 0xFF) - ((actual >>> shift) & 0xFF)) > 2) {
                return false;
            }
        }
        return true;
    }
}
