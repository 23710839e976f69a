/*
 * Shows the signed-in lawyer's profile and sends each change to the server one field at a time. On
 * create it loads the profile with request code "LAW0180", fills the fields and records their
 * original values. Leaving the name, company or mail field compares the text with the value
 * recorded when the field gained focus. A changed value goes through confirmEdit, which either
 * submits it at once or first asks the user to accept a re-review, and then submitEdit sends it
 * with "LAW0121". The avatar (album or camera) and sex choices arrive as EventBus events, so they
 * are received only between the register in onCreate and the unregister in onDestroy.
 */
package cn.rentetix.lawyer.main.activity;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.rentetix.lawyer.LawyerApplication;
import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.account.activity.AccountActivity;
import cn.rentetix.lawyer.account.activity.ChangePhoneNumberActivity;
import cn.rentetix.lawyer.account.activity.CommunityListActivity;
import cn.rentetix.lawyer.account.dialog.AvatarPickDialog;
import cn.rentetix.lawyer.camera.CameraActivity;
import cn.rentetix.lawyer.common.ActivityAnimUtil;
import cn.rentetix.lawyer.common.BaseActivity;
import cn.rentetix.lawyer.common.CommonTopBarView;
import cn.rentetix.lawyer.common.DateUtil;
import cn.rentetix.lawyer.common.DialogUtils;
import cn.rentetix.lawyer.common.ImageLoader;
import cn.rentetix.lawyer.common.NetworkUtils;
import cn.rentetix.lawyer.common.PersonInfoManager;
import cn.rentetix.lawyer.common.RequestBuilder;
import cn.rentetix.lawyer.common.ToastUtils;
import cn.rentetix.lawyer.common.UriUtils;
import cn.rentetix.lawyer.common.UserPrefs;
import cn.rentetix.lawyer.common.UserSession;
import cn.rentetix.lawyer.common.ValidationUtils;
import cn.rentetix.lawyer.config.ServerConfig;
import cn.rentetix.lawyer.event.AlbumClickedEvent;
import cn.rentetix.lawyer.event.AuToIngEvent;
import cn.rentetix.lawyer.event.CameraClickedEvent;
import cn.rentetix.lawyer.event.LoginEvent;
import cn.rentetix.lawyer.event.LogoutEvent;
import cn.rentetix.lawyer.event.ModifySexEvent;
import cn.rentetix.lawyer.main.dialog.ModifySexDialog;
import cn.rentetix.lawyer.net.LawyerHttp;
import cn.rentetix.lawyer.net.json.ModifyLawyerInfoResponseJson;
import cn.rentetix.lawyer.net.json.PersonInfoResponseJson;
import cn.rentetix.lawyer.net.json.UploadAvatarResponseJson;
import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.alibaba.fastjson.JSONObject;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人信息页面。
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    // 布局
    private CommonTopBarView topBarView;
    private AvatarImageView avatarImage;
    private View avatarContainer;
    private EditText nameEditText;
    private TextView phoneText;
    private EditText workEditText;
    private EditText mailEditText;
    private View containerView;
    private TextView logoutText;
    private TextView sexManView;
    private TextView sexWomanView;

    // 网络/用户数据
    private String avatarUrl = null;
    /**
     * Sex code as the server returns it: "0" selects the man view and any other value, null
     * included, selects the woman view. It is used as the old value when the sex dialog opens.
     */
    private String currentSex;
    /**
     * Server-side path returned by a successful avatar upload; it becomes the new value of edit
     * type "01".
     */
    private String uploadedAvatarPath;

    /**
     * Image currently being uploaded: the compressed album pick or the raw camera photo. After a
     * successful edit it is also shown locally as the new avatar.
     */
    private File avatarFile;
    /**
     * Photo file returned by CameraActivity. When the camera comes back without a photo,
     * onActivityResult deletes it.
     */
    private File photoFile;
    /**
     * Reset to true at each album request and cleared by any denied storage permission, so it is
     * true only if both storage permissions are granted.
     */
    private boolean storagePermissionGranted = true;
    /**
     * Holds the result of the latest camera permission request and is checked once that request
     * completes.
     */
    private boolean cameraPermissionGranted;
    private AvatarPickDialog avatarPickerDialog;

    // 修改项原始值/新值
    private String originalName = "";
    private String newName = "";
    private String originalCompany = "";
    private String newCompany = "";
    private String originalMail = "";
    private String newMail = "";
    private String originalPhone = "";
    private String pendingPhone = "";

    /**
     * Kept so that the ModifySexEvent handler can dismiss the dialog that produced the event.
     */
    private ModifySexDialog sexDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info2);
        initViews();
        loadPersonInfo();
        // The subscriber methods below receive events only after this call, until the matching
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    /** 初始化页面控件与事件绑定 */
    private void initViews() {
        topBarView = findViewById(R.id.v_top_bar);
        topBarView.setOnBarClickedListener(new CommonTopBarView.OnBarClickedListener() {
            @Override public void onBackClick() {
                finish();
                ActivityAnimUtil.overrideExitAnim(PersonalInfoActivity.this);
            }
            @Override public void onLeftClick() {}
            @Override public void onCenterClick() {}
            // The top bar's right text, "设置", opens SettingsActivity.
            @Override public void onRightClick() { openSettings(); }
        });
        topBarView.setCenterText("个人资料");
        topBarView.setRightText("设置");
        topBarView.setRightVisible(true);
        // The top bar is also a click target so that tapping it clears focus and commits any edit
        // in progress.
        topBarView.setOnClickListener(this);

        avatarImage = findViewById(R.id.avatar);
        avatarContainer = findViewById(R.id.view_avatar_container);
        nameEditText = findViewById(R.id.edit_text_name);
        phoneText = findViewById(R.id.text_view_phone);
        workEditText = findViewById(R.id.edit_text_work);
        mailEditText = findViewById(R.id.edit_text_mail);
        avatarImage.setOnClickListener(this);
        avatarContainer.setOnClickListener(this);
        containerView = findViewById(R.id.ll_container);
        // Tapping the page background, or any hint label below, clears focus, which commits the
        // field being edited through onFocusChange.
        containerView.setOnClickListener(this);
        logoutText = findViewById(R.id.text_view_logout);
        logoutText.setOnClickListener(this);

        sexManView = findViewById(R.id.text_view_sex_man);
        sexWomanView = findViewById(R.id.text_view_sex_woman);
        findViewById(R.id.text_view_name_hint).setOnClickListener(this);
        findViewById(R.id.text_view_phone_hint).setOnClickListener(this);
        findViewById(R.id.text_view_work_hint).setOnClickListener(this);
        findViewById(R.id.text_view_mail_hint).setOnClickListener(this);

        findViewById(R.id.view_sex_container).setOnClickListener(this);
        findViewById(R.id.view_community).setOnClickListener(this);
    }

    /** 打开设置页面 */
    private void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Dispatches taps by view id. The phone text only reaches its case after showPersonInfo
     * attaches its listener, so the change-phone screen cannot be opened before the profile loads.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar:
            case R.id.view_avatar_container:
                showAvatarDialog();
                // Focus is cleared after the dialog is shown, so a pending text edit is still
                // compared and submitted.
                clearAllFocus();
                break;
            case R.id.text_view_phone:
                openChangePhone();
                break;
            case R.id.view_community:
                showCommunityConfirm();
                break;
            case R.id.text_view_name_hint:
            case R.id.text_view_phone_hint:
            case R.id.text_view_work_hint:
            case R.id.text_view_mail_hint:
            // Clearing focus fires onFocusChange(false) on the focused field, and that is where a
            // changed name, company or mail is submitted.
            case R.id.v_top_bar:
            case R.id.ll_container:
                clearAllFocus();
                break;
            case R.id.text_view_logout:
                logout();
                break;
            case R.id.view_sex_container:
                showSexDialog();
                break;
        }
    }

    /** 展示确认修改社区弹窗 */
    private void showCommunityConfirm() {
        // On confirm, the account is put under review before the community list opens, whether or
        // not the user then changes the community. Cancel only closes the dialog.
        DialogUtils.showDialog(this, "提示", "修改个人信息后需要重新审核，审核通过前您暂时无法发布行程，确定要修改？", "确定",
                "取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        markUnderReview();
                        Intent intent = new Intent(PersonalInfoActivity.this, CommunityListActivity.class);
                        startActivity(intent);
                    }
                }, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
    }

    /** 打开换绑手机号页面 */
    private void openChangePhone() {
        Intent intent = new Intent(this, ChangePhoneNumberActivity.class);
        // The number currently shown on screen is passed to the change-phone screen under the key
        // "Old_Phone_Number".
        intent.putExtra("Old_Phone_Number",phoneText.getText().toString());
        startActivity(intent);
    }

    /** 清除输入焦点 */
    private void clearAllFocus() {
        nameEditText.clearFocus();
        workEditText.clearFocus();
        phoneText.clearFocus();
        mailEditText.clearFocus();
    }

    /** 退出登录 */
    private void logout() {
        // The session is cleared before AccountActivity opens. The LogoutEvent posted next is also
        // received by this activity, which then finishes itself.
        UserSession.getInstance().clearSession(this);
        startActivity(new Intent(this, AccountActivity.class));
        EventBus.getDefault().post(new LogoutEvent());
    }

    /** 弹头像选择对话框 */
    private void showAvatarDialog() {
        avatarPickerDialog = new AvatarPickDialog(this);
        avatarPickerDialog.show();
    }

    /** 上传头像接口请求 */
    private void uploadAvatar() {
        // Both guards run before the progress dialog appears, so a failed check leaves no dialog
        // to dismiss.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, "请先开启网络");
            return;
        }
        if (avatarFile == null || !avatarFile.exists()) {
            ToastUtils.showToast(this, "请选择头像");
            return;
        }
        // Stays open until the upload callback dismisses it on a response or on an error.
        showProgressDialog("提示", "正在上传头像");
        LawyerHttp.getInstance().uploadAvatar(
                createUploadCallback(),
                UserSession.getInstance().getTokenId(this),
                "0",
                avatarFile,
                UserSession.getInstance().getUserId(this),
                "02",
                "2.5.0",
                DateUtil.getCurrentCompactDate(),
                DateUtil.getCurrentCompactTime(),
                UserPrefs.getRestoredDeviceId(this),
                "SYS0130"
        );
    }

    /** 上传头像结果回调 */
    private Observer<UploadAvatarResponseJson> createUploadCallback() {
        return new Observer<UploadAvatarResponseJson>() {
            @Override public void onSubscribe(Disposable disposable) {}
            @Override public void onNext(UploadAvatarResponseJson responseJson) {
                dismissProgressDialog();
                // A success needs head error code GRN00000. The uploaded server path is then
                // submitted as edit type "01", with the current avatar URL as the old value.
                if (responseJson != null && responseJson.head != null && "GRN00000".equals(responseJson.head.errorCode)) {
                    uploadedAvatarPath = responseJson.body.filePath;
                    confirmEdit("01", uploadedAvatarPath, avatarUrl);
                } else {
                    // When the activity is finishing, no failure dialog is shown.
                    if (isFinishing()) return;
                    // Uses the server's error message when present. Without one, the text is just
                    // "头像上传失败".
                    String errMsg = responseJson != null && responseJson.head != null && responseJson.head.errorMsg != null ? responseJson.head.errorMsg : "";
                    String msg = TextUtils.isEmpty(errMsg) ? "头像上传失败" : "头像上传失败，原因：" + errMsg;
                    DialogUtils.showDialog(PersonalInfoActivity.this, "提示", msg, "确定", null);
                }
            }
            @Override public void onError(Throwable e) { dismissProgressDialog(); }
            @Override public void onComplete() {}
        };
    }

    /** 处理所选图片并得到头像文件 */
    private void compressAvatar(Uri photoUri) {
        // Album images are compressed into the application's compressed directory before upload.
        // Camera photos skip this step and go straight to onAvatarFileReady.
        String inputPath = UriUtils.getPath(this, photoUri);
        String cachePath = getCachePath();
        Luban.with(this).load(inputPath).ignoreBy(100).setTargetDir(cachePath).setCompressListener(new OnCompressListener() {
            @Override public void onStart() {}
            @Override public void onSuccess(File file) {
                PersonalInfoActivity.this.onAvatarFileReady(file);
            }
            // A compression failure shows a toast and nothing is uploaded.
            @Override public void onError(Throwable e) {
                ToastUtils.showToast(PersonalInfoActivity.this, "头像上传失败");
            }
        }).launch();
    }

    /** 保存头像文件并上传 */
    private void onAvatarFileReady(File file) {
        // The file is kept in a field because the modify callback shows it as the new avatar after
        // the server accepts the change.
        avatarFile = file;
        uploadAvatar();
    }

    /** 获取头像暂存文件夹路径 */
    private String getCachePath() {
        return ((LawyerApplication) getApplicationContext()).getCompressedDir();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 comes from openAlbum. Only the first selected image is used, and a
        // cancelled pick does nothing.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            List<Uri> selected = Matisse.obtainResult(data);
            if (selected != null && selected.size() > 0) {
                compressAvatar(selected.get(0));
            }
        } else if (requestCode == 20) {
            if (resultCode == CameraActivity.RESULT_PHOTO) {
                String path = data.getStringExtra("path");
                if (path == null) {
                    Toast.makeText(this, "photo path error", Toast.LENGTH_SHORT).show();
                } else {
                    photoFile = new File(path);
                    if (photoFile != null) {
                        onAvatarFileReady(photoFile);
                    }
                }
            } else {
                // Any other camera result discards the previous photo file, if one is still on
                // disk.
                while (photoFile != null && photoFile.exists()) {
                    if (photoFile.delete()) photoFile = null;
                }
            }
        }
    }

    /** 打开相册 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AlbumClickedEvent event) {
        // requestEach emits one Permission per requested permission. The flag is reset here and
        // checked in onComplete, so both answers are seen before the album opens or the settings
        // prompt appears.
        storagePermissionGranted = true;
        new RxPermissions(this).requestEach(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Permission>() {
                    @Override public void onSubscribe(Disposable disposable) {}
                    @Override public void onNext(Permission result) {
                        if (result != null) {
                            if (!result.granted) storagePermissionGranted = false;
                        }
                    }
                    @Override public void onError(Throwable e) {}
                    @Override public void onComplete() {
                        if (storagePermissionGranted) {
                            openAlbum();
                        } else {
                            DialogUtils.showDialog(PersonalInfoActivity.this, "提醒", "请为示例应用开启允许读写手机的权限", "确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override public void onClick(DialogInterface dialog, int which) {
                                            // Opens this app's details page in system settings,
                                            // where the user can grant the storage permissions by
                                            // hand.
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            intent.setData(Uri.parse("package:" + PersonalInfoActivity.this.getBaseContext().getPackageName()));
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        }
                                    });
                        }
                    }
                });
    }

    /** 打开系统相册 */
    private void openAlbum() {
        // Starts the image picker for images only. Its result returns to onActivityResult with
        // request code 10.
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(false)
                .restrictOrientation(-1)
                .thumbnailScale(0.85f)
                .imageEngine(new com.zhihu.matisse.engine.impl.GlideEngine())
                .forResult(10);
    }

    /** 相机触发与回调 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CameraClickedEvent event) {
        new RxPermissions(this).requestEach(Manifest.permission.CAMERA)
                .subscribe(new Observer<Permission>() {
                    @Override public void onSubscribe(Disposable disposable) {}
                    @Override public void onNext(Permission result) {
                        // Only the camera permission is requested, so the single emitted result
                        // decides the flag.
                        cameraPermissionGranted = result.granted;
                    }
                    @Override public void onError(Throwable e) {}
                    @Override public void onComplete() {
                        // The camera opens only if the permission was granted.
                        if (cameraPermissionGranted) {
                            openCamera();
                        }
                    }
                });
    }

    /** 登录事件 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginEvent event) {
        // Closes this page when a login event is posted.
        finish();
    }

    /** 打开相机 */
    private void openCamera() {
        // avatarMode is a static field, so the flag applies to JCameraView as a whole, not just to
        // this launch.
        com.cjt2325.cameralibrary.JCameraView.avatarMode = true;
        Intent intent = new Intent(this, CameraActivity.class);
        startActivityForResult(intent, 20);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /** 请求律师个人信息 */
    private void loadPersonInfo() {
        // The true argument makes the fastjson object keep keys in insertion order.
        JSONObject params = new JSONObject(true);
        params.put("lawId", UserSession.getInstance().getUserId(this));
        JSONObject realParams = RequestBuilder.buildRequest(this, "LAW0180", params);
        String tokenId = UserSession.getInstance().getTokenId(this);
        LawyerHttp.getInstance().getPersonInfo(createPersonInfoCallback(), tokenId, realParams);
    }

    /** 个人信息响应回调 */
    private Observer<PersonInfoResponseJson> createPersonInfoCallback() {
        return new Observer<PersonInfoResponseJson>() {
            @Override public void onSubscribe(Disposable disposable) {}
            @Override public void onNext(PersonInfoResponseJson responseJson) {
                if (responseJson != null && responseJson.head != null
                        && "GRN00000".equals(responseJson.head.errorCode)) {
                    showPersonInfo(responseJson);
                } else {
                    ToastUtils.showToast(PersonalInfoActivity.this, "个人信息获取失败");
                }
            }
            @Override public void onError(Throwable e) {
                // A network error is routed to onNext(null), so it shows the same "个人信息获取失败" toast
                // as a failed response.
                onNext(null);
            }
            @Override public void onComplete() {}
        };
    }

    /** 展示律师信息到编辑Item中 */
    private void showPersonInfo(PersonInfoResponseJson responseJson) {
        // A response without a body leaves the fields empty and attaches no focus listeners, so no
        // edit can be submitted.
        if (responseJson.body != null) {
            avatarUrl = responseJson.body.lawHead;
            currentSex = responseJson.body.lawSex;
            ImageLoader.loadImage(this, avatarImage, responseJson.body.lawHead, R.drawable.icon_default_avatar);
            nameEditText.setText(responseJson.body.lawName);
            workEditText.setText(responseJson.body.lawCompany);
            phoneText.setText(responseJson.body.lawMobileno);
            mailEditText.setText(responseJson.body.lawEmail);
            // The baselines are recorded after setText. Setting text does not fire focus events,
            // so loading the profile does not count as an edit.
            originalName = responseJson.body.lawName;
            originalPhone = responseJson.body.lawMobileno;
            originalMail = responseJson.body.lawEmail;
            originalCompany = responseJson.body.lawCompany;
            updateSexView(responseJson.body.lawSex);
            // Listeners are attached only after a successful load. Before that, typing in these
            // fields submits nothing.
            nameEditText.setOnFocusChangeListener(this);
            workEditText.setOnFocusChangeListener(this);
            phoneText.setOnClickListener(this);
            mailEditText.setOnFocusChangeListener(this);
        }
    }

    /** 刷新性别显示 */
    private void updateSexView(String sex) {
        if ("0".equals(sex)) {
            sexManView.setBackgroundResource(R.drawable.icon_sex_bg_selected);
            sexWomanView.setBackgroundResource(R.drawable.icon_sex_bg_normal);
        } else {
            sexManView.setBackgroundResource(R.drawable.icon_sex_bg_normal);
            sexWomanView.setBackgroundResource(R.drawable.icon_sex_bg_selected);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Example: the name loads as "张三". The user focuses the field (baseline "张三"), types "李四"
        // and taps the background. clearAllFocus then fires this blur, and confirmEdit("02", "李四",
        // "张三") shows the confirm dialog. Blurring with the text unchanged submits nothing.
        switch (v.getId()) {
            case R.id.edit_text_name:
                if (hasFocus) {
                    originalName = nameEditText.getText().toString();
                } else {
                    newName = nameEditText.getText().toString();
                    if (!newName.equals(originalName)) {
                        confirmEdit("02", newName, originalName);
                    }
                }
                break;
            case R.id.edit_text_work:
                if (hasFocus) {
                    originalCompany = workEditText.getText().toString();
                } else {
                    newCompany = workEditText.getText().toString();
                    if (!newCompany.equals(originalCompany)) {
                        confirmEdit("05", newCompany, originalCompany);
                    }
                }
                break;
            case R.id.edit_text_mail:
                // Only a valid mail becomes the baseline; an invalid one left in the field is
                // checked again on the next blur.
                if (hasFocus) {
                    if (ValidationUtils.isEmail(mailEditText.getText().toString())) {
                        originalMail = mailEditText.getText().toString();
                    }
                } else {
                    // A valid changed mail is submitted without a confirm dialog, because
                    // confirmEdit sends type "06" straight to submitEdit.
                    newMail = mailEditText.getText().toString();
                    if (!newMail.equals(originalMail)) {
                        if (ValidationUtils.isEmail(newMail)) {
                            confirmEdit("06", newMail, originalMail);
                        } else {
                            ToastUtils.showToast(this, "邮箱格式不正确，请重新输入");
                        }
                    }
                }
                break;
        }
    }

    /** 确认每个信息的修改操作 */
    private void confirmEdit(final String type, final String newValue, final String oldValue) {
        // Per getFieldLabel, the types are: "01" avatar, "02" name, "03" phone, "04" sex, "05"
        // company, "06" mail. Avatar, phone and mail are submitted directly; name, sex and company
        // first need the user to accept a re-review.
        switch (type) {
            case "01":
            case "03":
            case "06":
                submitEdit(type, newValue, oldValue);
                break;
            default:
                DialogUtils.showDialog(this, "提示", "修改个人信息后需要重新审核，审核通过前您暂时无法发布行程，确定要修改？", "确定",
                        "取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                submitEdit(type, newValue, oldValue);
                            }
                        }, new DialogInterface.OnClickListener() {
                            // Cancel restores the old value in both the field and its baseline.
                            // This way the next blur does not see a change and ask again.
                            public void onClick(DialogInterface dialog, int which) {
                                if ("02".equals(type)) {
                                    originalName = oldValue;
                                    nameEditText.setText(oldValue);
                                }
                                if ("04".equals(type)) {
                                    currentSex = oldValue;
                                    updateSexView(oldValue);
                                }
                                if ("05".equals(type)) {
                                    originalCompany = oldValue;
                                    workEditText.setText(oldValue);
                                }
                            }
                        });
                break;
        }
    }

    /** 提交律师信息变更项到服务器 */
    private void submitEdit(String editType, String newValue, String oldValue) {
        JSONObject params = new JSONObject(true);
        params.put("lawId", UserSession.getInstance().getUserId(this));
        params.put("editType", editType);
        // The field name sent to the server is looked up from the edit type in ServerConfig's map.
        params.put("editName", ServerConfig.ProfileFieldNames.profileFieldNames.get(editType));
        params.put("editValue", newValue);
        params.put("oEditValue", oldValue);
        params.put("lawVercode", "");
        JSONObject realParams = RequestBuilder.buildRequest(this, "LAW0121", params);
        String tokenId = UserSession.getInstance().getTokenId(this);
        // The callback takes the old value before the new one, which is the reverse of this
        // method's parameter order.
        LawyerHttp.getInstance().modifyLawyerInfo(createModifyCallback(editType, oldValue, newValue), tokenId, realParams);
    }

    /** 信息修改回调 */
    private Observer<ModifyLawyerInfoResponseJson> createModifyCallback(final String editType, final String oldValue, final String newValue) {
        return new Observer<ModifyLawyerInfoResponseJson>() {
            @Override public void onSubscribe(Disposable disposable) {}
            @Override public void onNext(ModifyLawyerInfoResponseJson responseJson) {
                if (responseJson != null && responseJson.head != null) {
                    if ("GRN00000".equals(responseJson.head.errorCode)) {
                        // On success, the shared profile is refreshed through PersonInfoManager,
                        // and a toast names the updated field.
                        PersonInfoManager.getInstance().requestPersonInfo(getApplicationContext(), null);
                        ToastUtils.showToast(getApplicationContext(), getFieldLabel(editType) + "更新成功");
                        if ("01".equals(editType)) {
                            avatarUrl = newValue;
                            // The image shown is the local upload file, not the new server URL.
                            ImageLoader.loadImageFileFallback(PersonalInfoActivity.this, avatarImage, avatarFile, R.drawable.icon_default_avatar);
                        }
                        if ("04".equals(editType)) {
                            updateSexView(newValue);
                            currentSex = newValue;
                            // Name, sex and company changes put the account under review only
                            // after the server accepts them.
                            markUnderReview();
                        }
                        if ("02".equals(editType)) {
                            markUnderReview();
                        }
                        if ("05".equals(editType)) {
                            markUnderReview();
                        }
                    } else {
                        // A response with no head shows no toast; only the progress dialog is
                        // dismissed.
                        ToastUtils.showToast(getApplicationContext(), getFieldLabel(editType) + "更新失败，" + responseJson.head.errorMsg);
                    }
                }
                // Runs for every response, so a progress dialog left from the avatar upload is
                // closed here too.
                dismissProgressDialog();
            }
            @Override public void onError(Throwable e) { dismissProgressDialog(); }
            @Override public void onComplete() {}
        };
    }

    /** 设置为审核中状态并发送通知 */
    private void markUnderReview() {
        // Called after the community confirm dialog and after successful name, sex and company
        // edits. The AuToIngEvent tells other subscribers that the status changed.
        UserSession.getInstance().setAuditStatus(this, "1");
        EventBus.getDefault().post(new AuToIngEvent());
    }

    /** 获取字段名称标签 */
    private String getFieldLabel(String editType) {
        // An unknown edit type gives an empty label, so the toast reads just "更新成功" or "更新失败，…".
        String result = "";
        if ("02".equals(editType)) {
            result = "姓名";
        }
        if ("05".equals(editType)) {
            result = "单位名称";
        }
        if ("06".equals(editType)) {
            result = "电子邮箱";
        }
        if ("01".equals(editType)) {
            result = "头像";
        }
        if ("04".equals(editType)) {
            result = "性别";
        }
        if ("03".equals(editType)) {
            result = "手机号码";
        }
        return result;
    }

    /** 退出登录事件 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LogoutEvent event) {
        // Also fires for logouts started on this page, so the page closes once AccountActivity has
        // been started.
        finish();
    }

    /** 展示性别修改对话框 */
    private void showSexDialog() {
        ModifySexDialog.Builder builder = new ModifySexDialog.Builder(this);
        sexDialog = builder.setTitle("修改性别")
                .setSex(TextUtils.isEmpty(currentSex) ? "0" : currentSex)
                .create();
        sexDialog.show();
    }

    /** 性别修改结果事件 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ModifySexEvent event) {
        if (sexDialog != null && sexDialog.isShowing()) {
            sexDialog.dismiss();
            // The reference is cleared so that the next showSexDialog builds a new dialog.
            sexDialog = null;
        }
        // Sex is type "04", so the change always goes through the re-review dialog. Cancelling it
        // restores event.oldSex in the view and in currentSex.
        confirmEdit("04", event.newSex, event.oldSex);
    }
}
