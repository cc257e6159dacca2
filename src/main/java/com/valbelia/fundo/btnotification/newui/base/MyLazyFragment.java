/*
 * Fragment base that delays its first data load until it is visible and its view is built.
 * setUserVisibleHint(true) loads at once if the view is ready; otherwise it sets isCanLazyLoad,
 * and onCreateView loads once the view exists. The BUNDLE_IS_FIRST_LOAD argument makes
 * onCreateView load without waiting for visibility. lazyLoadData sets isHaveLoadOnce, which blocks
 * further loads, so overrides must call super. It also has fade-in and gradient background
 * helpers.
 */
package com.valbelia.fundo.btnotification.newui.base;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

public class MyLazyFragment extends BaseFragment {
    public boolean isVisible = false;//当前Fragment是否可见
    public boolean isHaveLoadOnce = false;

    //是否准备好
    public boolean isPrepare = false;

    public static final String BUNDLE_IS_FIRST_LOAD = "bundle_is_first_load";
    public boolean isFirstLoad = false;
    public boolean isCanLazyLoad = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A true argument lets a fragment that never gets a visibility hint still load as soon
            // as its view is created.
            isFirstLoad = getArguments().getBoolean(BUNDLE_IS_FIRST_LOAD, isFirstLoad);
        }
    }

    /**
     * 可见性变化
     *
     * @param isVisibleToUser 如果设置成true，fragment就是可见的
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    /**
     * 可见
     */
    private void onVisible() {
        lazyLoad();
    }

    /**
     * 不可见
     */
    private void onInvisible() {

    }

    /**
     * 懒加载
     */
    private void lazyLoad() {
        // Does nothing while hidden or after one load has finished.
        if (!isVisible || isHaveLoadOnce) {
            return;
        }
        if (isPrepare) {
            lazyLoadData();
        } else {
            // The view is not ready yet, so the load is noted and onCreateView runs it later.
            isCanLazyLoad = true;
        }
    }

    @Override
    protected void onCreateView(@Nullable Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        // A null content view clears both flags, so a fresh view can be loaded again.
        if (getContentView() == null) {
            isPrepare = false;
            isHaveLoadOnce = false;
        }
        onCreateViewLazy(savedInstanceState);
        // This is set only after onCreateViewLazy, so subclass views exist before any call to
        // lazyLoadData.
        isPrepare = true;
        if (isFirstLoad && !isHaveLoadOnce) {
            isFirstLoad = false;
            lazyLoadData();
        } else if (isCanLazyLoad && !isHaveLoadOnce) {
            isCanLazyLoad = false;
            lazyLoadData();
        }
    }

    @Override
    public boolean isRegisterEventBus() {
        return true;
    }

    /**
     * 懒加载数据，子类重写时需调用父类方法以标记已加载
     */
    protected void lazyLoadData() {
        isHaveLoadOnce = true;

    }

    protected void onCreateViewLazy(@Nullable Bundle savedInstanceState) {

    }

    Bundle savedInstanceState;

    //动画
    protected void showAnimation(View view) {
        // Fades the view from fully transparent to opaque over 1000 ms.
        ObjectAnimator toShow = ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(1000);
        toShow.start();
    }

    //动画end监听
    protected void showAnimation(View view, Animator.AnimatorListener listener) {
        ObjectAnimator toShow = ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(1000);
        toShow.addListener(listener);
        toShow.start();
    }

    /**
     * 设置底色
     */
    protected void setGradientBg(View v, final int[] colors) {
        GradientDrawable gd = new GradientDrawable();
        this.getResources().getDisplayMetrics();
        gd.setColors(colors);
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setUseLevel(true);
        // With useLevel on, level 3000 out of 10000 ends the top-to-bottom gradient at 30% of the
        // view's height. Below that, the last colour fills the rest.
        gd.setLevel(3000);
        v.setBackground(gd);
    }
}
