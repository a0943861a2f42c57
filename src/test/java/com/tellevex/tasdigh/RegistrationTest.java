/*
 * Walks the sign-up screens against the test server with another account already stored: Register1
 * takes name, password and phone, Register2 the profile, and Register3 the activation code, after
 * which the splash hands over to the dashboard. The second test stops at Register1, where a name
 * that is already held is refused with a toast.
 */
package com.tellevex.tasdigh;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class RegistrationTest extends AppTestBase {

    /**
     * The whole sign-up from the drawer. The profile is completed with a phone and no e-mail while
     * another account without an e-mail exists: Register2 must not ask the server about the empty
     * e-mail (it would be refused as taken) but go on to the activation.
     */
    @Test
    public void registerCompleteTheProfileWithoutEmailAndActivate() throws Exception {
        // sara is signed up first with no e-mail, so ali's empty e-mail meets another empty one;
        // only her stored password is removed before the app starts.
        signUp("sara", "secret2");
        PrefsHelper.removePassword(context);
        Register1Activity register1 = fromTheDrawer(startApp(), R.id.register_menu_item, Register1Activity.class);
        register1.userNameEditText.setText("ali");
        register1.passwordEditText.setText("secret1");
        register1.phoneNoEditText.setText("09120000001");
        register1.registerButton.performClick();

        Register2Activity register2 = next(register1, Register2Activity.class);
        register2.firstNameEditText.setText("Ali");
        register2.phoneNoEditText.setText("09120000001");
        register2.registerButton.performClick();

        // started only reads the intent Register2 sent, and Register3 is built by launch
        // afterwards, so the progress check in between sees Register2's own dialog.
        Intent activation = started(register2, Register3Activity.class);
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress goes with the closed screen
        Register3Activity register3 = launch(activation);
        // A wrong code comes first. The real one is then read from the server's pending activation
        // for ali, so the account stays pending until the second tap.
        register3.codeEditText.setText("00000");
        register3.activateButton.performClick();
        waitUntil("the wrong code refused", () -> toastSays("کد فعال سازی اشتباه است"));
        register3.codeEditText.setText(server.getPendingActivationCode("ali"));
        register3.activateButton.performClick();
        waitUntil("the activation", () -> toastSays("حساب کاربری شما با موفقیت فعال شد"));

        next(next(register3, SplashActivity.class), DashboardActivity.class);
        // Index 0 of the stored credentials is the user name, and ali now stands there in place of
        // sara.
        assertEquals("ali", PrefsHelper.loadEncodedCredentials(context)[0]);
        assertFalse(PrefsHelper.isSessionMissing());
    }

    /** A name that another account holds, typed with another password, is refused as taken. */
    @Test
    public void aTakenUserNameShowsItsMessage() throws Exception {
        signUp("sara", "secret2");
        PrefsHelper.removePassword(context);
        Register1Activity register1 = fromTheDrawer(startApp(), R.id.register_menu_item, Register1Activity.class);
        register1.userNameEditText.setText("sara");
        register1.passwordEditText.setText("other1");
        register1.phoneNoEditText.setText("09120000001");
        register1.registerButton.performClick();
        waitUntil("the taken name refused", () -> toastSays("این نام کاربری قبلا به ثبت رسیده است !"));
    }
}
