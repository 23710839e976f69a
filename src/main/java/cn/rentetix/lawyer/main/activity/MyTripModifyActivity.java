/*
 * Edits an existing trip by hosting a PublishTripFragment in mode 1, filled with the trip number,
 * date and time from the intent. After the first layout pass it adds the fragment and then
 * requests the trip detail, which is passed to the fragment's bindTripDetail. The activity
 * registers with EventBus for its lifetime and closes itself when a TripModifySuccessEvent or
 * EndTripEvent is posted.
 */
package cn.rentetix.lawyer.main.activity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.common.BaseActivity;
import cn.rentetix.lawyer.common.ToastUtils;
import cn.rentetix.lawyer.common.UserSession;
import cn.rentetix.lawyer.common.RequestBuilder;
import cn.rentetix.lawyer.common.NetworkUtils;
import cn.rentetix.lawyer.event.EndTripEvent;
import cn.rentetix.lawyer.event.TripModifySuccessEvent;
import cn.rentetix.lawyer.main.fragment.PublishTripFragment;
import cn.rentetix.lawyer.net.LawyerHttp;
import cn.rentetix.lawyer.net.json.TripDetailResponseJson;

import com.alibaba.fastjson.JSONObject;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

// 编辑行程
public class MyTripModifyActivity extends BaseActivity {

    private String tripNo;
    private String tripDate;
    private String tripTime;
    PublishTripFragment tripFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_modify);

        tripNo = getIntent().getStringExtra("Trip_No");
        tripDate = getIntent().getStringExtra("Trip_Date");
        tripTime = getIntent().getStringExtra("Trip_Time");

        // An empty trip number only produces a toast; the fragment is still added and the request
        // is still sent with that value.
        if (TextUtils.isEmpty(tripNo)) {
            ToastUtils.showToast(this, "tripNo 为空");
        }

        // The fragment is added before the request starts, so tripFragment is already assigned
        // when the response reaches showTripDetail.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                addTripFragment();
                loadTripDetail();
            }
        });

        // Paired with unregister in onDestroy. Without it, the event handlers below never fire;
        // without the unregister, EventBus would keep a reference to the finished activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void addTripFragment() {
        tripFragment = new PublishTripFragment();
        tripFragment.setMode(1);
        tripFragment.setTripNo(tripNo);
        tripFragment.setTripDate(tripDate);
        tripFragment.setTripTime(tripTime);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.content_frame, tripFragment, "modify_trip");
        // commitAllowingStateLoss lets the add go through even if it runs after the activity's
        // state has been saved.
        transaction.commitAllowingStateLoss();
    }

    // 拉行程数据
    private void loadTripDetail() {
        // 检查网络状态
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.showToast(this, "请连接网络");
            return;
        }
        // 组织服务上送字段信息
        JSONObject params = new JSONObject(true);
        // 行程编号
        params.put("tripNo", tripNo);
        JSONObject finalParams = RequestBuilder.buildRequest(this, "LAW0281", params);

        String tokenId = UserSession.getInstance().getTokenId(this);
        LawyerHttp.getInstance().getTripDetail(createDetailCallback(), tokenId, finalParams);
    }

    private Observer<TripDetailResponseJson> createDetailCallback() {
        return new Observer<TripDetailResponseJson>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            // The result is passed on without checking its head or body, so bindTripDetail
            // receives whatever the server returned.
            @Override
            public void onNext(TripDetailResponseJson result) {
                showTripDetail(result);
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtils.showToast(getApplicationContext(), "行程获取失败");
            }

            @Override
            public void onComplete() {
            }
        };
    }

    private void showTripDetail(TripDetailResponseJson result) {
        if (tripFragment != null) {
            tripFragment.bindTripDetail(result);
        }
    }

    /**
     * The isFinishing check skips a second finish if both events arrive, or if the activity is
     * already closing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TripModifySuccessEvent event) {
        if (!isFinishing()) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EndTripEvent event) {
        if (!isFinishing()) {
            finish();
        }
    }
}
