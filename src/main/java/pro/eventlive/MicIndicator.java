/*
 * Shows live left and right microphone levels as two vertical bars. Attaching the view opens an
 * AudioRecord capture and a background HandlerThread whose runnable reads a 48 kHz 16-bit stereo
 * block and turns each channel's RMS into a level from 0 to 100. It posts the levels to the UI
 * thread and re-posts itself. setMicLevels clamps the levels into the fields that LevelView draws,
 * coloring each bar by its level. Detaching stops capture and joins the thread.
 */
package pro.eventlive;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class MicIndicator extends LinearLayout {
    private static final int SAMPLE_RATE = 48000;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_STEREO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Full scale for levels and bar heights; setMicLevels clamps into 0..MAX_LEVEL.
     */
    private static final int MAX_LEVEL = 100;

    private AudioRecord audioRecord;
    /**
     * Set through setMicLevels, which updateMicLevel reaches through post, so writes and onDraw
     * reads both happen on the UI thread.
     */
    private int leftLevel = 0;
    private int rightLevel = 0;
    /**
     * Shared by both bars; its color is reset before each rectangle.
     */
    private Paint paint;
    private LevelView levelView;
    /**
     * Replaced in startRecording by a handler on the audio thread's looper, and cleared in
     * stopRecording after that thread ends.
     */
    private Handler handler;
    private Runnable micLevelRunnable;
    /**
     * Guards start and stop against repeats, and ends the polling loop once cleared.
     */
    private boolean isRecording = false;
    private HandlerThread handlerThread;

    public MicIndicator(Context context) {
        super(context);
        init(context);
    }

    public MicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        levelView = new LevelView(context);
        addView(levelView);

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        handler = new Handler();

        micLevelRunnable = new Runnable() {
            @Override
            public void run() {
                if (isRecording) {
                    updateMicLevel();
                    handler.postDelayed(this, 30);
                }
            }
        };

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);

        params.gravity = Gravity.BOTTOM | Gravity.START;

        // Padding values are raw pixels.
        setPadding(16, 16, 16, 0);
    }


    /**
     * Capture follows window attachment, so a view that is never attached never opens the
     * microphone.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startRecording();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRecording();
    }

    /**
     * Returns at once when already recording, so a second attach cannot open a second recorder.
     */
    private void startRecording() {
        if (isRecording) return;

        try {
            // Smallest buffer the device allows for this format; updateMicLevel still reads in
            // fixed 2048-sample blocks.
            int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT, bufferSize);

            // A recorder can be built yet unusable; this check sends that case down the same
            // failure path as an exception.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("AudioRecord initialization failed");
            }

            audioRecord.startRecording();
            // Set before the runnable is posted, so its first run does not see false and stop.
            isRecording = true;

            handlerThread = new HandlerThread("AudioProcessingThread");
            handlerThread.start();
            // Reads block, so they run on this thread's looper and not on the UI thread.
            handler = new Handler(handlerThread.getLooper());

            micLevelRunnable = new Runnable() {
                @Override
                public void run() {
                    if (isRecording) {
                        updateMicLevel();
                        // The delay counts from the end of a read, so each cycle lasts the read
                        // time plus 20 ms.
                        handler.postDelayed(this, 20);
                    }
                }
            };
            handler.post(micLevelRunnable);
        } catch (Exception e) {
            Log.e("EvLive", "Error starting recording", e);
            // stopRecording does nothing before isRecording is set, so a recorder that did not
            // start is released here.
            if (!isRecording && audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
            // Cleans up whatever did start when the failure came after isRecording was set.
            stopRecording();
        }
    }

    private void stopRecording() {
        if (!isRecording) return;

        // Cleared first so a running runnable does not re-post itself; removeCallbacks then drops
        // any pending one.
        isRecording = false;
        handler.removeCallbacks(micLevelRunnable);

        if (audioRecord != null) {
            try {
                audioRecord.stop();
                audioRecord.release();
            } catch (Exception e) {
                Log.e("EvLive", "Error stopping recording", e);
            } finally {
                audioRecord = null;
            }
        }

        if (handlerThread != null) {
            // quitSafely lets messages already due run, then join waits for the thread to end; on
            // interrupt the thread and handler fields are kept.
            handlerThread.quitSafely();
            try {
                handlerThread.join();
                handlerThread = null;
                handler = null;
            } catch (InterruptedException e) {
                Log.e("EvLive", "Error stopping handler thread", e);
            }
        }
    }

    private void updateMicLevel() {
        // Read once into a local so stopRecording clearing the field mid-call cannot cause a null
        // dereference here.
        AudioRecord record = audioRecord;
        if (record == null) return;

        // 2048 shorts hold 1024 stereo frames, about 21 ms of audio at 48 kHz.
        short[] buffer = new short[2048];
        // With stereo the count of samples read covers both channels, so each channel gets half.
        int samplesRead = record.read(buffer, 0, buffer.length);

        if (samplesRead > 0) {
            short[] leftChannel = new short[samplesRead / 2];
            short[] rightChannel = new short[samplesRead / 2];

            // Samples are interleaved: left, right, left, right, ...
            for (int i = 0; i < samplesRead; i += 2) {
                leftChannel[i / 2] = buffer[i];
                if (i + 1 < samplesRead) {
                    rightChannel[i / 2] = buffer[i + 1];
                }
            }

            double leftDecibels = calculateNormalizedDecibels(leftChannel, leftChannel.length);
            double rightDecibels = calculateNormalizedDecibels(rightChannel, rightChannel.length);

            // Dividing by 100 and multiplying by 100 leaves the value unchanged; the cast
            // truncates, so 71.1 becomes 71.
            int scaledLeftLevel = (int) ((leftDecibels / 100.0) * 100);
            int scaledRightLevel = (int) ((rightDecibels / 100.0) * 100);

            // post hands the values to the UI thread, where invalidate and drawing run.
            post(() -> setMicLevels(scaledLeftLevel, scaledRightLevel));
        }
    }

    /**
     * Each square is at most 32768 squared, which fits an int, and the sum is kept in a double.
     * Full-scale RMS 32767 gives 20·log10(1)+94 = 94; minus the 30 floor that is 64, and 64/90·100
     * ≈ 71.1. Silence gives log10(0), negative infinity, which the floor raises to 30 and so maps
     * to 0.
     */
    private double calculateNormalizedDecibels(short[] samples, int length) {
        double rms = 0;

        for (int i = 0; i < length; i++) {
            rms += samples[i] * samples[i];
        }

        rms = Math.sqrt(rms / length);
        final double AVERAGE_NOISE_LEVEL = 30.0;
        final double MAX_ABOVE_AVERAGE_RANGE = 90.0;

        // dBFS shifted by 94 dB into a positive range
        double decibels = 20 * Math.log10(rms / Short.MAX_VALUE) + 94.0;
        decibels = Math.max(decibels, AVERAGE_NOISE_LEVEL);
        decibels = Math.max(decibels - AVERAGE_NOISE_LEVEL, 0.0);
        double normalizedDecibels = (decibels / MAX_ABOVE_AVERAGE_RANGE) * 100.0;

        return Math.min(normalizedDecibels, 100.0);
    }

    public void setMicLevels(int leftLevel, int rightLevel) {
        // Clamps to 0..100, so callers may pass any int.
        this.leftLevel = Math.min(Math.max(leftLevel, 0), MAX_LEVEL);
        this.rightLevel = Math.min(Math.max(rightLevel, 0), MAX_LEVEL);
        levelView.invalidate();
    }

    /**
     * Draws two 16-pixel bars, left at x 35–51 and right at x 59–75, on a track running from y 225
     * down to height-225.
     */
    private class LevelView extends View {
        public LevelView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int width = getWidth();
            int height = getHeight();
            // Track length, with 225 pixels kept free at top and bottom. Example: height 1250
            // gives 800, so level 50 fills 400 pixels, from y 625 to 1025.
            float barHeight = height - 450;
            float leftBarHeight = barHeight * leftLevel / MAX_LEVEL;
            float rightBarHeight = barHeight * rightLevel / MAX_LEVEL;

            int leftColor = getColorForLevel(leftLevel);
            int rightColor = getColorForLevel(rightLevel);

            paint.setColor(leftColor);
            canvas.drawRect(35, height - 225 - leftBarHeight, 51, height - 225, paint);

            paint.setColor(rightColor);
            canvas.drawRect(59, height - 225 - rightBarHeight, 75, height - 225, paint);

            // Translucent gray fills the unlit part of each track, from the top down to the
            // colored part.
            paint.setColor(0x80CCCCCC);
            canvas.drawRect(35, 225, 51, height - 225 - leftBarHeight, paint);
            canvas.drawRect(59, 225, 75, height - 225 - rightBarHeight, paint);
        }

        /**
         * Levels 0–60 are green, 61–80 orange and above 80 red, all with the same partial alpha.
         */
        private int getColorForLevel(int level) {
            if (level <= 60) {
                return 0xCC00FF00;
            } else if (level <= 80) {
                return 0xCCFF8000;
            } else {
                return 0xCCFF0000;
            }
        }
    }
}
