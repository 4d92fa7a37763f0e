/*
 * Stand-in for firebase-crashlytics' CommonUtils: reads the mapping file id and the native build
 * ids from the app's resources (com.google.firebase.crashlytics.mapping_file_id and the
 * build_ids_lib/_arch/_build_id string arrays), which a build may add; absent, they are null and
 * empty.
 */
package com.google.firebase.crashlytics.internal.common;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

public class CommonUtils {
    private static final String PREFIX = "com.google.firebase.crashlytics.";

    public static String getMappingFileId(Context context) {
        int id = getResourceId(context, "mapping_file_id", "string");
        return id == 0 ? null : context.getResources().getString(id);
    }

    public static List<BuildIdInfo> getBuildIdInfo(Context context) {
        List<BuildIdInfo> buildIdInfoList = new ArrayList<>();
        int libsId = getResourceId(context, "build_ids_lib", "array");
        int archsId = getResourceId(context, "build_ids_arch", "array");
        int buildIdsId = getResourceId(context, "build_ids_build_id", "array");
        if (libsId == 0 || archsId == 0 || buildIdsId == 0) {
            return buildIdInfoList;
        }
        Resources resources = context.getResources();
        String[] libs = resources.getStringArray(libsId);
        String[] archs = resources.getStringArray(archsId);
        String[] buildIds = resources.getStringArray(buildIdsId);
        for (int i = 0; i < libs.length && i < archs.length && i < buildIds.length; i++) {
            buildIdInfoList.add(new BuildIdInfo(libs[i], archs[i], buildIds[i]));
        }
        return buildIdInfoList;
    }

    private static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(PREFIX + name, type, context.getPackageName());
    }
}
