/*
 * Turns picked content URIs into usable files in the app's cache. openFile copies the stream into
 * cache/file_picker under the name that fileName resolves, and can read the copy back into memory.
 * compressImage re-encodes an image as JPEG into a new temp file in the cache. volumePath reads a
 * storage volume's path by reflection. Failures are swallowed: openFile returns null, and
 * compressImage returns the uri it was given.
 */
package fileutil;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;

import filepicker.PickedFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies picked content into the app's cache and names it.
 */
public final class PickerFiles {
    private PickerFiles() {
    }

    public static PickedFile openFile(Activity activity, Uri uri, boolean loadIntoMemory) {
        // Any failure while opening, naming, copying or reading lands in the catch and yields null
        // instead of an exception.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            String name = fileName(activity, uri);
            File dir = new File(activity.getCacheDir(), "file_picker");
            File file = new File(dir, name);
            // mkdirs creates the folder on first use and has no effect when it already exists.
            dir.mkdirs();
            // REPLACE_EXISTING lets a later pick with the same name overwrite the earlier copy
            // instead of failing with FileAlreadyExistsException.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            byte[] bytes = loadIntoMemory ? Files.readAllBytes(file.toPath()) : null;
            // The size is taken from the copied file on disk, not from the provider.
            return new PickedFile(file.getPath(), name, uri, file.length(), bytes);
        } catch (Exception e) {
            return null;
        }
    }

    // Keeps the original uri when the image can't be decoded or written.
    public static Uri compressImage(Uri uri, int quality, Context context) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // decodeStream returns null for data that is not a decodable image, such as a PDF, and
            // then the uri comes back unchanged.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return uri;
            }
            // createTempFile inserts a unique part between "IMG_" and ".jpg", so repeated
            // compressions never overwrite each other.
            File file = File.createTempFile("IMG_", ".jpg", context.getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                // quality is the JPEG quality, from 0 to 100, that Bitmap.compress takes.
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
            return Uri.fromFile(file);
        } catch (Exception e) {
            return uri;
        }
    }

    public static String fileName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver()
                .query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            // Falls back to the uri's last path segment when the provider returns no cursor or no
            // row.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return uri.getLastPathSegment();
    }

    public static String volumePath(Class volumeClass, Object volume) throws ReflectiveOperationException {
        // From API 30 the volume's getDirectory File is used; below that the method named getPath
        // is called and its result cast to String. A missing method throws NoSuchMethodException,
        // which is a ReflectiveOperationException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return ((File) volumeClass.getMethod("getDirectory").invoke(volume)).getPath();
        }
        return (String) volumeClass.getMethod("getPath").invoke(volume);
    }
}
