/*
 * Collects a new lawyer's profile (avatar, name, phone, workplace, email, sex and chosen
 * communities) and submits it in two network steps. Tapping the top bar's right button validates
 * the form and uploads the avatar file. Only when that upload reports success does it send the
 * profile, with the returned server path and the hashed password handed in by the launching
 * activity. The avatar comes from an album picker or a camera screen; each is opened by an
 * EventBus event once permissions are granted, and both reach avatarFile through onActivityResult.
 * A successful submission opens the main screen and posts a LoginEvent, which this activity also
 * receives and uses to finish itself.
 */
package cn.rentetix.lawyer.account.activity;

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
import cn.rentetix.lawyer.account.dialog.AvatarPickDialog;
import cn.rentetix.lawyer.account.model.SelectedCommunity;
import cn.rentetix.lawyer.camera.CameraActivity;
import cn.rentetix.lawyer.common.ActivityAnimUtil;
import cn.rentetix.lawyer.common.BaseActivity;
import cn.rentetix.lawyer.common.CommonTopBarView;
import cn.rentetix.lawyer.common.DateUtil;
import cn.rentetix.lawyer.common.DialogUtils;
import cn.rentetix.lawyer.common.ImageLoader;
import cn.rentetix.lawyer.common.Md5Util;
import cn.rentetix.lawyer.common.NetworkUtils;
import cn.rentetix.lawyer.common.RequestBuilder;
import cn.rentetix.lawyer.common.ToastUtils;
import cn.rentetix.lawyer.common.UriUtils;
import cn.rentetix.lawyer.common.UserPrefs;
import cn.rentetix.lawyer.common.UserSession;
import cn.rentetix.lawyer.event.AlbumClickedEvent;
import cn.rentetix.lawyer.event.CameraClickedEvent;
import cn.rentetix.lawyer.event.FirstCommunityAddEvent;
import cn.rentetix.lawyer.event.LoginEvent;
import cn.rentetix.lawyer.main.activity.MainActivity;
import cn.rentetix.lawyer.net.LawyerHttp;
import cn.rentetix.lawyer.net.json.UpdateLawyerInfoResponseJson;
import cn.rentetix.lawyer.net.json.UploadAvatarResponseJson;
import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {

    private CommonTopBarView topBar;
    private AvatarImageView avatarView;
    private View avatarContainer;
    private EditText nameInput;
    private EditText phoneInput;
    private EditText companyInput;
    private EditText mailInput;
    private AvatarPickDialog avatarPickDialog;
    private TextView maleView;
    private TextView femaleView;

    private int sex = 0; // 0: 男，1：女

    /**
     * The image that validateForm requires and uploadAvatar sends; it is set only by showAvatar,
     * after album compression or a camera capture.
     */
    private File avatarFile;
    /**
     * The last file returned by the camera screen, kept so that a later non-photo camera result
     * can delete it.
     */
    private File cameraPhotoFile;
    /**
     * Each permission flag is reset to true before its request and turned false by any denied
     * permission, so it reflects only the latest request.
     */
    private boolean albumPermitted = true;
    private boolean cameraPermitted = true;

    // 获取从上个Activity启动传进来的值
    private String password;

    /**
     * Server path of the uploaded avatar, filled from the upload response just before
     * submitLawyerInfo reads it.
     */
    private String uploadedAvatarPath;

    /**
     * Replaced wholesale by FirstCommunityAddEvent and sent as communityIds; it stays empty if no
     * non-empty event arrives.
     */
    private ArrayList<SelectedCommunity> selectedCommunities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        initViews();
        // Read once here; validateForm rejects the form when the extra is absent or empty, so the
        // submit flow cannot start without it.
        loadPassword();
        // Paired with the unregister in onDestroy; while registered, the four event handlers below
        // run on the main thread.
        EventBus.getDefault().register(this);
    }

    /**
     * 加载从上个Activity传入的密码
     */
    private void loadPassword() {
        password = getIntent().getStringExtra("password");
    }

    private void initViews() {
        topBar = (CommonTopBarView) findViewById(R.id.v_top_bar);
        topBar.setOnBarClickedListener(new CommonTopBarView.OnBarClickedListener() {

            @Override
            public void onLeftClicked() {
                // Going back simply closes the screen; nothing typed is kept.
                finish();
                ActivityAnimUtil.overrideExitAnim(PersonalInfoActivity.this);
            }

            @Override
            public void onLeftTextClicked() {

            }

            @Override
            public void onCenterClicked() {

            }

            @Override
            public void onRightClicked() {
                // The "完成" button starts the whole submit chain, which begins with the avatar
                // upload.
                uploadAvatar();
            }
        });
        topBar.setCenterText("个人资料");
        topBar.setRightText("完成");

        avatarView = (AvatarImageView) findViewById(R.id.avatar);
        avatarContainer = findViewById(R.id.view_avatar_container);

        nameInput = (EditText) findViewById(R.id.edit_text_name);
        phoneInput = (EditText) findViewById(R.id.edit_text_phone);
        companyInput = (EditText) findViewById(R.id.edit_text_work);
        mailInput = (EditText) findViewById(R.id.edit_text_mail);

        avatarView.setOnClickListener(this);
        avatarContainer.setOnClickListener(this);

        maleView = (TextView) findViewById(R.id.text_view_sex_man);
        femaleView = (TextView) findViewById(R.id.text_view_sex_woman);
        maleView.setOnClickListener(this);
        femaleView.setOnClickListener(this);

        findViewById(R.id.view_community).setOnClickListener(this);

        // Makes male the default so the highlight and the sex value agree before any tap.
        selectMale();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar:
            case R.id.view_avatar_container:
                showAvatarDialog();
                break;
            case R.id.text_view_sex_man:
                selectMale();
                break;
            case R.id.text_view_sex_woman:
                selectFemale();
                break;
            case R.id.view_community:
                openCommunityPicker();
                break;
            default:
                break;
        }
    }

    private void showAvatarDialog() {
        // A fresh dialog is built on every tap rather than reusing the previous instance held in
        // the field.
        avatarPickDialog = new AvatarPickDialog(this);
        avatarPickDialog.show();
    }

    /**
     * 上传头像，成功后再提交资料
     */
    private void uploadAvatar() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, "请先开启网络");
            return;
        }
        // Validation runs before the progress dialog, so a failed check shows only the message
        // dialog. Index 0 holds the Boolean verdict and index 1 the joined message.
        final ArrayList<Object> validation = validateForm();
        if (!(boolean) validation.get(0)) {
            DialogUtils.showDialog(this,
                    "提示",
                    (String) validation.get(1),
                    "继续编辑",
                    null);
            return;
        }
        showProgressDialog("提示", "正在上传头像");
        String tokenId = UserSession.getInstance().getTokenId(this);

        // Profile submission needs the file path returned by this upload, so it is started from
        // this call's callback rather than alongside it.
        LawyerHttp.getInstance().uploadAvatar(
                createAvatarUploadCallback(),
                tokenId,
                "0",
                avatarFile,
                UserSession.getInstance().getUserId(this),
                "02",
                "2.5.0",
                DateUtil.getCurrentCompactDate(),
                DateUtil.getCurrentCompactTime(),
                UserPrefs.getRestoredDeviceId(this),
                "SYS0130");
    }

    // 验证输入
    private ArrayList<Object> validateForm() {
        // Every check runs even after a failure, so the user sees all missing items at once. Each
        // message after the first is preceded by a full-width comma; for example, no avatar and an
        // empty name give "请选择头像，请输入姓名".
        ArrayList<Object> validation = new ArrayList<>();
        boolean success = true;
        StringBuilder sb = new StringBuilder();
        // A file that was chosen but has since been removed from disk also fails here.
        if (avatarFile == null || !avatarFile.exists()) {
            success = false;
            sb.append("请选择头像");
        }
        if (TextUtils.isEmpty(nameInput.getText().toString())) {
            if (sb.length() > 0) {
                sb.append("，");
            }
            sb.append("请输入姓名");
            success = false; // 该字段必须输入
        }
        if (TextUtils.isEmpty(phoneInput.getText().toString())) {
            if (sb.length() > 0) {
                sb.append("，");
            }
            sb.append("请输入联系电话");
            success = false; // 该字段必须输入
        }
        if (TextUtils.isEmpty(companyInput.getText().toString())) {
            if (sb.length() > 0) {
                sb.append("，");
            }
            sb.append("请输入工作单位");
            success = false; // 该字段必须输入
        }
        if (TextUtils.isEmpty(mailInput.getText().toString())) {
            if (sb.length() > 0) {
                sb.append("，");
            }
            sb.append("请输入电子邮箱");
            success = false; // 该字段必须输入
        }
        if (TextUtils.isEmpty(password)) {
            if (sb.length() > 0) {
                sb.append("，");
            }
            sb.append("未传入密码");
            success = false;
        }
        validation.add(success); // 是否通过
        validation.add(sb.toString()); // 拼接的信息
        return validation;
    }

    private void submitLawyerInfo() {
        // The true flag makes fastjson keep the keys in insertion order.
        JSONObject requestParams = new JSONObject(true);
        requestParams.put("lawId", UserSession.getInstance().getUserId(this));
        // The plain password from the intent is not put in the request; only its MD5 digest is.
        requestParams.put("lawPassword", Md5Util.md5(password));
        requestParams.put("lawHead", uploadedAvatarPath);
        requestParams.put("lawName", nameInput.getText().toString());
        requestParams.put("lawCompany", companyInput.getText().toString());
        requestParams.put("lawMobileno", phoneInput.getText().toString());
        requestParams.put("lawEmail", mailInput.getText().toString());
        // Any sex value other than 0 is sent as "1".
        requestParams.put("lawSex", sex == 0 ? "0" : "1"); // 真实的性别
        // Round-trips the list through a JSON string so each SelectedCommunity becomes a
        // JSONObject inside a JSONArray; an empty list gives an empty array.
        requestParams.put("communityIds", JSONArray.parseArray(JSON.toJSONString(selectedCommunities)));
        JSONObject request = RequestBuilder.buildRequest(this,
                "LAW0120",
                requestParams);
        String tokenId = UserSession.getInstance().getTokenId(this);
        LawyerHttp.getInstance().updateLawyerInfo(createUpdateInfoCallback(), tokenId, request);
    }

    private Observer<UploadAvatarResponseJson> createAvatarUploadCallback() {
        return new Observer<UploadAvatarResponseJson>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(UploadAvatarResponseJson rsp) {
                // 收起指示器
                dismissProgressDialog();
                // Success needs a non-null head whose errorCode equals the expected constant; a
                // null response or a null head counts as failure.
                if (rsp == null || rsp.head == null || !"GRN00000".equals(rsp.head.errorCode)) {
                    // 上传头像失败
                    if (!PersonalInfoActivity.this.isFinishing()) {
                        // Falls back to the generic text when the server gave no message, so the
                        // dialog never ends with an empty reason after "原因：".
                        String errorMsg = "";
                        if (rsp != null
                                && rsp.head != null
                                && rsp.head.errorMsg != null) {
                            errorMsg = rsp.head.errorMsg;
                        }
                        final String errorRes;
                        if (TextUtils.isEmpty(errorMsg)) {
                            errorRes = "头像上传失败";
                        } else {
                            errorRes = "头像上传失败，原因：" + errorMsg;
                        }
                        DialogUtils.showDialog(PersonalInfoActivity.this,
                                "提示",
                                errorRes,
                                "确定",
                                null);
                    }
                } else {
                    // 上传头像成功，更新用户信息
                    uploadedAvatarPath = rsp.body.filePath;
                    // Chained here so the profile request carries the uploadedAvatarPath set just
                    // above.
                    submitLawyerInfo();
                }
            }

            @Override
            public void onError(Throwable t) {
                // 头像上传失败
                dismissProgressDialog();
                // Transport errors show the fixed message without any server reason.
                DialogUtils.showDialog(PersonalInfoActivity.this,
                        "提示",
                        "头像上传失败",
                        "确定",
                        null);
            }

            @Override
            public void onComplete() {

            }
        };
    }

    private Observer<UpdateLawyerInfoResponseJson> createUpdateInfoCallback() {
        return new Observer<UpdateLawyerInfoResponseJson>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(UpdateLawyerInfoResponseJson rsp) {
                // Uses the same success rule as the upload: a non-null head with the expected
                // errorCode.
                if (rsp != null
                        && rsp.head != null
                        && "GRN00000".equals(rsp.head.errorCode)) {
                    // 资料提交成功，进入主页
                    Intent intent = new Intent(PersonalInfoActivity.this, MainActivity.class);
                    startActivity(intent);
                    ActivityAnimUtil.overrideEnterAnim(PersonalInfoActivity.this);
                    // This activity also subscribes to LoginEvent, so posting it finishes this
                    // screen after MainActivity has been started.
                    EventBus.getDefault().post(new LoginEvent());
                } else {
                    // 资料提交失败
                    DialogUtils.showDialog(PersonalInfoActivity.this,
                            "提示",
                            rsp == null || rsp.head == null ? "资料提交失败" : "资料提交失败，原因：" + rsp.head.errorMsg,
                            "确定",
                            null);
                }
            }

            // Errors reuse onNext with null, which takes the failure branch and shows the plain
            // "资料提交失败".
            @Override
            public void onError(Throwable t) {
                // 资料提交失败
                onNext(null);
            }

            @Override
            public void onComplete() {

            }
        };
    }

    /**
     * 压缩头像图片
     */
    private void compressAvatar(Uri imageUri) {
        // Resolves the picked content Uri to a file path, because the compressor is given a path.
        String imagePath = UriUtils.getPath(this, imageUri);
        String cachePath = getAppCachePath();
        // Output goes to the application's compressed-image directory; ignoreBy(100) sets the size
        // threshold below which Luban leaves an image uncompressed.
        Luban.with(this)
                .load(imagePath)
                .ignoreBy(100)
                .setTargetDir(cachePath)
                .setCompressListener(new OnCompressListener() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        // Only a successful compression sets avatarFile; on error the previous
                        // avatar stays in place.
                        showAvatar(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(PersonalInfoActivity.this, "photo path error", Toast.LENGTH_SHORT).show();
                    }
                }).launch();
    }

    private String getAppCachePath() {
        return ((LawyerApplication) getApplicationContext()).getCompressedDir();
    }

    /**
     * 显示选定的图片
     */
    private void showAvatar(File avatarFile) {
        // Assigning the field here is what lets validateForm accept the avatar; the loader falls
        // back to the default avatar drawable.
        this.avatarFile = avatarFile;
        ImageLoader.loadImageFile(this, avatarView, avatarFile, R.drawable.icon_default_avatar);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 matches openAlbum's forResult call; a cancelled pick returns no
        // RESULT_OK and changes nothing.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            // 相册选择结果
            List<Uri> imgUriList = Matisse.obtainResult(data);
            if (imgUriList != null
                    && imgUriList.size() > 0) {
                // Only the first Uri is used, since one avatar is needed.
                compressAvatar(imgUriList.get(0));
            }
        } else if (requestCode == 20) {
            // 照相机拍照
            if (resultCode == CameraActivity.RESULT_PHOTO) {
                // The data Intent is read directly, so a RESULT_PHOTO result is expected to carry
                // a "path" extra.
                String path = data.getStringExtra("path");
                if (path == null) {
                    Toast.makeText(this, "photo path error", Toast.LENGTH_SHORT).show();
                } else {
                    // The captured file is shown as is, without the compression step that album
                    // images go through.
                    cameraPhotoFile = new File(path);
                    if (cameraPhotoFile != null) {
                        showAvatar(cameraPhotoFile);
                    }
                }
            } else { // 清理残留的拍照文件
                // Any other camera result removes the last captured file. The field is cleared
                // only when the delete succeeds, so a failed delete is tried again on the next
                // such result.
                if (cameraPhotoFile != null
                        && cameraPhotoFile.exists()) {
                    boolean delete = cameraPhotoFile.delete();
                    if (delete) {
                        cameraPhotoFile = null;
                    }
                }
            }
        }
    }

    /**
     * 打开相册事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AlbumClickedEvent event) {
        // Reset before each request so that a denial from an earlier attempt does not block this
        // one.
        albumPermitted = true;
        RxPermissions rxPermissions = new RxPermissions(this);
        // requestEach emits one Permission per name and onComplete fires after all of them, so the
        // album opens only if both storage permissions were granted.
        rxPermissions
                .requestEach(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Permission>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Permission rsp) {
                        if (rsp != null && !rsp.granted) {
                            albumPermitted = false;
                        }
                    }

                    @Override
                    public void onError(Throwable t) {

                    }

                    @Override
                    public void onComplete() {
                        if (albumPermitted) {
                            openAlbum();
                        } else {
                            // On denial, the dialog's button opens this app's system settings page
                            // so the user can grant storage access there.
                            DialogUtils.showDialog(PersonalInfoActivity.this,
                                    "提醒",
                                    "请为示例应用开启允许读写手机的权限",
                                    "确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // 转到应用设置界面
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            intent.setData(Uri.parse("package:" + getBaseContext().getPackageName())); // 根据包名打开对应的设置界面
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        }
                                    });
                        }
                    }
                });
    }

    private void openAlbum() {
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(false)
                .restrictOrientation(-1)
                .thumbnailScale(0.85f)
                .imageEngine(new com.zhihu.matisse.engine.impl.GlideEngine())
                // 请求码与 onActivityResult 中的相册结果对应
                .forResult(10);
    }

    /**
     * 打开照相机事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CameraClickedEvent event) {
        // Unlike the album path, a denied camera permission ends quietly, with no dialog.
        cameraPermitted = true;
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .requestEach(Manifest.permission.CAMERA)
                .subscribe(new Observer<Permission>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Permission rsp) {
                        if (rsp != null && !rsp.granted) {
                            cameraPermitted = false;
                        }
                    }

                    @Override
                    public void onError(Throwable t) {

                    }

                    @Override
                    public void onComplete() {
                        if (cameraPermitted) {
                            openCamera();
                        }
                    }
                });
    }

    /**
     * 登录成功
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginEvent event) {
        // Fires both for this screen's own post after a successful submission and for a LoginEvent
        // posted from anywhere else, closing the profile screen.
        finish();
    }

    private void openCamera() {
        // Sets the camera library's static avatarMode flag before the screen starts; being static,
        // it stays set for later users of that class.
        com.cjt2325.cameralibrary.JCameraView.avatarMode = true;
        Intent intent = new Intent(this, CameraActivity.class);
        // Request code 20 matches the camera branch in onActivityResult.
        startActivityForResult(intent, 20);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void selectMale() {
        maleView.setBackgroundResource(R.drawable.icon_sex_bg_selected);
        femaleView.setBackgroundResource(R.drawable.icon_sex_bg_normal);
        // Kept in step with the highlighted view; submitLawyerInfo reads it at send time.
        sex = 0;
    }

    private void selectFemale() {
        maleView.setBackgroundResource(R.drawable.icon_sex_bg_normal);
        femaleView.setBackgroundResource(R.drawable.icon_sex_bg_selected);
        sex = 1;
    }

    /**
     * 打开小区列表界面，选中的小区通过事件传回
     */
    private void openCommunityPicker() {
        // Started without a request code; the selection comes back through FirstCommunityAddEvent
        // instead.
        Intent intent = new Intent(this, FirstSetCommunityListActivity.class);
        startActivity(intent);
    }

    /**
     * 已选的小区
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FirstCommunityAddEvent event) {
        // A null or empty list keeps the previous selection instead of clearing it; a non-empty
        // one replaces it entirely.
        if (event.communities != null && event.communities.size() > 0) {
            selectedCommunities.clear();
            selectedCommunities.addAll(event.communities);
        }
    }
}
