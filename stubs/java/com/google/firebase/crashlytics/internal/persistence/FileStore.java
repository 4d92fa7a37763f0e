/*
 * Stand-in for firebase-crashlytics' FileStore: the folder in the app's files directory where
 * crash reports (reports/) and other Crashlytics files are kept.
 */
package com.google.firebase.crashlytics.internal.persistence;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileStore {
    private final File rootDir;
    private final File reportsDir;

    public FileStore(Context context) {
        this(context, ".com.google.firebase.crashlytics.files.v1");
    }

    protected FileStore(Context context, String rootDirName) {
        rootDir = new File(context.getFilesDir(), rootDirName);
        reportsDir = new File(rootDir, "reports");
        reportsDir.mkdirs();
    }

    public File getCommonFile(String filename) {
        return new File(rootDir, filename);
    }

    public File getReportFile(String filename) {
        return new File(reportsDir, filename);
    }

    /** The report files, oldest name first. */
    public List<File> getReports() {
        File[] files = reportsDir.listFiles();
        List<File> reports = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        reports.sort(null);
        return reports;
    }
}
