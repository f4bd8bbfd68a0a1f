/*
 * Keeps one timestamped text log per session under the shared Documents folder and sends log files
 * to remote storage by HTTP PUT. initialize stores the context and then calls setUniqueID, which
 * builds the file path that customLog appends to, so logging expects that setup to have run. Each
 * upload runs on its own background thread and removes the local copy after success. The class
 * lock, shared by customLog and the delete step, keeps a line from being appended between the size
 * check and the deletion.
 */
package pro.eventlive;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogManager {
    /**
     * Tag for the manager's own logcat messages; customLog uses the caller's tag instead.
     */
    private static final String TAG = "pro.eventlive";

    /**
     * Prefix of every log file name made here, and the filter uploadAllLogFiles uses to pick this
     * device's files.
     */
    private static String uniqueID;
    /**
     * Set only by initialize; initializeLogFile reads it, so initialize must come before any
     * direct setUniqueID call.
     */
    private static Context context;
    /**
     * Null until the first setUniqueID call; each later call points it at a new file, so earlier
     * files stay on disk until uploaded.
     */
    private static String logFilePath;

    /**
     * Default root for upload URLs, replaced when the eventlive.storage.url system property is
     * set.
     */
    private static final String BUNNYCDN_STORAGE_BASE_URL = "https://storage.bunnycdn.com"; 
    private static final String BUNNYCDN_ZONE_NAME = "YOUR_STORAGE_ZONE_NAME";  
    // Only a placeholder: the write key is given at run time by the eventlive.storage.key
    // setting, so that it is never built into the app.
    private static final String BUNNYCDN_API_KEY = "YOUR_BUNNYCDN_API_KEY";  


    public static void initialize(Context appContext, String deviceID) {
        context = appContext;
        setUniqueID(deviceID);
    }

  
    /**
     * Starts a new log file on every call, even with the same ID, because the file name carries
     * the current second.
     */
    public static void setUniqueID(String id) {
        uniqueID = id;
        initializeLogFile();
    }


    private static void initializeLogFile() {
       
        // Second-resolution stamp; two calls within the same second yield the same name and share
        // that file, since customLog appends.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());


        // The app label names the folder, so uploadAllLogFiles finds the same folder again.
        String appName = context.getString(context.getApplicationInfo().labelRes);


        File logDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), appName);


        if (!logDir.exists()) {
            logDir.mkdirs();
        }


        // With ID abc the name is abc_ followed by the stamp and .txt, so it starts with the ID
        // and passes the uploadAllLogFiles filter.
        File logFile = new File(logDir, uniqueID + "_" + timeStamp + ".txt");


        logFilePath = logFile.getAbsolutePath();

        // This first line also creates the file.
        customLog("System", "Log file initialized: " + logFilePath);
    }


    /**
     * Being static synchronized, this locks LogManager.class, the same lock the upload thread
     * takes before deleting, so an append never interleaves with the size check and delete.
     */
    public static synchronized void customLog(String tag, String message) {
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
        String logMessage = timeStamp + " " + message;


        Log.d(tag, logMessage);


        // Opens in append mode and closes after each line, so a finished call has its line written
        // before any later upload measures the file.
        try (FileWriter writer = new FileWriter(logFilePath, true)) {
            writer.write(logMessage + "\n");
        } catch (IOException e) {
            // A failed write is only reported to logcat; the caller is not told.
            Log.e(tag, "Could not write to log file", e);
        }
    }


    /**
     * Uploads only the current session's file, and returns before any network work when
     * setUniqueID has never run.
     */
    public static void uploadLogFile() {
        if (logFilePath == null || logFilePath.isEmpty()) {
            Log.e(TAG, "Log file path is empty. Skipping upload.");
            return;
        }

        File logFile = new File(logFilePath);
        uploadFileToBunnyCDN(logFile);
    }

  
    /**
     * Uses the passed context, so it works before initialize; in that case uniqueID is null and
     * every file in the folder is sent.
     */
    public static void uploadAllLogFiles(Context context) {
        try {


            String appName = context.getString(context.getApplicationInfo().labelRes);


            File logDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), appName);


            File[] logFiles = null;
            if (uniqueID != null) {
                // Prefix match: an ID that is a prefix of another ID also selects that ID's files.
                logFiles = logDirectory.listFiles((dir, name) -> name.startsWith(uniqueID));
            } else {
                logFiles = logDirectory.listFiles();
            }

            // listFiles gives null when the folder is missing or cannot be read.
            if (logFiles == null || logFiles.length == 0) {
                Log.d(TAG, "No log files found to upload.");
                return;
            }
            // Each file starts its own upload thread; the loop does not wait for them.
            for (File logFile : logFiles) {
                uploadFileToBunnyCDN(logFile);
            }

        } catch (Exception e) {
            // Covers failures in label lookup or listing; upload errors happen on the upload
            // threads and are logged there.
            Log.e(TAG, "Failed to upload log files", e);
        }
    }

    private static void uploadFileToBunnyCDN(File fileToUpload) {
        // Checked on the caller's thread, so no thread starts for a missing file.
        if (fileToUpload == null || !fileToUpload.exists() || !fileToUpload.isFile()) {
            Log.e(TAG, "Log file missing. Skipping upload.");
            return;
        }
        new Thread(() -> {
            HttpURLConnection connection = null;
            OutputStream os = null;
            BufferedInputStream bis = null;
            try {
                // Percent-encodes the name so it stays a single path segment under logs/.
                String encodedFileName = Uri.encode(fileToUpload.getName());
                String uploadPath = "logs/" + encodedFileName;
                URL url = new URL(System.getProperty("eventlive.storage.url", BUNNYCDN_STORAGE_BASE_URL) + "/" + BUNNYCDN_ZONE_NAME + "/" + uploadPath);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("PUT");
                connection.setDoOutput(true);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                connection.setRequestProperty("AccessKey", System.getProperty("eventlive.storage.key", BUNNYCDN_API_KEY));
                connection.setRequestProperty("Content-Type", "text/plain");
                // Sends a Content-Length equal to the file size read here, instead of a chunked
                // body, and only that many bytes: lines added meanwhile wait for the next upload.
                long length = fileToUpload.length();
                connection.setFixedLengthStreamingMode(length);
                bis = new BufferedInputStream(new FileInputStream(fileToUpload));
                os = connection.getOutputStream();
                byte[] buffer = new byte[8192];
                int bytesRead;
                long remaining = length;
                // Example: a 20000-byte file goes out as 8192, 8192 and 3616 bytes; a -1 ends the
                // loop early if the file is shorter than measured.
                while (remaining > 0 && (bytesRead = bis.read(buffer, 0, (int) Math.min(buffer.length, remaining))) != -1) {
                    os.write(buffer, 0, bytesRead);
                    remaining -= bytesRead;
                }
                os.flush();
                // Waits for the server's reply, bounded by the 30-second read timeout.
                int responseCode = connection.getResponseCode();
                // The local file is deleted only after a 200 or 201 reply, and only if no line was
                // added to it since it was read. Otherwise it stays on disk for a later upload.
                if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                    Log.d(TAG, "Log file " + fileToUpload.getName() + " uploaded successfully to BunnyCDN");
                    boolean deleted;
                    synchronized (LogManager.class) {
                        deleted = fileToUpload.length() == length && fileToUpload.delete();
                    }
                    if (deleted) {
                        Log.d(TAG, "Log file " + fileToUpload.getName() + " deleted successfully");
                    } else {
                        Log.e(TAG, "Failed to delete log file " + fileToUpload.getName());
                    }
                } else {
                    Log.e(TAG, "Failed to upload log file " + fileToUpload.getName() + ". Status code: " + responseCode);
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to upload log file " + fileToUpload.getName() + ": " + e.getMessage());
            } finally {
                // Each close is tried even if another fails; close errors are dropped because the
                // outcome is already logged.
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException ignored) {}
                }
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException ignored) {}
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }
}
