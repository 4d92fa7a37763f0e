/*
 * Stand-in for firebase-crashlytics' DataCollectionArbiter, which decides whether reports may be
 * sent. Nothing is sent by this stand-in, so it has nothing to decide.
 */
package com.google.firebase.crashlytics.internal.common;

import com.google.firebase.FirebaseApp;

public class DataCollectionArbiter {
    public DataCollectionArbiter(FirebaseApp firebaseApp) {
    }
}
