package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

/**
 * Stand-in for RxPermissions (the RxPermissions library, not served): reports each permission's
 * current granted state, one Permission each in the order asked, then completes; it shows no
 * system dialog.
 */
public class RxPermissions {
    private final Context context;

    public RxPermissions(Activity activity) {
        this.context = activity;
    }

    public Observable<Permission> requestEach(String... permissions) {
        List<Permission> states = new ArrayList<>();
        for (String name : permissions) {
            states.add(new Permission(name,
                    ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED));
        }
        return Observable.fromIterable(states);
    }
}
