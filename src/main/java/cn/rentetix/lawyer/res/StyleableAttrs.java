package cn.rentetix.lawyer.res;

import cn.rentetix.lawyer.R;

// Each array lists the attr ids in the index order that its view switches on (res/values/attrs.xml).
public class StyleableAttrs {

    public static final int[] bottomUnit = {
            R.attr.unitNormalIcon,
            R.attr.unitNormalTextColor,
            R.attr.unitPressed,
            R.attr.unitPressedIcon,
            R.attr.unitPressedTextColor,
            R.attr.unitText
    };

    public static final int[] mineWorkUnit = {
            R.attr.mineUnitIcon,
            R.attr.mineUnitNumberColor,
            R.attr.mineUnitTypeText,
            R.attr.mineUnitWithArrow
    };

    public static final int[] MaxHeightView = {
            R.attr.viewMaxHeight,
            R.attr.viewMaxHeightRatio
    };
}
