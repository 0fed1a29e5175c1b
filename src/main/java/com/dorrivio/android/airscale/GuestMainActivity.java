/*
 * Hosts the guest main fragment and serves as its listener: closing finishes this screen, and
 * going back restarts GuestActivity before finishing. onCreate only prints the gender, birthday
 * and height extras of the intent that started it.
 */
package com.dorrivio.android.airscale;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;

public class GuestMainActivity extends FragmentActivity implements
        GuestMainFragment.OnGuestModeListener {

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.guest_main_activity);

        Intent guestIntent = getIntent();
        Bundle bundle = guestIntent.getExtras();
        System.out.println("=== " + bundle.get("gender") + " ===");
        System.out.println("=== " + bundle.get("birthday") + " ===");
        System.out.println("=== " + bundle.get("height") + " ===");
    }

    // 关闭GuestMainActivity
    @Override
    public void onCloseGuestMain() {
        finish();
    }

    // 返回GuestActivity
    @Override
    public void onReturnToLogin() {
        Intent intent = new Intent();
        intent.setClass(GuestMainActivity.this, GuestActivity.class);
        startActivity(intent);
        // finish follows startActivity, so this screen is removed and pressing back does not
        // return to it.
        finish();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }
}
