package com.renlara.sdk.data.interfaces;

import android.content.Context;

import com.renlara.sdk.data.RDataConfig;
import com.renlara.sdk.data.bean.RDataEvent;

import java.util.ArrayList;

/**
 * Takes RData's events to the server or the local database.
 */
public interface IPackageHandler {
    void init(RDataConfig config);

    void sendPackage(Context context);

    void sendPackage(Context context, RDataEvent event);

    void sendPackage(Context context, ArrayList<RDataEvent> dataEvents);
}
