package com.dorrivio.android.airscale;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the app's fragments: keeps the host as context and takes the clicks of the views that
 * the fragments register themselves on.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    protected Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // context stays null until the fragment is attached. It holds the host activity itself.
        context = activity;
    }

    @Override
    public void onClick(View v) {
    }
}
