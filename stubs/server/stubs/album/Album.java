// A stand-in for the device's photo album (the media provider), which the host lacks: an image the
// app saves to the album (MediaStore.Images.Media.insertImage) is written to a file under
// target/album/ in the working directory, whose path is printed, so that a person trying the app can
// take it out (e.g. hold a saved QR code before the camera stand-in in another run). Own code.
package stubs.album;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

public class Album extends ContentProvider {
    /** Puts the album on the device, as the media provider. */
    public static void install() {
        Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, System.currentTimeMillis());
    }

    /** The image's file, to be written. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File("target/album", uri.getLastPathSegment() + ".jpg").getAbsoluteFile();
        file.getParentFile().mkdirs();
        System.out.println("Saved to the album: " + file);
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Gives null here; the platform's media provider answers a query with a cursor.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }
}
