/*
 * Signs a user up, then removes only the stored password so the session is missing, and logs in
 * from the drawer. A wrong password brings a refusal toast and starts nothing, and the right one
 * goes through the splash to the dashboard and restores the session.
 */
package com.tellevex.tasdigh;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneSignsIn() throws Exception {
        signUp("ali", "secret1");
        PrefsHelper.removePassword(context);
        LoginActivity login = fromTheDrawer(startApp(), R.id.login_menu_item, LoginActivity.class);
        // The user name is still saved, so the login screen is prefilled with it.
        assertEquals("ali", login.userNameEditText.getText().toString());

        login.passwordEditText.setText("wrong");
        login.loginButton.performClick();
        waitUntil("the refusal", () -> toastSays("نام کاربری یا رمز عبور اشتباه است"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(PrefsHelper.isSessionMissing());

        login.passwordEditText.setText("secret1");
        login.loginButton.performClick();
        next(next(login, SplashActivity.class), DashboardActivity.class);
        assertEquals("ali", PrefsHelper.loadEncodedCredentials(context)[0]);
        assertFalse(PrefsHelper.isSessionMissing());
    }
}
