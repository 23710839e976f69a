/*
 * Inflates the shared top-bar layout into itself and routes taps on its five clickable views to
 * one OnBarClickedListener. A tap on the left or right side first calls that side's general
 * callbacks and then the one for the exact view tapped, so a screen can override whichever name it
 * likes. Setters change the title, the right text and the visibility of whole sides or single
 * views. No tap is passed on until a listener is set.
 */
package cn.rentetix.lawyer.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rentetix.lawyer.R;

/**
 * 页面顶部栏：左边返回（图标和文字），中间标题，右边文字或图标。
 * 点击哪一部分，就回调监听器里属于这一部分的全部方法，页面只需覆盖用到的那个。
 */
public class CommonTopBarView extends RelativeLayout implements View.OnClickListener {

    private View leftContainer;
    private ImageView leftImageView;
    private TextView leftTextView;
    private TextView titleView;
    private View rightContainer;
    private TextView rightTextView;
    private ImageView rightImageView;

    /**
     * Null until setOnBarClickedListener is called. While it is null, every tap is ignored.
     */
    private OnBarClickedListener listener;

    public CommonTopBarView(Context context) {
        this(context, null);
    }

    public CommonTopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_common_top_bar, this);
        // The super constructor applies attrs before init runs. So a background given in the
        // layout XML is kept, and only a bar without one gets colorPrimary.
        if (getBackground() == null) {
            setBackgroundResource(R.color.colorPrimary);
        }
        leftContainer = findViewById(R.id.top_bar_left);
        leftImageView = (ImageView) findViewById(R.id.top_bar_left_image);
        leftTextView = (TextView) findViewById(R.id.top_bar_left_text);
        titleView = (TextView) findViewById(R.id.top_bar_title);
        rightContainer = findViewById(R.id.top_bar_right);
        rightTextView = (TextView) findViewById(R.id.top_bar_right_text);
        rightImageView = (ImageView) findViewById(R.id.top_bar_right_image);

        // Clicks are set on the child views, not on leftContainer or rightContainer, so a tap
        // inside a container but outside these views does nothing.
        leftImageView.setOnClickListener(this);
        leftTextView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        rightImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        // Example: tapping the left image calls onBackClick, onBackClicked, onLeftClick,
        // onLeftClicked and onLeftButtonClicked, then onLeftImageClicked. That is six callbacks in
        // this order for a single tap. A title tap calls onCenterClick, onCenterClicked, then
        // onTitleClicked.
        switch (v.getId()) {
            case R.id.top_bar_left_image:
                onLeftPartClicked();
                listener.onLeftImageClicked();
                break;
            case R.id.top_bar_left_text:
                onLeftPartClicked();
                listener.onLeftTextClicked();
                break;
            case R.id.top_bar_title:
                listener.onCenterClick();
                listener.onCenterClicked();
                listener.onTitleClicked();
                break;
            case R.id.top_bar_right_text:
                onRightPartClicked();
                listener.onRightTextClicked();
                break;
            case R.id.top_bar_right_image:
                onRightPartClicked();
                listener.onRightImageClicked();
                break;
        }
    }

    /**
     * Shared by both left views. listener is non-null here because onClick returns early
     * otherwise.
     */
    private void onLeftPartClicked() {
        listener.onBackClick();
        listener.onBackClicked();
        listener.onLeftClick();
        listener.onLeftClicked();
        listener.onLeftButtonClicked();
    }

    private void onRightPartClicked() {
        listener.onRightClick();
        listener.onRightClicked();
        listener.onRightButtonClicked();
    }

    public void setOnBarClickedListener(OnBarClickedListener listener) {
        this.listener = listener;
    }

    public void setCenterText(String text) {
        titleView.setText(text);
    }

    public void setRightText(String text) {
        rightTextView.setText(text);
    }

    /** 整个左边（返回）部分 */
    public void setLeftVisible(boolean visible) {
        // Hiding the container also hides the image and text inside it, whatever their own
        // visibility.
        leftContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setLeftImageVisible(boolean visible) {
        leftImageView.setVisibility(visible ? VISIBLE : GONE);
    }

    /** 返回图标旁的"返回"文字，默认不显示 */
    public void setLeftTextVisible(boolean visible) {
        leftTextView.setVisibility(visible ? VISIBLE : GONE);
    }

    /** 整个右边部分 */
    public void setRightVisible(boolean visible) {
        // Hiding the container hides both the right text and the right image, whatever their own
        // visibility.
        rightContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 顶部栏点击回调，都有空的默认实现。
     * 左边：onBackClick, onBackClicked, onLeftClick, onLeftClicked, onLeftButtonClicked，
     * 另加 onLeftImageClicked 或 onLeftTextClicked；中间：onCenterClick, onCenterClicked, onTitleClicked；
     * 右边：onRightClick, onRightClicked, onRightButtonClicked，另加 onRightTextClicked 或 onRightImageClicked。
     * onMenuClicked, onRightSecondClicked 没有对应的部分，不会被回调。
     */
    public interface OnBarClickedListener {
        default void onBackClick() {
        }

        default void onBackClicked() {
        }

        default void onLeftClick() {
        }

        default void onLeftClicked() {
        }

        default void onLeftButtonClicked() {
        }

        default void onLeftImageClicked() {
        }

        default void onLeftTextClicked() {
        }

        default void onCenterClick() {
        }

        default void onCenterClicked() {
        }

        default void onTitleClicked() {
        }

        default void onMenuClicked() {
        }

        default void onRightClick() {
        }

        default void onRightClicked() {
        }

        default void onRightTextClicked() {
        }

        default void onRightButtonClicked() {
        }

        default void onRightImageClicked() {
        }

        default void onRightSecondClicked() {
        }
    }
}
