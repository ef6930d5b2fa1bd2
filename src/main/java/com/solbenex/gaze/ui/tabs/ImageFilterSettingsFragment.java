package com.solbenex.gaze.ui.tabs;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solbenex.gaze.R;
import com.solbenex.gaze.ui.screenhandlers.ImageFilterHandler;

/**
 * Settings tab with the image filter settings: the same screen as the step-by-step settings screen,
 * without its navigation buttons, run by {@link ImageFilterHandler}.
 */
public class ImageFilterSettingsFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_image_filters, container, false);
    }

    /**
     * Like the settings screen, the handler rebuilds the views from the stored settings on every
     * resume. Both the activity and the inflated view exist here.
     */
    @Override
    public void onResume() {
        super.onResume();
        new ImageFilterHandler(getActivity(), getView()).initFrame();
    }
}
