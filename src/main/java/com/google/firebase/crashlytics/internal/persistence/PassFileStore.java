/*
 * The second crash reporter's file store: a folder of its own in the app's files directory, so
 * its reports and files never mix with those of the app's own Crashlytics.
 */
package com.google.firebase.crashlytics.internal.persistence;

import android.content.Context;

public class PassFileStore extends FileStore {

    public PassFileStore(Context context) {
        super(context, ".com.google.firebase.crashlytics.pass.files.v1");
    }
}
