package cn.com.allevel.yilutongxing.util;

import android.content.Context;
import android.content.Intent;

import cn.com.allevel.yilutongxing.userInterface.login.LoginActivity;

public class LoginChecker {

    /**
     * Check if user is currently logged in, use this function before start
     * some private action for user.
     *
     * @param context Context who starts this calling.
     * @return If user is not logged in, {@code true} returned and LoginActivity
     * is started (unless called from LoginActivity itself). If user is already
     * logged in or context is null, {@code false} returned.
     */
    public static boolean ensureLoggedIn(Context context) {
        if (context == null) {
            return false;
        }

        // Uses LoginManager's rule: a user with a phone number and a uid above 0.
        if (!LoginManager.isLoggedIn()) {
            // LoginActivity is not started from itself, but true is still returned so the caller
            // stops its private action.
            if (context instanceof LoginActivity) {
                //calling from LoginActivity, we should return safe behavior.
                return true;
            } else {
                Intent i = new Intent(context, LoginActivity.class);
                context.startActivity(i);
                return true;
            }
        }
        return false;
    }
}
