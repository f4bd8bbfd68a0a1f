/*
 * Checks that SafeOpenGlView answers a render error by calling stop on itself. If stop throws, the
 * exception must be logged under the SafeOpenGlView tag and not propagate out of onRenderError.
 */
package pro.eventlive;

import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SafeOpenGlViewTest {
    /**
     * A Mockito spy runs the real view but lets the tests verify the stop call and make it throw.
     */
    private final SafeOpenGlView view = spy(new SafeOpenGlView(RuntimeEnvironment.getApplication()));

    @Test
    public void renderErrorStopsTheView() {
        view.onRenderError(new RuntimeException("render failed"));
        verify(view).stop();
    }

    @Test
    public void renderErrorOnlyLogsAStopThatThrows() {
        IllegalStateException stopError = new IllegalStateException("stop failed");
        doThrow(stopError).when(view).stop();
        view.onRenderError(new RuntimeException("render failed"));
        verify(view).stop();
        // Identity comparison: the logged throwable must be the very exception that stop threw.
        assertTrue(ShadowLog.getLogsForTag("SafeOpenGlView").stream().anyMatch(log -> log.throwable == stopError));
    }
}
