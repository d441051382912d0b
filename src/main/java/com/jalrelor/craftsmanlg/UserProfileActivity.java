/*
 * Offers three profile actions. Two of them pulse the tapped view and then open the info or
 * password screen. Logout is handed to Utility with this context. The click methods take the
 * tapped View, and Back just finishes the screen.
 */
package com.jalrelor.craftsmanlg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalrelor.craftsmanlg.util.Utility;
import com.jalrelor.craftsmanlg.views.AnimationUtility;

import timber.log.Timber;

/**
 * Profile menu from the drawer: update personal info, change password, log out.
 */
public class UserProfileActivity extends BaseCMActivity {

    private Context ctx;
    private Utility utility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        ctx = this;
        utility = new Utility(ctx);

        Utility.applyArial(ctx, findViewById(R.id.root));
        Utility.applyTekoRegular(ctx, findViewById(R.id.tv_title));
    }

    public void onUpdateInfoClick(View view) {
        // The pulse starts on the tapped view and the next screen opens right after it.
        AnimationUtility.pluse(view);
        startActivity(new Intent(ctx, UpdateUserProfileInfoActivity.class));
    }

    public void onChangePasswordClick(View view) {
        AnimationUtility.pluse(view);
        startActivity(new Intent(ctx, ChangePasswordActivity.class));
    }

    public void onLogoutClick(View view) {
        Timber.i("User logged out from profile");
        // All logout work is left to Utility, and this activity does not finish itself here.
        utility.logout(ctx);
    }

    public void onBackClick(View view) {
        finish();
    }
}
