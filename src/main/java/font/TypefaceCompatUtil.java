/*
 * Copies a raw resource into a fresh temp file in the app cache directory and memory-maps it
 * read-only, or maps the file descriptor behind a content Uri directly. Both paths return null on
 * failure instead of throwing. For a resource, getTempFile must yield a file before
 * copyResourceToFile fills it, and mapResource deletes that file afterward. Stream copying lifts
 * StrictMode's disk-write check for the calling thread and restores the previous policy afterward.
 */
package font;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.StrictMode;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class TypefaceCompatUtil {
    /**
     * Names take the form ".font" + pid + "-" + tid + "-" + index. For pid 1234 and tid 5678 it
     * tries ".font1234-5678-0" through "-99". createNewFile returns false for an existing name,
     * and an IOException is skipped, so it moves to the next index. If all 100 fail, it returns
     * null.
     */
    public static File getTempFile(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(".font");
        stringBuilder.append(Process.myPid());
        stringBuilder.append("-");
        stringBuilder.append(Process.myTid());
        stringBuilder.append("-");
        String prefix = stringBuilder.toString();
        for (int i = 0; i < 100; i++) {
            File file = new File(context.getCacheDir(), prefix + i);
            try {
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException ignored) {
            }
        }
        return null;
    }

    /**
     * Returns null when no temp file could be created or the copy failed. The finally block
     * deletes the temp file on every path, including after mapFile has returned a buffer.
     */
    public static ByteBuffer mapResource(Context context, Resources resources, int resourceId) {
        File tempFile = getTempFile(context);
        if (tempFile == null) {
            return null;
        }
        try {
            if (copyResourceToFile(tempFile, resources, resourceId)) {
                return mapFile(tempFile);
            }
            return null;
        } finally {
            tempFile.delete();
        }
    }

    public static ByteBuffer mapUri(Context context, CancellationSignal cancellationSignal, Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();
        // The descriptor is closed by try-with-resources. A null descriptor yields null. Only
        // IOException is caught, so a cancellation exception from the resolver still propagates.
        try (ParcelFileDescriptor openFileDescriptor = contentResolver.openFileDescriptor(uri, "r", cancellationSignal)) {
            if (openFileDescriptor == null) {
                return null;
            }
            try (FileInputStream fileInputStream = new FileInputStream(openFileDescriptor.getFileDescriptor())) {
                FileChannel channel = fileInputStream.getChannel();
                // Maps the whole content from offset 0 up to the channel's current size.
                return channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
            }
        } catch (IOException ignored) {
            return null;
        }
    }

    private static ByteBuffer mapFile(File file) {
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            FileChannel channel = fileInputStream.getChannel();
            return channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
        } catch (IOException ignored) {
            return null;
        }
    }

    /**
     * Null is ignored and close errors are swallowed, so it can run in finally blocks without
     * masking the result.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The stream is closed even when copying fails. An unknown resource id makes openRawResource
     * throw, and that is not caught here.
     */
    public static boolean copyResourceToFile(File file, Resources resources, int resourceId) {
        InputStream inputStream = null;
        try {
            inputStream = resources.openRawResource(resourceId);
            boolean copyStreamToFile = copyStreamToFile(file, inputStream);
            return copyStreamToFile;
        } finally {
            closeQuietly(inputStream);
        }
    }

    public static boolean copyStreamToFile(File file, InputStream inputStream) {
        // allowThreadDiskWrites returns the previous policy, which the finally block restores.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        FileOutputStream fileOutputStream = null;
        try {
            // Append mode false truncates any existing content before writing.
            fileOutputStream = new FileOutputStream(file, false);
            byte[] buffer = new byte[1024];
            while (true) {
                // Copies in 1024-byte chunks until read returns -1. For a 2500-byte stream the
                // writes are 1024, 1024 and 452 bytes.
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.getMessage());
            return false;
        } finally {
            closeQuietly(fileOutputStream);
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }
}
