/*
 * Offers two actions for a trip in progress: ending it through a network request, or opening
 * WorkSpaceActivity for that trip. Builder supplies the context and the Trip. endTrip builds an
 * ordered JSON body, wraps it with RequestBuilder and sends it with the session token, showing a
 * progress dialog until the callback runs. On a successful reply an EndTripEvent is posted on the
 * default EventBus. While attached to its window, the dialog subscribes itself and dismisses on
 * any EndTripEvent, including its own.
 */
package cn.rentetix.lawyer.main.dialog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.common.ToastUtils;
import cn.rentetix.lawyer.common.UserSession;
import cn.rentetix.lawyer.common.RequestBuilder;
import cn.rentetix.lawyer.common.NetworkUtils;
import cn.rentetix.lawyer.event.EndTripEvent;
import cn.rentetix.lawyer.main.activity.WorkSpaceActivity;
import cn.rentetix.lawyer.net.LawyerHttp;
import cn.rentetix.lawyer.net.bean.Trip;
import cn.rentetix.lawyer.net.json.TripChangeStatusResponseJson;

import com.alibaba.fastjson.JSONObject;
import com.afollestad.materialdialogs.MaterialDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TripIngDialog extends Dialog implements View.OnClickListener {

    /**
     * Set by Builder.create; the context and trip inside are used by every action.
     */
    private Params params;
    private TextView titleView;
    private TextView finishView;
    private TextView recordView;
    private View bottomContainer;

    private void setParams(Params params) {
        this.params = params;
    }

    protected TripIngDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mddialog_trip_ing);
        setupWindow();
        initViews();
    }


    public void setupWindow() {
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (getScreenWidth(getContext()) * 0.8);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        // Outside touches don't close it, but back press still can, since setCancelable is never
        // called.
        setCanceledOnTouchOutside(false);
    }

    private int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getWidth();
    }

    /**
     * The title view only gets its background here; its text comes from the layout.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        finishView = (TextView) findViewById(R.id.tv_finish);
        recordView = (TextView) findViewById(R.id.tv_record);

        titleView.setBackgroundDrawable(createTopBackground(getContext(), 4, Color.WHITE));
        finishView.setOnClickListener(this);
        recordView.setOnClickListener(this);

        bottomContainer = findViewById(R.id.rl_bottom_container);
        bottomContainer.setBackgroundDrawable(createBottomBackground(getContext(), 4, Color.WHITE));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_finish:
                endTrip();
                break;
            case R.id.tv_record:
                openWorkSpace();
                break;
        }
    }

    private void endTrip() {
        // Without a network, a toast is shown and neither the request nor the progress dialog
        // starts.
        if (!NetworkUtils.isNetworkAvailable(params.context)) {
            ToastUtils.showToast(params.context, "请开启网络");
            return;
        }
        // JSONObject(true) keeps keys in insertion order, so fields serialise in the order they
        // are put below.
        JSONObject body = new JSONObject(true);
        body.put("lawId", UserSession.getInstance().getUserId(params.context));
        body.put("tripNo", params.trip.tripNo);
        body.put("tripStt", "0");

        body.put("tripDate", params.trip.tripDate);
        body.put("tripTime", params.trip.tripTime);

        JSONObject json = RequestBuilder.buildRequest(getContext(), "LAW0212", body);

        // The token goes to changeTripStatus beside the request JSON, not inside the body.
        String tokenId = UserSession.getInstance().getTokenId(params.context);

        // Shown before the request starts and dismissed first thing in onNext, on success and
        // failure alike.
        showProgress("提示", "正在结束行程");
        LawyerHttp.getInstance().changeTripStatus(createTripCallback(), tokenId, json);
    }

    /**
     * Built lazily by showProgress and dropped in onDetachedFromWindow.
     */
    private MaterialDialog progressDialog;

    private Observer<TripChangeStatusResponseJson> createTripCallback() {
        return new Observer<TripChangeStatusResponseJson>() {

            @Override
            public void onNext(TripChangeStatusResponseJson responseJson) {
                dismissProgress();
                // A null reply, a missing head, or any errorCode other than the expected one
                // counts as failure.
                if (responseJson == null || responseJson.head == null || !"GRN00000".equals(responseJson.head.errorCode)) {
                    // The server's errorMsg is appended, or nothing when getErrorMessage finds
                    // none.
                    ToastUtils.showToast(params.context, "行程取消失败" + getErrorMessage(responseJson));
                    return;
                }

                ToastUtils.showToast(params.context, "行程取消成功");
                // While the dialog is registered, this post reaches its own onEventMainThread, so
                // success also closes the dialog.
                EndTripEvent event = new EndTripEvent();
                EventBus.getDefault().post(event);
            }

            private String getErrorMessage(TripChangeStatusResponseJson responseJson){
                if (responseJson == null || responseJson.head == null || TextUtils.isEmpty(responseJson.head.errorMsg)) {
                    return "";
                }

                return responseJson.head.errorMsg;
            }

            @Override
            public void onSubscribe(Disposable d) {

            }

            // Any error is routed into onNext(null), giving the failure toast with an empty
            // message and dismissing the progress.
            @Override
            public void onError(Throwable e) {
                onNext(null);
            }

            @Override
            public void onComplete() {

            }
        };
    }

    /**
     * Starts the activity from the builder's context with the trip's number, date and time as
     * extras under these keys. The dialog stays open.
     */
    private void openWorkSpace() {
        Intent intent = new Intent(params.context, WorkSpaceActivity.class);
        intent.putExtra("Trip_Id", params.trip.tripNo);
        intent.putExtra("Trip_Date", params.trip.tripDate);
        intent.putExtra("Trip_Time", params.trip.tripTime);
        params.context.startActivity(intent);
    }


    public static class Builder {
        private final Params params = new Params();

        public Builder(Context context) {
            this.params.context = context;
        }

        /**
         * Must be set before either action runs, since endTrip and openWorkSpace both read the
         * trip's fields.
         */
        public Builder setTrip(Trip trip) {
            this.params.trip = trip;
            return this;
        }


        public TripIngDialog create() {
            TripIngDialog dialog = new TripIngDialog(params.context);
            dialog.setParams(params);
            return dialog;
        }
    }


    private static class Params {
        public Context context;
        public Trip trip;
    }


    private Drawable createRoundBackground(float[] radii, int fillColor) {
        RoundRectShape rr = new RoundRectShape(radii

                , null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(fillColor);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        return drawable;
    }

    private Drawable createTopBackground(Context context, int radius, int fillColor) {
        int radiusPx = dpToPx(context, radius);
        return createRoundBackground(
                new float[]{radiusPx, radiusPx, radiusPx, radiusPx,
                        0, 0, 0, 0}, fillColor);
    }

    private Drawable createBottomBackground(Context context, int radius, int fillColor) {
        int radiusPx = dpToPx(context, radius);
        return createRoundBackground(
                new float[]{0, 0, 0, 0,
                        radiusPx, radiusPx, radiusPx, radiusPx}, fillColor);
    }

    private int dpToPx(Context context, float
            dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Mirrors onAttachedToWindow, so events stop arriving once the window is gone. A progress
     * dialog still showing is closed with it.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Reuses one indeterminate MaterialDialog, updating its title and content on each call.
     */
    public void showProgress(String title, String text) {
        if (progressDialog == null) {
            progressDialog = new MaterialDialog.Builder(params.context).progress(true, 0).build();
        }
        if (progressDialog != null) {
            progressDialog.setTitle(title);
            progressDialog.setContent(text);
            progressDialog.show();
        }
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Registration lasts only while attached, so an EndTripEvent posted before showing or after
     * closing is not received here.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    /**
     * ThreadMode.MAIN delivers on the main thread, so dismiss runs there whichever thread posted
     * the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EndTripEvent event) {
        dismiss();
    }
}
