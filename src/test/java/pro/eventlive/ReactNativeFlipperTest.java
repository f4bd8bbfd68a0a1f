package pro.eventlive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReactNativeFlipperTest {
    @Test
    public void initializeFlipperIsTheReleaseBuildsNoOp() {
        // Links against React Native's own ReactInstanceManager; the release build does nothing.
        ReactNativeFlipper.initializeFlipper(RuntimeEnvironment.getApplication(), null);
    }
}
