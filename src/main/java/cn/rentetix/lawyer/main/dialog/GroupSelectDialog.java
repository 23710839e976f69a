/*
 * Shows a centred dialog holding a two-level expandable list of strings and reports taps on the
 * EventBus as SelectEvent values tagged with the Builder's type. The Builder fills Params with
 * group titles and per-group child lists. onCreate sizes the window, then initViews builds a
 * GroupAdapter over those lists. Tapping a child posts its group and child positions. Tapping a
 * group posts its position with -1 as the child only when that group has no children; otherwise
 * the list just expands or collapses it. The groups and children lists are index-aligned, because
 * each group position is looked up in both.
 */
package cn.rentetix.lawyer.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.event.SelectEvent;
import cn.rentetix.lawyer.main.view.ExpandChildView;
import cn.rentetix.lawyer.main.view.ExpandGroupView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class GroupSelectDialog extends Dialog implements View.OnClickListener {
    /**
     * Built in initViews and read by the group-click listener to count that group's children.
     */
    private GroupAdapter adapter;

    private TextView titleView;
    private TextView doneView;
    private ExpandableListView listView;
    private View bottomContainer;

    private Params params;

    private void setParams(final Params params) {
        this.params = params;
    }

    protected GroupSelectDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mddialog);
        applyWindowLayout();
        initViews();
    }

    /**
     * Uses 80% of the screen width, wrapped height and centre gravity; cancelable is never set
     * here, so the Dialog default applies and outside touches close the dialog.
     */
    public void applyWindowLayout() {
        final Window window = this.getWindow();
        final View decor = window.getDecorView();
        decor.setPadding(0, 0, 0, 0);
        final WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (0.8 * getScreenWidth(getContext()));
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }

    private int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        //noinspection deprecation
        return wm.getDefaultDisplay().getWidth();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        doneView = (TextView) findViewById(R.id.tv_done);
        listView = (ExpandableListView) findViewById(R.id.expandable_list_view);

        // Drops the default group arrow and every list divider; group rows toggle their own
        // divider through setDividerVisible instead.
        listView.setGroupIndicator(null);
        listView.setDivider(null);
        listView.setChildDivider(null);
        listView.setDividerHeight(0);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // A group without children counts as a selection in itself and is posted with
                // child index -1. Returning false keeps the list's default expand and collapse
                // handling.
                int count = adapter.getGroupChildCount(groupPosition);
                if (count <= 0) {
                    EventBus.getDefault().post(new SelectEvent(params.type, groupPosition, -1));
                }
                return false;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Posting does not close the dialog, and returning false leaves the tap to the
                // list's default handling.
                EventBus.getDefault().post(new SelectEvent(params.type, groupPosition, childPosition));
                return false;
            }
        });

        // A dialog built without the Builder gets default Params here; the listeners above read
        // the field only when tapped, so they see this object.
        if (params == null)
            params = new Params();

        titleView.setText(params.title);
        titleView.setBackgroundDrawable(
                createTopRoundBackground(getContext(), 4, 0xFFFFFFFF));

        doneView.setOnClickListener(this);

        bottomContainer = findViewById(R.id.rl_bottom_container);
        bottomContainer.setBackgroundDrawable(
                createBottomRoundBackground(getContext(), 4, 0xFFFFFFFF));

        // The adapter holds the Builder's own list objects rather than copies.
        adapter = new GroupAdapter(params.context, params.groups, params.children);
        listView.setAdapter(adapter);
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

    private Drawable createRoundRectDrawable(float[] radii, int fillColor) {
        RoundRectShape roundRectShape = new RoundRectShape(radii, null, null);
        ShapeDrawable drawable = new ShapeDrawable(roundRectShape);
        drawable.getPaint().setColor(fillColor);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        return drawable;
    }

    private Drawable createTopRoundBackground(Context context, int radiusDp, int fillColor) {
        final int radius = dp2px(context, radiusDp);
        return createRoundRectDrawable(new float[] {
                radius, radius, radius, radius, 0, 0, 0, 0
        }, fillColor);
    }

    private Drawable createBottomRoundBackground(Context context, int radiusDp, int fillColor) {
        final int radius = dp2px(context, radiusDp);
        return createRoundRectDrawable(new float[] {
                0, 0, 0, 0, radius, radius, radius, radius
        }, fillColor);
    }

    private int dp2px(Context context, float dpVal) {
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Group row g shows titles.get(g), and the rows under it come from children.get(g).
     */
    class GroupAdapter extends BaseExpandableListAdapter{

        Context context;

        public GroupAdapter(Context context, ArrayList<String> title, ArrayList<ArrayList<String>> children) {
            this.context = context;
            this.children = children;
            this.titles = title;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return children.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are positions only, so they repeat across groups; this matches
            // hasStableIds returning false.
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return children.get(groupPosition).size();
        }

        /**
         * Reuses convertView when the list hands one back and treats it as a view built by
         * createChildView; only the title changes per row.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            String child = children.get(groupPosition).get(childPosition);

            ExpandChildView childView;
            if (convertView == null) {
                childView = this.createChildView();
            } else {
                childView = (ExpandChildView) convertView;
            }

            childView.setTitle(child);

            return childView;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return titles.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getGroupCount() {
            return titles.size();
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Group 0 hides its divider so no line appears above the first row, and every later
            // group shows one.
            String title = titles.get(groupPosition);

            ExpandGroupView groupView;
            if (convertView == null) {
                groupView = this.createGroupView();
            } else {
                groupView = (ExpandGroupView) convertView;
            }

            groupView.setTitle(title);

            if (groupPosition == 0) {
                groupView.setDividerVisible(false);
            } else {
                groupView.setDividerVisible(true);
            }

            return groupView;
        }

        /**
         * Child rows are full width and 42dp high, so 42dp at density 2 gives 84 pixels; group
         * rows below use 48dp.
         */
        public ExpandChildView createChildView() {
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    dp2px(context, 42));

            ExpandChildView childView = new ExpandChildView(context);
            childView.setLayoutParams(lp);
            return childView;
        }

        public ExpandGroupView createGroupView() {
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    dp2px(context, 48));

            ExpandGroupView groupView = new ExpandGroupView(context);
            groupView.setLayoutParams(lp);
            return groupView;
        }

        /**
         * 子Item和组Item的ID是否稳定，即要是底层数据改变了，Id会不会变化
         */
        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning true lets child taps reach the OnChildClickListener that posts the
            // SelectEvent.
            return true;
        }

        /**
         * 组中的数据
         */
        ArrayList<String> titles;

        /**
         * 组中的子数据
         */
        ArrayList<ArrayList<String>> children;

        /**
         * 获取指定组中的子元素个数
         */
        public int getGroupChildCount(int groupPos) {
            // 数组防越界保护
            if (groupPos < 0)
                groupPos = 0;

            // Together with the check above, this clamps out-of-range positions to the nearest end
            // using the titles length: 5 with three groups reads group 2, and -1 reads group 0.
            if (groupPos >= this.titles.size())
                groupPos = this.titles.size() - 1;

            // The position is bounded by titles but indexes children, so both lists need the same
            // length.
            return this.children.get(groupPos).size();
        }

    } //  class GroupAdapter{...}

    /**
     * setGroups and setChildren should receive lists of equal length before create(). The type, 0
     * unless set, is copied into every SelectEvent so that subscribers can tell which dialog sent
     * it.
     */
    public static class Builder {
        private final Params params;

        /**
         * Constructor using a context for this builder and the {@link Dialog} it creates.
         */
        public Builder(Context context) {
            params = new Params();
            params.context = context;
        }

        public Builder setTitle(CharSequence title) {
            // title must not be null, because toString() is called on it.
            params.title = title.toString();
            return this;
        }

        public Builder setGroups(ArrayList<String> groups) {
            params.groups = groups;
            return this;
        }

        public Builder setChildren(ArrayList<ArrayList<String>> children) {
            params.children = children;
            return this;
        }

        public Builder setType(int type) {
            params.type = type;
            return this;
        }

        public GroupSelectDialog create() {
            GroupSelectDialog dialog = new GroupSelectDialog(params.context);
            dialog.setParams(params);
            return dialog;
        }

    }

    private static class Params {
        public Context context;
        public String title;
        public ArrayList<String> groups;
        public ArrayList<ArrayList<String>> children;
        public int type = 0;
    }
}
