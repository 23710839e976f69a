/*
 * Shows a centred dialog, 80% of the screen wide, with a title and a list of CommunityInfo rows
 * drawn by FilterCommunityView. Builder gathers the context, title and items into a Params object
 * and hands that object to a new dialog. The views are filled from it in onCreate, which runs when
 * the dialog is first shown, and setItems puts an extra entry at the top of the list. While
 * attached to a window the dialog listens on the event bus and dismisses itself on a
 * FilterDemandCommunityEvent.
 */
package cn.rentetix.lawyer.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.common.model.CommunityInfo;
import cn.rentetix.lawyer.event.FilterDemandCommunityEvent;
import cn.rentetix.lawyer.main.view.FilterCommunityView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ListPickerDialog extends Dialog implements View.OnClickListener {

    /**
     * Holder shared between Builder and dialog; items starts as an empty list, so a dialog built
     * without setItems shows no rows.
     */
    private static class Params {
        public Context context;
        public String title;
        public List<CommunityInfo> items = new ArrayList<>();
    }

    private Params params;

    private void setParams(Params params) {
        this.params = params;
    }

    protected ListPickerDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_mddialog_recycler_view);

        setupWindow();

        initViews();
    }

    public void setupWindow() {
        final Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // For a default display 1080 px wide the width is (int)(0.8 * 1080) = 864 px; the height
        // follows the content.
        lp.width = (int) (0.8 * getScreenWidth(getContext()));
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }

    private int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    private RecyclerView recyclerView;

    private TextView titleView;
    private TextView doneView;

    private View bottomContainer;

    private Adapter adapter;

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        doneView = (TextView) findViewById(R.id.tv_done);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Covers creation without setParams. The title is then null, and the list is empty.
        if (params == null) {
            params = new Params();
        }

        titleView.setText(params.title);
        // The title gets white with the top two corners rounded and the bottom container the
        // matching bottom two, both at 4 dp.
        titleView.setBackgroundDrawable(createTopRoundedBackground(getContext(), 4, Color.WHITE));

        doneView.setOnClickListener(this);

        bottomContainer = findViewById(R.id.rl_bottom_container);
        bottomContainer.setBackgroundDrawable(createBottomRoundedBackground(getContext(), 4, Color.WHITE));

        // The adapter keeps the same list object that Params holds.
        adapter = new Adapter(params.context, params.items);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_done:
                onDoneClicked();
                break;
        }
    }

    private void onDoneClicked() {

    }

    private Drawable createRoundedBackground(float[] radii, int color) {
        RoundRectShape roundRectShape = new RoundRectShape(radii, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        shapeDrawable.getPaint().setColor(color);
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        return shapeDrawable;
    }

    private Drawable createTopRoundedBackground(Context context, int r, int color) {
        final int pr = dpToPx(context, r);
        // RoundRectShape reads eight values as x/y radius pairs for top-left, top-right,
        // bottom-right and bottom-left, so the first four entries round only the top corners.
        float[] radii = new float[] {pr, pr, pr, pr, 0, 0, 0, 0};
        return createRoundedBackground(radii, color);
    }

    private Drawable createBottomRoundedBackground(Context context, int r, int color) {
        final int pr = dpToPx(context, r);
        float[] radii = new float[] {0, 0, 0, 0, pr, pr, pr, pr};
        return createRoundedBackground(radii, color);
    }

    private int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 4 dp at density 2.625 is 10.5 + 0.5 = 11 px, and at density
        // 3 it is 12.5, truncated to 12.
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach limits event delivery to the time the
        // dialog has a window.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FilterDemandCommunityEvent event) {
        dismiss();
    }

    public static class Builder {

        private final Params params = new Params();

        public Builder(Context context) {
            this.params.context = context;
        }

        public Builder setTitle(CharSequence title) {
            // title must be non-null, since toString is called on it.
            this.params.title = title.toString();
            return this;
        }

        public Builder setItems(List<CommunityInfo> items) {
            // A null list is replaced by a new empty one, so the dialog then shows only the 全部
            // row.
            if (items == null) {
                items = new ArrayList<>();
            }
            // The 全部 row with id * goes into the given list itself at index 0, so the caller's
            // list grows by one, and each further call with that list adds another.
            items.add(0, new CommunityInfo("全部", "*"));
            this.params.items = items;
            return this;
        }

        public ListPickerDialog build() {
            // The dialog receives the builder's own Params object, so builder calls made after
            // build still reach it if they come before the dialog is first shown.
            final ListPickerDialog dialog = new ListPickerDialog(this.params.context);
            dialog.setParams(this.params);
            return dialog;
        }
    }

    /**
     * An inner class, so onCreateViewHolder can create rows with the dialog's getContext.
     */
    public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        private Context mContext;
        private List<CommunityInfo> items;

        public Adapter(Context context, List<CommunityInfo> items) {
            this.mContext = context;
            this.items = items;
        }

        @Override
        public Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row is a new FilterCommunityView; no layout params are given here.
            return new Adapter.ViewHolder(new FilterCommunityView(getContext()));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(Adapter.ViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public void bindItem(Adapter.ViewHolder holder, int position) {
            CommunityInfo item = items.get(position);
            FilterCommunityView itemView = (FilterCommunityView) holder.itemView;
            // The position goes along with the item, so after setItems row 0 is the 全部 entry.
            itemView.bindCommunity(item, position);
        }

        /**
         * Holds nothing beyond itemView; binding casts itemView back to FilterCommunityView.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            public ViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
