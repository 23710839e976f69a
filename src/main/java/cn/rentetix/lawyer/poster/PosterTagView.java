/*
 * Text view for one service tag on the poster: its constructor sets a gray hollow background, 6 dp
 * horizontal and 2 dp vertical padding, a fixed text colour and 10 sp text.
 */
package cn.rentetix.lawyer.poster;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.common.DensityUtils;

@SuppressLint("AppCompatCustomView")
public class PosterTagView extends TextView {
    public PosterTagView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setBackgroundResource(R.drawable.shape_rect_hollow_gray_tag);
        setPadding(DensityUtils.dp2px(getContext(), 6), DensityUtils.dp2px(getContext(), 2),
                DensityUtils.dp2px(getContext(), 6), DensityUtils.dp2px(getContext(), 2));
        setTextColor(0xFFFF9933);
        setTextSize(10);
    }
}
