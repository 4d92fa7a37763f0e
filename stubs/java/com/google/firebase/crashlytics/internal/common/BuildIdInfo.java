/*
 * Stand-in for firebase-crashlytics' BuildIdInfo: the build id of one native library for one ABI.
 */
package com.google.firebase.crashlytics.internal.common;

public class BuildIdInfo {
    private final String libraryName;
    private final String arch;
    private final String buildId;

    public BuildIdInfo(String libraryName, String arch, String buildId) {
        this.libraryName = libraryName;
        this.arch = arch;
        this.buildId = buildId;
    }

    public String getLibraryName() {
        return libraryName;
    }

    public String getArch() {
        return arch;
    }

    public String getBuildId() {
        return buildId;
    }
}
