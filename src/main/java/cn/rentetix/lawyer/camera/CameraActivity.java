/*
 * Has no layout of its own. On first creation it picks a photo file, launches the system camera
 * with a content URI for that file, and turns the camera's reply into its own result. photoPath
 * links the launch to the reply, so it is saved across recreation and restored instead of opening
 * a second camera. Only a RESULT_OK reply keeps the file; any other reply deletes it.
 */
package cn.rentetix.lawyer.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.cjt2325.cameralibrary.JCameraView;

import java.io.File;

/**
 * 拍照：交给系统相机拍一张照片。拍好后以结果码 20 返回，extra "path" 为照片文件路径；
 * 取消或失败时返回 RESULT_CANCELED。JCameraView.avatarMode 为 true（拍头像）时提示相机用前置摄像头。
 */
public class CameraActivity extends Activity {

    /** 拍到照片时的结果码 */
    public static final int RESULT_PHOTO = 20;

    private static final int REQUEST_CAPTURE = 1;
    private static final String KEY_PATH = "path";

    /**
     * Absolute path of the file the camera was asked to write; null until openCamera runs.
     */
    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Recreated while the camera was open: keep waiting for its result.
            photoPath = savedInstanceState.getString(KEY_PATH);
            return;
        }
        openCamera();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a restored instance would lose the path and could neither report nor
        // remove the photo.
        outState.putString(KEY_PATH, photoPath);
    }

    private void openCamera() {
        // Uses the app-specific pictures directory on external storage, or internal files when
        // that is unavailable.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getFilesDir();
        }
        dir.mkdirs();
        // The millisecond timestamp gives each capture its own file name, so captures do not
        // overwrite each other.
        File photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        photoPath = photo.getAbsolutePath();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo));
        // The write grant lets the camera app store the image in this app's file through the
        // content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (JCameraView.avatarMode) {
            // Not standardised; camera apps that know one of these open the front camera.
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
            intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
        }
        try {
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (Exception e) {
            // No camera app.
            e.printStackTrace();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        // The photo location comes from photoPath, not from data, because with EXTRA_OUTPUT the
        // camera writes to the file it was given.
        if (resultCode == RESULT_OK && photoPath != null) {
            Intent result = new Intent();
            // Callers read the literal "path" extra. It has the same value as KEY_PATH, but the
            // two uses are separate.
            result.putExtra("path", photoPath);
            setResult(RESULT_PHOTO, result);
        } else {
            if (photoPath != null) {
                // Removes the file reserved for a capture that did not succeed, if the camera
                // created it.
                new File(photoPath).delete();
            }
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
