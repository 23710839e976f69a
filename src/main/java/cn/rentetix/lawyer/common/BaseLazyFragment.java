/*
 * Calls onLazyLoad once per created view, when the fragment is both resumed and marked visible.
 * Whichever of setUserVisibleHint and onResume comes last triggers it.
 */
package cn.rentetix.lawyer.common;

import android.support.v4.app.Fragment;

/**
 * ViewPager 中的懒加载页面：视图创建后，页面第一次可见时调用一次 onLazyLoad()。
 * 视图被销毁后重建时会再调用一次，让子类为新视图装载数据。
 */
public class BaseLazyFragment extends Fragment {

    private boolean lazyLoaded;

    /**
     * 页面第一次可见时调用，子类在这里初始化列表并请求数据
     */
    public void onLazyLoad() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        tryLazyLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        tryLazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        lazyLoaded = false;
    }

    /**
     * ViewPager 先设置 userVisibleHint 再创建视图，所以两处都检查；isResumed 保证视图已创建
     */
    private void tryLazyLoad() {
        // Example: an off-screen page resumes with the hint false and skips. A later swipe sets
        // the hint true and loads once.
        if (!lazyLoaded && isResumed() && getView() != null && getUserVisibleHint()) {
            lazyLoaded = true;
            onLazyLoad();
        }
    }
}
