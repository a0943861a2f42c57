package com.tellevex.tasdigh;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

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
        DashboardActivity dashboard = startApp();
        dashboard.navigationView.getMenu().performIdentifierAction(R.id.login_menu_item, 0);
        LoginActivity login = next(dashboard, LoginActivity.class);
        assertEquals("ali", login.userNameEditText.getText().toString());

        login.passwordEditText.setText("wrong");
        login.loginButton.performClick();
        waitUntil("the refusal", () -> ShadowToast.getLatestToast() != null
                && textOf(ShadowToast.getLatestToast().getView()).contains("نام کاربری یا رمز عبور اشتباه است"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(PrefsHelper.isSessionMissing());

        login.passwordEditText.setText("secret1");
        login.loginButton.performClick();
        next(next(login, SplashActivity.class), DashboardActivity.class);
        assertEquals("ali", PrefsHelper.loadEncodedCredentials(context)[0]);
        assertFalse(PrefsHelper.isSessionMissing());
    }
}
