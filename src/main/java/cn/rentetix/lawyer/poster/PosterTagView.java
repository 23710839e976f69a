package cn.rentetix.lawyer.poster;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import cn.rentetix.lawyer.R;
import cn.rentetix.lawyer.common.DensityUtil;

@SuppressLint("AppCompatCustomView")
public class PosterTagView extends TextView {
    public PosterTagView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setBackgroundResource(R.drawable.shape_rect_hollow_gray_tag);
        setPadding(DensityUtil.dpToPx(getContext(), 6), DensityUtil.dpToPx(getContext(), 2),
                DensityUtil.dpToPx(getContext(), 6), DensityUtil.dpToPx(getContext(), 2));
        setTextColor(0xFFFF9933);
        setTextSize(10);
    }
}
