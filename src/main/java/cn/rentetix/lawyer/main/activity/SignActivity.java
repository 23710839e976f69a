/*
 * Lets a user photograph a scene and sign in to a trip. The camera opens after the CAMERA
 * permission is granted, the returned photo is kept in photoFile and previewed, and tapping the
 * sign button uploads it. A successful upload yields a server file path, which goes into a second
 * request with the trip fields from the launching intent, the user id and the current date and
 * time; success there opens WorkSpaceActivity. Both requests report through RxJava observers that
 * dismiss the progress dialog and toast failures, and an EndTripEvent on the event bus closes the
 * screen.
 */
package cn.rentetix.lawyer.main.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.camera.CameraActivity;
import cn.rentetix.lawyer.common.BaseActivity;
import cn.rentetix.lawyer.common.CommonTopBarView;
import cn.rentetix.lawyer.common.DateUtil;
import cn.rentetix.lawyer.common.ImageLoader;
import cn.rentetix.lawyer.common.NavigationUtils;
import cn.rentetix.lawyer.common.NetworkUtils;
import cn.rentetix.lawyer.common.RequestBuilder;
import cn.rentetix.lawyer.common.ToastUtils;
import cn.rentetix.lawyer.common.UserPrefs;
import cn.rentetix.lawyer.common.UserSession;
import cn.rentetix.lawyer.event.EndTripEvent;
import cn.rentetix.lawyer.net.LawyerHttp;
import cn.rentetix.lawyer.net.json.SignInWorkspaceResponseJson;
import cn.rentetix.lawyer.net.json.UploadAvatarResponseJson;

import com.alibaba.fastjson.JSONObject;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SignActivity extends BaseActivity implements View.OnClickListener {

    private CommonTopBarView topBar;

    private ImageView imageView;
    /**
     * Holds the last photo returned by the camera. It is null until one arrives and is set back to
     * null when a later camera run ends without a photo and the file is deleted; signIn reads it
     * as it stands.
     */
    File photoFile = null;

    /**
     * These five values come only from the launching intent in initData. tripId, tripDate and
     * tripTime are sent with the sign-in and forwarded to WorkSpaceActivity, while lat and lng go
     * only into the sign-in parameters.
     */
    private String tripId;
    private String tripDate;
    private String tripTime;
    private String lat;
    private String lng;
    /**
     * Written by the permission observer's onNext and read in its onComplete; it keeps its value
     * from one request to the next.
     */
    private boolean cameraGranted;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);

        initViews();
        initData();
        // Pairs with the unregister in onDestroy, so EndTripEvent is received for the whole life
        // of the activity; registration needs the @Subscribe method below.
        EventBus.getDefault().register(this);
    }

    private void initData() {
        Intent intent = getIntent();
        // Each extra is null when the launcher did not set that key.
        tripId = intent.getStringExtra("Trip_Id");
        tripDate = intent.getStringExtra("Trip_Date");
        tripTime = intent.getStringExtra("Trip_Time");
        lat = intent.getStringExtra("Lat");
        lng = intent.getStringExtra("Lng");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        imageView = (ImageView) findViewById(R.id.image_view);
        topBar = (CommonTopBarView) findViewById(R.id.v_top_bar);
        topBar.setOnBarClickedListener(new CommonTopBarView.OnBarClickedListener() {
            @Override
            public void onLeftClicked() {
                finish();
            }

            @Override
            public void onTitleClicked() {

            }

            @Override
            public void onRightClicked() {

            }

            @Override
            public void onRightTextClicked() {

            }
        });
        topBar.setCenterText("签到");
        topBar.setRightVisible(false);

        findViewById(R.id.view_center).setOnClickListener(this);
        findViewById(R.id.text_view_to_sign).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_view_to_sign:
                signIn();
                break;
            case R.id.view_center:
                // Runs on every tap, before the permission request, so it happens whether or not
                // the camera then opens.
                NavigationUtils.onEvent(this, "拍照签到");
                requestCameraPermission();
                break;
        }
    }

    private void signIn() {
        // Sends whatever photoFile holds now; when no photo exists the upload step only shows a
        // toast and sends nothing.
        uploadSignPhoto(photoFile);
    }

    private void openWorkSpace() {
        Intent intent = new Intent(this, WorkSpaceActivity.class);
        intent.putExtra("Trip_Id", tripId);
        intent.putExtra("Trip_Date", tripDate);
        intent.putExtra("Trip_Time", tripTime);
        // Carries this class's fully qualified name,
        // cn.rentetix.lawyer.main.activity.SignActivity.
        intent.putExtra("From", SignActivity.class.getCanonicalName());
        startActivity(intent);
    }

    private void requestCameraPermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        // requestEach emits one Permission per requested permission, here just CAMERA, then
        // completes.
        rxPermissions
                .requestEach(Manifest.permission.CAMERA)
                .subscribe(new Observer<Permission>() {
                    @Override
                    public void onComplete() {
                        // The camera opens once the permission stream completes, and only if the
                        // emitted Permission was granted.
                        if (cameraGranted) {
                            openCamera();
                        }
                    }

                    @Override
                    public void onNext(Permission permission) {
                        cameraGranted = permission.granted;
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onError(Throwable t) {

                    }
                });
    }

    private void openCamera() {
        // Sets a static flag of the camera library before launch; because it is static, it holds
        // for every later camera view until something changes it.
        com.cjt2325.cameralibrary.JCameraView.avatarMode = false;
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("Show_Person_Out_Line", false);
        // Request code 20 is the one matched in onActivityResult.
        startActivityForResult(intent, 20);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20) {
            // Only RESULT_PHOTO carries a photo path; any other result code, a cancel included,
            // goes to the else branch.
            if (resultCode == CameraActivity.RESULT_PHOTO) {
                String path = data.getStringExtra("path");
                if (path == null) {
                    Toast.makeText(this, "照片路径有误，拍摄失败", Toast.LENGTH_SHORT).show();
                } else {
                    photoFile = new File(path);
                    ImageLoader.loadImageFileNoPlaceholder(this, imageView, photoFile);
                }
            } else {
                // A run that returns no photo discards the earlier one: the file is deleted and
                // the field cleared, so signing then reports a missing file. The loop repeats the
                // delete until it reports success or the file no longer exists.
                while (photoFile != null && photoFile.exists()) {
                    if (photoFile.delete()) {
                        photoFile = null;
                    }
                }
            }
        }
    }

    private void uploadSignPhoto(File imageFile) {
        // The existence check also catches a file that was removed after capture.
        if (imageFile != null && imageFile.exists()) {
            showProgressDialog("提示", "正在上传现场照片");
            // The fixed string arguments are passed as given; the date and time arguments are read
            // at upload time in DateUtil's compact form.
            LawyerHttp.getInstance().uploadAvatar(createUploadObserver(),
                    UserSession.getInstance().getTokenId(this),
                    "0",
                    imageFile,
                    UserSession.getInstance().getUserId(this),
                    "03",
                    "2.5.0",
                    DateUtil.getCurrentCompactDate(),
                    DateUtil.getCurrentCompactTime(),
                    UserPrefs.getRestoredDeviceId(this),
                    "SYS0130");
        } else {
            ToastUtils.show(this, "上传的图片文件不存在，请重新上传");
        }
    }

    private Observer<UploadAvatarResponseJson> createUploadObserver() {
        return new Observer<UploadAvatarResponseJson>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(UploadAvatarResponseJson responseJson) {
                // The dialog is dismissed before submitSignIn runs, so the sign-in request is sent
                // with no progress dialog showing.
                dismissProgressDialog();
                // Success needs a non-null head whose errorCode equals GRN00000; the filePath from
                // body then becomes the sign photo. The failure toast is skipped once the activity
                // is finishing.
                if (responseJson != null && responseJson.head != null && "GRN00000".equals(responseJson.head.errorCode)) {
                    // success
                    submitSignIn(responseJson.body.filePath);
                } else if (!SignActivity.this.isFinishing()) {
                    ToastUtils.show(SignActivity.this, "图片上传失败");
                }
            }

            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onError(Throwable t) {
                dismissProgressDialog();
                ToastUtils.show(SignActivity.this, "图片上传失败");
            }
        };
    }

    private void submitSignIn(String imageUrl) {
        // Checked before the sign-in request is built; by this point the photo upload has already
        // finished.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            dismissProgressDialog();
            ToastUtils.show(SignActivity.this, "请连接网络，再进行签到");
            return;
        }
        if (TextUtils.isEmpty(imageUrl)) {
            dismissProgressDialog();
            ToastUtils.show(SignActivity.this, "图片路径有误，上传失败，请重新上传");
            return;
        }
        // Passing true makes fastjson keep keys in insertion order, so the parameters are
        // serialized in the order they are put below.
        JSONObject params = new JSONObject(true);
        {
            params.put("tripNo", tripId);
            params.put("lawId", UserSession.getInstance().getUserId(this));
            params.put("signPhoto", imageUrl);
            // Date and time are read again here, so they reflect submission rather than photo
            // capture or upload.
            params.put("signDate", DateUtil.getCurrentCompactDate());
            params.put("signTime", DateUtil.getCurrentCompactTime());
            params.put("signLongitude", lng);
            params.put("signLatitude", lat);
            params.put("tripDate", tripDate);  /*trip date*/
            params.put("tripTime", tripTime);     /*trip time*/
        }
        JSONObject request = RequestBuilder.buildRequest(this,
                "LAW0220",
                params);
        // The token travels separately from the request body that RequestBuilder builds with the
        // LAW0220 code.
        String tokenId = UserSession.getInstance().getTokenId(this);
        LawyerHttp.getInstance().signInWorkSpace(createSignInObserver(), tokenId, request);
    }

    private Observer<SignInWorkspaceResponseJson> createSignInObserver() {
        return new Observer<SignInWorkspaceResponseJson>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(SignInWorkspaceResponseJson responseJson) {
                dismissProgressDialog();
                // Three outcomes: success opens the workspace while this activity stays open; a
                // response with a head shows the server's errorMsg after the prefix; anything else
                // shows the bare failure text.
                if (responseJson != null && responseJson.head != null && "GRN00000".equals(responseJson.head.errorCode)) {
                    // success
                    openWorkSpace();
                } else if (responseJson != null && responseJson.head != null) {
                    ToastUtils.show(SignActivity.this, "签到失败，" + responseJson.head.errorMsg);
                } else {
                    ToastUtils.show(SignActivity.this, "签到失败");
                }
            }

            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onError(Throwable t) {
                dismissProgressDialog();
                ToastUtils.show(SignActivity.this, "图片上传失败");
            }
        };
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EndTripEvent event) {
        finish();
    }
}
