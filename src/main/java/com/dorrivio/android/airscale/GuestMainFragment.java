/*
 * Shows the guest main layout and forwards its close and back buttons to the host activity through
 * OnGuestModeListener. onAttach stores the host as the listener, and onActivityCreated then wires
 * the two buttons, whose clicks call that listener.
 */
package com.dorrivio.android.airscale;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class GuestMainFragment extends BaseFragment {

    OnGuestModeListener mCallback;

    public interface OnGuestModeListener {
        public void onCloseGuestMain();

        public void onReturnToLogin();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {

        View view = inflater.inflate(R.layout.guest_main_fragment, container,
                false);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the interface fails here, and the rethrown exception
            // carries only the host's toString.
            mCallback = (OnGuestModeListener) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString());
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);

        closeGuestMain();
        returnLogin();
    }

    // 关闭GuestMainActivity
    private void closeGuestMain() {
        // The button is looked up in the activity's view hierarchy, which contains this fragment's
        // view only once the activity is created; this is why the call comes from
        // onActivityCreated.
        ImageView imageView = (ImageView) getActivity().findViewById(R.id.btn_guest_main_close);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onCloseGuestMain();
            }
        });
    }

    // 返回GuestActivity
    private void returnLogin() {
        ImageView imageView = (ImageView) getActivity().findViewById(R.id.btn_guest_main_back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onReturnToLogin();

            }
        });
    }
}
