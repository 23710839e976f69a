/*
 * Shows the signed-in lawyer's profile page: avatar, name, a five-slot star rating, a trip count
 * and up to eight service tiles, all filled from one network request. onViewCreated looks up the
 * views and then calls refresh, which sends the user id and the session token through LawyerHttp.
 * The Observer from createTripCallback stops the refresh spinner and, on an accepted reply, passes
 * the body to bindInfo, which hands off to showRating and bindWorkUnits. Pull-to-refresh reruns
 * the same request, and tapping the user-info block opens PersonalInfoActivity.
 */
package cn.rentetix.lawyer.main.fragment;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.config.ServerConfig;
import cn.rentetix.lawyer.common.CommonTopBarView;
import cn.rentetix.lawyer.common.ActivityAnimUtil;
import cn.rentetix.lawyer.common.ImageLoader;
import cn.rentetix.lawyer.common.UserSession;
import cn.rentetix.lawyer.common.RequestBuilder;
import cn.rentetix.lawyer.main.activity.PersonalInfoActivity;
import cn.rentetix.lawyer.main.view.MineWorkUnitView;
import cn.rentetix.lawyer.net.LawyerHttp;
import cn.rentetix.lawyer.net.json.TripAndPersonalInfoResponseJson;
import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

// 个人中心
public class MineFragment extends Fragment implements View.OnClickListener {

    private CommonTopBarView topBar;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Star slots 1 to 5 that showRating sets from the score; each gets a full-star drawable, an
     * empty-star drawable, or no drawable.
     */
    private ImageView ratingImage1;
    private ImageView ratingImage2;
    private ImageView ratingImage3;
    private ImageView ratingImage4;
    private ImageView ratingImage5;

    /**
     * Eight service tiles; initViews also puts them into workUnitViews, which bindWorkUnits reads
     * by index.
     */
    private MineWorkUnitView workUnitView1;
    private MineWorkUnitView workUnitView2;
    private MineWorkUnitView workUnitView3;
    private MineWorkUnitView workUnitView4;
    private MineWorkUnitView workUnitView5;
    private MineWorkUnitView workUnitView6;
    private MineWorkUnitView workUnitView7;
    private MineWorkUnitView workUnitView8;

    private AvatarImageView avatarView;
    private View userInfoContainer;
    private TextView nameText;
    private TextView routeHintText;

    /**
     * Must hold all eight tiles before bindWorkUnits runs, because it calls get(i) for i up to 7.
     */
    private ArrayList<MineWorkUnitView> workUnitViews = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Attaches an empty argument Bundle; nothing in this class reads the arguments.
     */
    public static MineFragment newInstance() {

        Bundle args = new Bundle();

        MineFragment fragment = new MineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine,null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews must run first: refresh, reached through loadData, uses refreshLayout, and the
        // callback writes into the views that initViews looks up.
        initViews();
        loadData();
    }

    @Override
    public void onClick(View v) {
        // Only userInfoContainer registers this fragment as its click listener, so its id is the
        // one case handled.
        switch (v.getId()) {
            case R.id.user_info_container:
                openPersonalInfo();
                break;
        }
    }

    /**
     * Launches PersonalInfoActivity from the host activity, then has ActivityAnimUtil set the
     * enter animation on that activity.
     */
    private void openPersonalInfo() {
        Intent intent = new Intent(getActivity(), PersonalInfoActivity.class);
        startActivity(intent);
        ActivityAnimUtil.overrideEnterAnim(getActivity());
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_layout);
        // A pull gesture calls refresh, which sends the same request as the first load.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        topBar = (CommonTopBarView) getView().findViewById(R.id.v_top_bar);
        // Every bar callback is empty; the bar only carries the title, and its left item is
        // hidden.
        topBar.setOnBarClickedListener(new CommonTopBarView.OnBarClickedListener() {
            @Override
            public void onLeftImageClicked() {

            }

            @Override
            public void onLeftTextClicked() {

            }

            @Override
            public void onRightImageClicked() {

            }

            @Override
            public void onRightTextClicked() {

            }
        });
        topBar.setCenterText("个人中心");

        topBar.setLeftVisible(false);

        workUnitView1 = (MineWorkUnitView) getView().findViewById(R.id.work_unit_view_1);
        workUnitView2 = (MineWorkUnitView) getView().findViewById(R.id.work_unit_view_2);
        workUnitView3 = (MineWorkUnitView) getView().findViewById(R.id.work_unit_view_3);
        workUnitView4 = (MineWorkUnitView) getView().findViewById(R.id.work_unit_view_4);
        workUnitView5 = (MineWorkUnitView) getView().findViewById(R.id.work_unit_view_5);
        workUnitView6 = (MineWorkUnitView) getView().findViewById(R.id.work_unit_view_6);
        workUnitView7 = (MineWorkUnitView) getView().findViewById(R.id.work_unit_view_7);
        workUnitView8 = (MineWorkUnitView) getView().findViewById(R.id.work_unit_view_8);

        // List order matters: bindWorkUnits fills views by index, so view 1 shows server entry 0,
        // view 8 shows entry 7. A new view replaces the old views.
        workUnitViews.clear();
        workUnitViews.add(workUnitView1);
        workUnitViews.add(workUnitView2);
        workUnitViews.add(workUnitView3);
        workUnitViews.add(workUnitView4);
        workUnitViews.add(workUnitView5);
        workUnitViews.add(workUnitView6);
        workUnitViews.add(workUnitView7);
        workUnitViews.add(workUnitView8);

        ratingImage1 = (ImageView) getView().findViewById(R.id.image_view_rating_1);
        ratingImage2 = (ImageView) getView().findViewById(R.id.image_view_rating_2);
        ratingImage3 = (ImageView) getView().findViewById(R.id.image_view_rating_3);
        ratingImage4 = (ImageView) getView().findViewById(R.id.image_view_rating_4);
        ratingImage5 = (ImageView) getView().findViewById(R.id.image_view_rating_5);

        userInfoContainer = getView().findViewById(R.id.user_info_container);
        // This fragment is the listener; onClick routes the container's id to openPersonalInfo.
        userInfoContainer.setOnClickListener(this);

        avatarView = (AvatarImageView) getView().findViewById(R.id.avatar);
        nameText = (TextView) getView().findViewById(R.id.text_view_name);
        routeHintText = (TextView) getView().findViewById(R.id.text_view_route_hint);
    }

    private void refresh() {
        // A pull gesture has already turned the spinner on, but the first load through loadData
        // has not, so it is switched on here. The callback turns it off on both the data path and
        // the error path.
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }

        // The true flag makes the fastjson object keep its keys in insertion order.
        JSONObject params = new JSONObject(true);
        params.put("lawId", UserSession.getInstance().getUserId(getContext()));

        // RequestBuilder wraps params under the request code "LAW0182"; the token is passed to
        // LawyerHttp separately.
        JSONObject request = RequestBuilder.buildRequest(getContext(), "LAW0182", params);

        String tokenId = UserSession.getInstance().getTokenId(getContext());
        // Replies arrive in the Observer built by createTripCallback.
        LawyerHttp.getInstance().getTripAndPersonalInfo(createTripCallback(), tokenId,
                request);
    }

    private Observer<TripAndPersonalInfoResponseJson> createTripCallback() {
        return new Observer<TripAndPersonalInfoResponseJson>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(TripAndPersonalInfoResponseJson response) {
                handleResponse(response);
            }

            public void handleResponse(TripAndPersonalInfoResponseJson response) {
                // The spinner is stopped before the checks, so it ends even when the reply is
                // rejected.
                refreshLayout.setRefreshing(false);
                // Views are updated only when errorCode equals "GRN00000"; a null response, a null
                // head or any other code leaves them as they were.
                if (response == null
                        || response.head == null
                        || !"GRN00000".equals(response.head.errorCode)) {
                    return;
                }

                bindInfo(response.body);
            }

            @Override
            public void onError(Throwable e) {
                // An error only stops the spinner; the views keep whatever they showed before.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onComplete() {
            }
        };
    }

    /**
     * Fills the header from the body, then hands the same body to bindWorkUnits. Example: tripNums
     * "12" gives 您一共发起了12次行程, and an empty or null tripNums shows 0.
     */
    private void bindInfo(TripAndPersonalInfoResponseJson.Body body) {
        // Passes lawHead to ImageLoader, with icon_default_avatar as the fallback drawable
        // argument.
        ImageLoader.loadImage(getContext(), avatarView, body.lawHead, R.drawable.icon_default_avatar);
        nameText.setText(body.lawName);
        showRating(body.lawScore);
        routeHintText.setText("您一共发起了" + (TextUtils.isEmpty(body.tripNums) ? "0" : body.tripNums) + "次行程");

        bindWorkUnits(body);
    }

    /**
     * detailNames and detailNums are parallel lists joined by "|"; the pipe is escaped because
     * split takes a regular expression. Example: names "a|b" and nums "3|5" give tile 1 the label
     * mapped for "a" and the hint "3" plus its unit, and tile 2 the same for "b" with "5".
     */
    private void bindWorkUnits(TripAndPersonalInfoResponseJson.Body body) {
        String[] detailNamesArray = null;
        if (!TextUtils.isEmpty(body.detailNames)) {
            detailNamesArray = body.detailNames.split("\\|");
        }
        String[] detailNumsArray = null;
        if (!TextUtils.isEmpty(body.detailNums)) {
            detailNumsArray = body.detailNums.split("\\|");
        }

        // If either list is empty or their counts differ, no tile is touched. split drops trailing
        // empty strings, so "a|b|" counts as two entries.
        if (detailNamesArray == null
                || detailNumsArray == null
                || detailNamesArray.length != detailNumsArray.length) {
            return;
        }

        // Index i is read from both arrays. Entries past the eighth are not shown, and with fewer
        // the remaining views keep their text.
        for (int i = 0; i < 8 && i < detailNamesArray.length; i++) {
            MineWorkUnitView unitView = workUnitViews.get(i);
            String typeName = detailNamesArray[i];// key
            // The raw name is the key into both ServerConfig.ServiceLabels maps: serviceNames
            // gives the tile text and serviceUnits gives the suffix for the count.
            String typeLabel = ServerConfig.ServiceLabels.serviceNames.get(typeName);
            unitView.setTypeString(typeLabel);

            String num = detailNumsArray[i];
            String unitStr = ServerConfig.ServiceLabels.serviceUnits.get(typeName);
            unitView.setHintString(num + unitStr);
        }
    }

    /**
     * An empty or null score leaves the stars unchanged.
     */
    private void showRating(String scoreStr) {
        if (TextUtils.isEmpty(scoreStr)) {
            return;
        }

        float rating = Float.valueOf(scoreStr);

        // The score is scaled by ten and truncated, so only steps of 0.5 match a case. Example:
        // "3.5" gives 35, so slots 1 to 3 get full stars, slot 4 gets the empty-star drawable and
        // slot 5 is cleared. A score between steps, such as 3.7, matches no case and leaves the
        // stars as they were.
        switch ((int)(rating * 10)) {
            // A score from 0 up to just below 0.1 truncates to 0, which sets all five slots to
            // full stars.
            case 0:
                ratingImage1.setImageResource(R.drawable.icon_rating_star_full);
                ratingImage2.setImageResource(R.drawable.icon_rating_star_full);
                ratingImage3.setImageResource(R.drawable.icon_rating_star_full);
                ratingImage4.setImageResource(R.drawable.icon_rating_star_full);
                ratingImage5.setImageResource(R.drawable.icon_rating_star_full);
                break;
            case 5:
                ratingImage1.setImageResource(R.drawable.icon_rating_star_empty);
                ratingImage2.setImageDrawable(null);
                ratingImage3.setImageDrawable(null);
                ratingImage4.setImageDrawable(null);
                ratingImage5.setImageDrawable(null);
                break;
            // From 10 up, a whole step shows that many full stars and clears the rest. A half step
            // fills the whole stars below it and puts the empty-star drawable in the next slot, as
            // case 5 does in slot 1.
            case 10:
                ratingImage1.setImageResource(R.drawable.icon_rating_star_full);
                ratingImage2.setImageDrawable(null);
                ratingImage3.setImageDrawable(null);
                ratingImage4.setImageDrawable(null);
                ratingImage5.setImageDrawable(null);
                break;
            case 15:
                ratingImage1.setImageResource(R.drawable.icon_rating_star_full);
                ratingImage2.setImageResource(R.drawable.icon_rating_star_empty);
                ratingImage3.setImageDrawable(null);
                ratingImage4.setImageDrawable(null);
                ratingImage5.setImageDrawable(null);
                break;
            case 20:
                ratingImage1.setImageResource(R.drawable.icon_rating_star_full);
                ratingImage2.setImageResource(R.drawable.icon_rating_star_full);
                ratingImage3.setImageDrawable(null);
                ratingImage4.setImageDrawable(null);
                ratingImage5.setImageDrawable(null);
                break;
            case 25:
                ratingImage1.setImageResource(R.drawable.icon_rating_star_full);
                ratingImage2.setImageResource(R.drawable.icon_rating_star_full);
                ratingImage3.setImageResource(R.drawable.icon_rating_star_empty);
                ratingImage4.setImageDrawable(null);
                ratingImage5.setImageDrawable(null);
                break;
            case 30:
                ratingImage1.setImageResource(R.drawable.icon_rating_star_full);
                ratingImage2.setImageResource(R.drawable.icon_rating_star_full);
                ratingImage3.setImageResource(R.drawable.icon_rating_star_full);
                ratingImage4.setImageDrawable(null);
                ratingImage5.setImageDrawable(null);
                break;
            case 35:
                ratingImage1.setImageResource(R.drawable.icon_rating_star_full);
                ratingImage2.setImageResource(R.drawable.icon_rating_star_full);
                ratingImage3.setImageResource(R.drawable.icon_rating_star_full);
                ratingImage4.setImageResource(R.drawable.icon_rating_star_empty);
                ratingImage5.setImageDrawable(null);
                break;
            case 40:
                ratingImage1.setImageResource(R.drawable.icon_rating_star_full);
                ratingImage2.setImageResource(R.drawable.icon_rating_star_full);
                ratingImage3.setImageResource(R.drawable.icon_rating_star_full);
                ratingImage4.setImageResource(R.drawable.icon_rating_star_full);
                ratingImage5.setImageDrawable(null);
                break;
            case 45:
                ratingImage1.setImageResource(R.drawable.icon_rating_star_full);
                ratingImage2.setImageResource(R.drawable.icon_rating_star_full);
                ratingImage3.setImageResource(R.drawable.icon_rating_star_full);
                ratingImage4.setImageResource(R.drawable.icon_rating_star_full);
                ratingImage5.setImageResource(R.drawable.icon_rating_star_empty);
                break;
            case 50:
                ratingImage1.setImageResource(R.drawable.icon_rating_star_full);
                ratingImage2.setImageResource(R.drawable.icon_rating_star_full);
                ratingImage3.setImageResource(R.drawable.icon_rating_star_full);
                ratingImage4.setImageResource(R.drawable.icon_rating_star_full);
                ratingImage5.setImageResource(R.drawable.icon_rating_star_full);
                break;
        }
    }

    /**
     * The first load goes through the same refresh path as pull-to-refresh, so the spinner shows
     * while it runs.
     */
    private void loadData() {
        refresh();
    }
}
