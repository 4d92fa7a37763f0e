/*
 * Stand-in for the Facebook SDK's FacebookContentProvider (social service): hands the Facebook app
 * the attachments (photos) a share call stored for it, by content://<authority>/<call id>/<name>,
 * read-only, from the attachment folder in the app's cache. Nothing else is served.
 */
package com.facebook;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class FacebookContentProvider extends ContentProvider {
    static final String ATTACHMENTS_DIR = "com.facebook.NativeAppCallAttachmentStore.files";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> parts = uri.getPathSegments();
        if (parts.size() != 2) {
            throw new FileNotFoundException("No attachment at " + uri);
        }
        File file = new File(new File(new File(getContext().getCacheDir(), ATTACHMENTS_DIR), parts.get(0)), parts.get(1));
        if (!file.isFile()) {
            throw new FileNotFoundException("No attachment at " + uri);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
