/*
 * Runs LogManager against a local HTTP storage server that each test starts fresh, and checks two
 * things. Log lines must land in one file per device ID under Documents/Stream. Uploads must send
 * a file's bytes, delete the file only once it is stored, and keep it when the server refuses or
 * cannot be reached. Each test points LogManager at the server through the eventlive.storage.url
 * system property. stopStorage clears both properties, so a key that one test sets does not carry
 * into the next. Uploads finish later than the call returns, so the tests poll with waitFor
 * instead of checking at once.
 */
package pro.eventlive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import storage.StorageServer;

@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {
    /**
     * Start of every log line: date, time to the millisecond, then one space. The tests append the
     * expected message text to this pattern.
     */
    private static final String LINE = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{3} ";
    /**
     * Key the server accepts by default. uploadLogFileStoresItsBytesAndDeletesIt sets no key
     * property and still expects success, so LogManager must send this key when none is
     * configured.
     */
    private static final String KEY = "YOUR_BUNNYCDN_API_KEY";

    /**
     * A new empty folder per test, so the final test can assert that nothing was stored.
     */
    @Rule
    public TemporaryFolder storageFolder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The folder that onlyFile searches, where LogManager's files are expected to appear.
     */
    private final File logDir = new File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOCUMENTS), "Stream");
    private StorageServer server;

    @Before
    public void startStorage() throws Exception {
        startStorage(KEY);
    }

    /**
     * Port 0 lets the server pick a free port. The URL property is set only after that, so it
     * carries the real port.
     */
    private void startStorage(String key) throws Exception {
        server = new StorageServer(storageFolder.getRoot().toPath(), key, 0);
        System.setProperty("eventlive.storage.url", "http://127.0.0.1:" + server.port());
    }

    @After
    public void stopStorage() {
        server.stop();
        // Clearing the key matters because uploadLogFileSendsTheKeyGivenByTheSetting sets it, and
        // the default-key tests would otherwise send that key.
        System.clearProperty("eventlive.storage.url");
        System.clearProperty("eventlive.storage.key");
    }

    @Test
    public void linesGoToTheCurrentFileAndANewIdStartsANewFile() throws Exception {
        LogManager.initialize(app, "first");
        LogManager.customLog("Test", "one");
        // A new ID starts a second file, which also opens with its own header line. That is why
        // each file is expected to hold two lines, for example "first" holds the header plus
        // "one".
        LogManager.setUniqueID("second");
        LogManager.customLog("Test", "two");

        List<String> first = Files.readAllLines(onlyFile("first").toPath());
        assertEquals(2, first.size());
        assertTrue(first.get(0).matches(LINE + "Log file initialized: .*first_.*"));
        assertTrue(first.get(1).matches(LINE + "one"));
        List<String> second = Files.readAllLines(onlyFile("second").toPath());
        assertEquals(2, second.size());
        assertTrue(second.get(1).matches(LINE + "two"));
    }

    @Test
    public void uploadLogFileStoresItsBytesAndDeletesIt() throws Exception {
        LogManager.initialize(app, "my device");
        File log = onlyFile("my device");
        byte[] bytes = Files.readAllBytes(log.toPath());

        LogManager.uploadLogFile();

        // The file is deleted only after the server has accepted it, so waiting for deletion is
        // enough before reading the stored copy.
        waitFor(() -> !log.exists());
        assertArrayEquals(bytes, Files.readAllBytes(stored(log.getName())));
    }

    @Test
    public void uploadLogFileSendsTheKeyGivenByTheSetting() throws Exception {
        // The server is restarted with a key that differs from KEY, so the upload succeeds only if
        // LogManager takes its key from the property set below.
        server.stop();
        startStorage("key given at run time");
        System.setProperty("eventlive.storage.key", "key given at run time");
        LogManager.initialize(app, "keyed");
        File log = onlyFile("keyed");

        LogManager.uploadLogFile();

        waitFor(() -> !log.exists());
        assertTrue(Files.exists(stored(log.getName())));
    }

    @Test
    public void uploadLogFileKeepsTheFileWhenRefusedOrUnreachable() throws Exception {
        // The server now expects a key LogManager does not send, so the upload is refused with 401
        // and the file must stay.
        server.stop();
        startStorage("another key");
        LogManager.initialize(app, "device");
        File log = onlyFile("device");

        LogManager.uploadLogFile();
        waitFor(() -> logged("Status code: 401"));
        assertTrue(log.exists());
        assertFalse(Files.exists(stored(log.getName())));

        // With the server stopped the connection fails, and the log line expected for that case
        // starts with the file's name and a colon.
        server.stop();
        LogManager.uploadLogFile();
        waitFor(() -> logged(log.getName() + ": "));
        assertTrue(log.exists());
    }

    @Test
    public void uploadAllLogFilesSendsOnlyTheCurrentIdsFiles() throws Exception {
        LogManager.initialize(app, "alpha");
        File current = onlyFile("alpha");
        // An older file with the current ID is expected to be uploaded, while a file with another
        // ID must stay untouched. The fixed timestamps only have to fit the name pattern.
        File older = new File(logDir, "alpha_20260101_000000.txt");
        File other = new File(logDir, "beta_20260101_000000.txt");
        Files.writeString(older.toPath(), "older\n");
        Files.writeString(other.toPath(), "other\n");

        LogManager.uploadAllLogFiles(app);

        waitFor(() -> !current.exists() && !older.exists());
        assertEquals("older\n", Files.readString(stored(older.getName())));
        assertTrue(Files.exists(stored(current.getName())));
        assertTrue(other.exists());
        assertFalse(Files.exists(stored(other.getName())));
    }

    @Test
    public void uploadAllLogFilesSendsNothingFromAnEmptyOrMissingFolder() throws Exception {
        // Deleting the only file leaves an empty folder for the first call, and deleting the
        // folder leaves none for the second. Each case must log the message once, giving a count
        // of 2.
        LogManager.initialize(app, "alpha");
        assertTrue(onlyFile("alpha").delete());
        LogManager.uploadAllLogFiles(app);
        assertTrue(logDir.delete());
        LogManager.uploadAllLogFiles(app);

        assertEquals(2, ShadowLog.getLogsForTag("pro.eventlive").stream()
                .filter(log -> log.msg.equals("No log files found to upload.")).count());
        assertEquals(0, storageFolder.getRoot().list().length);
    }

    /**
     * Asserts that exactly one file carries the ID prefix and that its name follows <id>_<8
     * digits>_<6 digits>.txt.
     */
    private File onlyFile(String id) {
        File[] files = logDir.listFiles((dir, name) -> name.startsWith(id + "_"));
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches(id + "_\\d{8}_\\d{6}\\.txt"));
        return files[0];
    }

    /**
     * The server saves each PUT path under its folder, so this is where a file uploaded to the
     * zone's logs/ path ends up.
     */
    private Path stored(String name) {
        return storageFolder.getRoot().toPath().resolve("YOUR_STORAGE_ZONE_NAME/logs/" + name);
    }

    /**
     * Searches the log lines Robolectric captured under LogManager's tag.
     */
    private static boolean logged(String part) {
        return ShadowLog.getLogsForTag("pro.eventlive").stream().anyMatch(log -> log.msg.contains(part));
    }

    /**
     * Checks the condition every 20 ms and fails with "timed out" after 10 seconds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }
}
