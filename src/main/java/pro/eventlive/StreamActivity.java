package pro.eventlive;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;

import pro.eventlive.databinding.StreamActivityBinding;

/**
 * The launcher screen: starts the log file, shows the stream layout and adds the live mic levels.
 */
public class StreamActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // First, so that the log file exists before anything logs.
        LogManager.initialize(getApplicationContext(),
                Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

        StreamActivityBinding binding = StreamActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.drawLiner.addView(new MicIndicator(this));
    }
}
