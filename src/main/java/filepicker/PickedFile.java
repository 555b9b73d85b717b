/*
 * An immutable description of one picked file; PickerFiles fills bytes only when a load into
 * memory was asked for and leaves it null otherwise.
 */
package filepicker;

import android.net.Uri;

/**
 * Holds a picked file: its copy's path, name, source uri, size and, when loaded, its bytes.
 */
public class PickedFile {
    public final String path;
    public final String name;
    public final Uri uri;
    public final long size;
    public final byte[] bytes;

    public PickedFile(String path, String name, Uri uri, long size, byte[] bytes) {
        this.path = path;
        this.name = name;
        this.uri = uri;
        this.size = size;
        this.bytes = bytes;
    }

    @Override
    public String toString() {
        // Prints the name, size and path, for example "a.pdf (1024 bytes) at
        // /cache/file_picker/a.pdf"; the uri and bytes are left out.
        return name + " (" + size + " bytes) at " + path;
    }
}
