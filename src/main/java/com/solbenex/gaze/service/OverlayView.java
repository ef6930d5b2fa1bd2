package com.solbenex.gaze.service;

import android.app.Service;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.solbenex.gaze.service.ocv.CameraBridgeView;

/**
 * A layout shown from a service as a see-through window above all other apps. The window takes
 * neither focus nor touches, so the apps below stay usable.
 */
public abstract class OverlayView {

    protected Service parent = null;
    protected CameraBridgeView mOpenCvCameraView = null;

    private final int layoutId;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;
    private View overlay = null;

    @SuppressWarnings("deprecation")
    public OverlayView(Service service, int layoutId) {
        this.parent = service;
        this.layoutId = layoutId;
        windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        // TYPE_PHONE was the overlay type before API 26.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
    }

    /**
     * Adds window flags (e.g. FLAG_KEEP_SCREEN_ON); they take effect when the window is added.
     */
    public void addWindowFlags(int flags) {
        layoutParams.flags |= flags;
    }

    /**
     * Adds the window on the first call, then finds the views again (disableView drops them) and
     * resumes.
     */
    public void resumeView() {
        if (overlay == null) {
            overlay = LayoutInflater.from(parent).inflate(layoutId, null);
            windowManager.addView(overlay, layoutParams);
        }
        onInflateView();
        onResumeView();
    }

    /**
     * Pauses the view and takes the window off the screen.
     */
    public void removeView() {
        onPauseView();
        if (overlay != null) {
            windowManager.removeView(overlay);
            overlay = null;
        }
    }

    /**
     * Looks a view up in the overlay's layout; null while no window is shown.
     */
    protected View findViewById(int id) {
        return overlay == null ? null : overlay.findViewById(id);
    }

    public abstract void disableView();

    /** Called after the layout is inflated, to look up its views. */
    protected abstract void onInflateView();

    protected abstract void onPauseView();

    protected abstract void onResumeView();
}
