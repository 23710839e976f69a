package com.cjt2325.cameralibrary;

/**
 * Stand-in for the CJT2325 camera library's JCameraView (not served): only the static flag the app
 * sets, true before the avatar camera and false before the sign-in camera.
 */
public class JCameraView {
    public static boolean avatarMode;

    private JCameraView() {
    }
}
