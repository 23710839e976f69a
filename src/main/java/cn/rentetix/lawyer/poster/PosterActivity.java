/*
 * Shows a poster for one trip passed in the launching intent and, on request, turns the poster
 * layout into a bitmap for a share dialog. onCreate sets up the status bar, the layout and the
 * EventBus registration, then finds the views and binds the trip's lawyer, topic, date, place and
 * service tags to them in a runnable posted to the decor view. The share button snapshots the
 * poster container on its first tap and reuses that bitmap on later taps. When a ShareSuccessEvent
 * arrives on the main thread, the share is reported to the server with the current user id and
 * token.
 */
package cn.rentetix.lawyer.poster;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.account.dialog.ShareDialog;
import cn.rentetix.lawyer.common.DensityUtils;
import cn.rentetix.lawyer.common.ImageLoader;
import cn.rentetix.lawyer.common.RequestBuilder;
import cn.rentetix.lawyer.common.UserSession;
import cn.rentetix.lawyer.config.ServerConfig;
import cn.rentetix.lawyer.event.ShareSuccessEvent;
import cn.rentetix.lawyer.net.LawyerHttp;
import cn.rentetix.lawyer.net.bean.Trip;
import cn.rentetix.lawyer.net.json.RecordShareJson;
import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.alibaba.fastjson.JSONObject;
import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PosterActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout posterContainer;
    private RelativeLayout bottomContainer;
    private RelativeLayout topContainer;
    private AvatarImageView avatarView;
    private TextView nameView;
    private TextView companyView;
    private TextView topicView;
    private TextView timeView;
    private TextView addressView;

    private Trip trip;
    private LinearLayout tagLineOne;
    private LinearLayout tagLineTwo;
    private LinearLayout tagLineThree;
    /**
     * Poster snapshot kept after the first share tap; null means the next tap must take a new one,
     * and loadTrip resets it to null.
     */
    private Bitmap posterBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        setContentView(R.layout.activity_poster);
        // Pairs with the unregister in onDestroy; only while registered does onEventMainThread
        // receive share results.
        EventBus.getDefault().register(this);

        initViews();
        loadTrip();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void loadTrip() {
        // The trip comes from the "Trip_User" serializable extra, and the binding below reads its
        // fields without a null check, so the launching intent must supply it.
        trip = (Trip) getIntent().getSerializableExtra("Trip_User");
        bindTripViews();
        posterBitmap = null;
    }

    private void initViews() {
        posterContainer = findViewById(R.id.container);
        bottomContainer = findViewById(R.id.mail_bottom_container);
        topContainer = findViewById(R.id.mail_top_container);

        avatarView = findViewById(R.id.avatar);
        // Posted because the container's width is zero until the first layout pass. The height is
        // scaled to keep the background drawable's aspect ratio at the measured width, using float
        // arithmetic until the final cast: a 750x300 background at 1080 px wide gives 300*1080/750
        // = 432 px. The width is cut by 4 px, and the block is pinned bottom-centre, 52 dp above
        // the parent's bottom edge.
        bottomContainer.post(new Runnable() {
            @Override
            public void run() {
                int intrinsicHeight = bottomContainer.getBackground().getIntrinsicHeight();
                int intrinsicWidth = bottomContainer.getBackground().getIntrinsicWidth();
                int width = bottomContainer.getWidth();
                int targetHeight = (int) ((float) intrinsicHeight * width / intrinsicWidth);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width - 4, targetHeight);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.bottomMargin = DensityUtils.dp2px(PosterActivity.this, 52);
                bottomContainer.setLayoutParams(layoutParams);
            }
        });
        nameView = findViewById(R.id.text_view_name);
        companyView = findViewById(R.id.text_view_company);
        topicView = findViewById(R.id.text_view_topic);
        timeView = findViewById(R.id.text_view_time);
        addressView = findViewById(R.id.text_view_address);
        tagLineOne = findViewById(R.id.tag_container_line_1);
        tagLineTwo = findViewById(R.id.tag_container_line_2);
        tagLineThree = findViewById(R.id.tag_container_line_3);

        findViewById(R.id.image_view_back).setOnClickListener(this);
        findViewById(R.id.image_view_share).setOnClickListener(this);
    }

    public Bitmap createPosterBitmap() {
        // Destroying and then re-enabling the cache forces buildDrawingCache to redraw, so the
        // snapshot shows the current text and tags rather than an older cached image.
        posterContainer.destroyDrawingCache();
        posterContainer.setDrawingCacheEnabled(false);
        posterContainer.setDrawingCacheEnabled(true);
        posterContainer.buildDrawingCache();
        return Bitmap.createBitmap(posterContainer.getDrawingCache());
    }

    private void bindTripViews() {
        // Posted to the decor view so the fields are bound on the main thread after onCreate has
        // returned.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                ImageLoader.loadImage(PosterActivity.this, avatarView, trip.lawHead, R.drawable.icon_default_avatar);
                nameView.setText(trip.lawName);
                companyView.setText(trip.lawCompany);
                topicView.setText(trip.tripName);
                timeView.setText(formatDate(trip.tripDate));
                addressView.setText(trip.tripArea);
                fillTags();
            }
        });
    }

    /**
     * Expects at least eight characters in yyyyMMdd order, and shorter input makes substring
     * throw. Integer.valueOf drops leading zeros, so "20190305" becomes "2019.3.5".
     */
    private String formatDate(String source) {
        String year = source.substring(0, 4);
        String month = source.substring(4, 6);
        String date = source.substring(6, 8);
        return year + "." + Integer.valueOf(month) + "." + Integer.valueOf(date);
    }

    private void fillTags() {
        // Cleared first so that binding again never stacks duplicate tags.
        tagLineOne.removeAllViews();
        tagLineTwo.removeAllViews();
        tagLineThree.removeAllViews();

        // tripBusType is read as a string of flags. A '1' at index 0 to 7 adds the service name
        // keyed index+1. A '1' at index 8 or later counts only when it is the last character, and
        // then adds the name keyed 9. So "10000001" gives keys 1 and 8, and "0000000001" gives
        // only key 9.
        String tripBusType = trip.tripBusType;
        List<String> typeList = new ArrayList<>();
        for (int i = 0; i < tripBusType.length(); i++) {
            char c = tripBusType.charAt(i);
            if ('1' == c) {
                if (i < 8) {
                    typeList.add(ServerConfig.ServiceTypeNames.serviceTypeNames.get(i + 1));
                } else if (i == tripBusType.length() - 1) {
                    typeList.add(ServerConfig.ServiceTypeNames.serviceTypeNames.get(9));
                }
            }
        }
        // Tags fill the rows three at a time: indexes 0-2 go on line one, 3-5 on line two, and
        // every later tag on line three, each with 4 dp side margins.
        for (int i = 0; i < typeList.size(); i++) {
            if (i < 3) {
                tagLineOne.addView(createTagView(typeList.get(i)), buildTagLayoutParams(4, 0, 4, 0));
            } else if (i < 6) {
                tagLineTwo.addView(createTagView(typeList.get(i)), buildTagLayoutParams(4, 0, 4, 0));
            } else {
                tagLineThree.addView(createTagView(typeList.get(i)), buildTagLayoutParams(4, 0, 4, 0));
            }
        }
    }

    private View createTagView(String content) {
        PosterTagView tagView = new PosterTagView(this);
        tagView.setText(content);
        return tagView;
    }

    /**
     * Margins are given in dp and turned into pixels for this context.
     */
    private LinearLayout.LayoutParams buildTagLayoutParams(int left, int top, int right, int bottom) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(DensityUtils.dp2px(this, left), DensityUtils.dp2px(this, top),
                DensityUtils.dp2px(this, right), DensityUtils.dp2px(this, bottom));
        return layoutParams;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_view_back: {
                finish();
            }
            break;
            case R.id.image_view_share: {
                // show share dialog
                getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (posterBitmap == null) {
                            posterBitmap = createPosterBitmap();
                        }
                        if (posterBitmap != null) {
                            showShareDialog(posterBitmap);
                        }
                    }
                });
            }
            break;
        }
    }

    private void showShareDialog(Bitmap posterBitmap) {
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.setBitmap(posterBitmap);
        shareDialog.show();
    }

    private void initStatusBar() {
        // Transparent status bar with light icons. Because the layout does not fit system windows,
        // the content draws under the bar.
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(false).fitsSystemWindows(false).init();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareSuccessEvent shareSuccessEvent){
        requestRecordShare();
    }

    private void requestRecordShare(){
        // JSONObject(true) keeps the keys in insertion order.
        JSONObject partsMap = new JSONObject(true);
        partsMap.put("lawId", UserSession.getInstance().getUserId(getApplicationContext()));
        JSONObject params = RequestBuilder.buildRequest(getApplicationContext(),"LAW0230", partsMap);
        String tokenId = UserSession.getInstance().getTokenId(getApplicationContext());
        LawyerHttp.getInstance().getRecordShare(createRecordShareCallback(), tokenId, params);
    }

    /**
     * Every method is empty, so the response and any error of the share record are dropped.
     */
    private Observer<RecordShareJson> createRecordShareCallback() {
        return new Observer<RecordShareJson>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(RecordShareJson recordShareJson) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
    }
}
