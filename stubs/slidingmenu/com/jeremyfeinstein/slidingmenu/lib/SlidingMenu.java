package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library, which no registry serves: a view holding the content and
 * a left and a right menu, showing one menu at a time over the content. It slides nothing and
 * draws no shadow or fade, and takes no swipes, so those settings change nothing here.
 */
public class SlidingMenu extends FrameLayout {

    public static final int SLIDING_CONTENT = 1;
    public static final int LEFT_RIGHT = 2;
    public static final int TOUCHMODE_NONE = 2;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private View menu;
    private View secondaryMenu;
    private OnOpenListener openListener;
    private OnOpenListener secondaryOpenListener;
    private OnClosedListener closedListener;

    public SlidingMenu(Context context) {
        super(context);
    }

    /**
     * Replaces the activity's content with this view.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        activity.setContentView(this);
    }

    public void setContent(int layoutRes) {
        addView(LayoutInflater.from(getContext()).inflate(layoutRes, this, false), 0);
    }

    public void setMenu(int layoutRes) {
        menu = inflateMenu(layoutRes);
    }

    public void setSecondaryMenu(int layoutRes) {
        secondaryMenu = inflateMenu(layoutRes);
    }

    private View inflateMenu(int layoutRes) {
        View view = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        view.setVisibility(GONE);
        addView(view);
        return view;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    public void setSecondaryOnOpenListner(OnOpenListener listener) {
        secondaryOpenListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        closedListener = listener;
    }

    public void showMenu() {
        show(menu, openListener);
    }

    public void showSecondaryMenu() {
        show(secondaryMenu, secondaryOpenListener);
    }

    /**
     * Closes the open menu, or opens the left one when none is open.
     */
    public void toggle() {
        toggle(true);
    }

    public void toggle(boolean animate) {
        // The animate flag is ignored, so menus appear and vanish at once, unlike the library,
        // which slides them open or shut when animate is true.
        if (menu.getVisibility() == VISIBLE || secondaryMenu.getVisibility() == VISIBLE) {
            menu.setVisibility(GONE);
            secondaryMenu.setVisibility(GONE);
            if (closedListener != null) {
                closedListener.onClosed();
            }
        } else {
            showMenu();
        }
    }

    private void show(View shown, OnOpenListener listener) {
        menu.setVisibility(shown == menu ? VISIBLE : GONE);
        secondaryMenu.setVisibility(shown == secondaryMenu ? VISIBLE : GONE);
        if (listener != null) {
            listener.onOpen();
        }
    }

    public void setMode(int mode) {
    }

    public void setTouchModeAbove(int touchMode) {
    }

    public void setShadowWidthRes(int resId) {
    }

    public void setShadowDrawable(int resId) {
    }

    public void setSecondaryShadowDrawable(int resId) {
    }

    public void setBehindOffsetRes(int resId) {
    }

    public void setBehindOffset(int offset) {
    }

    public void setFadeDegree(float degree) {
    }
}
