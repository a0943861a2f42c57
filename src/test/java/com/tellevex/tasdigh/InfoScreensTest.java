/*
 * Robolectric tests reach the FAQ, contact, referral and deep-link screens the way a user does,
 * from the dashboard's swipe selector or drawer. They read back what each screen starts from its
 * Robolectric shadow, and chosen unwraps chooser intents. Some results depend on global state: the
 * exit-rating flag, whether the app has started, and a local hour simulated with atLocalHour. That
 * state is set right before the action it affects.
 */
package com.tellevex.tasdigh;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;

import com.tellevex.swipeselector.SwipeSelector;
import com.tellevex.tasdigh.expandablelayout.ExpandableLayout;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** FaqActivity, ContactUsActivity, RefferActivity and DeepLinkActivity. */
public class InfoScreensTest extends AppTestBase {

    /** The intent inside the chooser that {@code from} started. */
    private static Intent chosen(Activity from) {
        // getNextStartedActivity takes the intent off the shadow's queue, so calling chosen twice
        // for one click would read the next intent or null.
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The FAQ as the professional variant's dashboard opens it, at question 2. */
    private FaqActivity openFaq() throws Exception {
        // The flag is reset in finally so that a failing open doesn't leave the dashboard's FAQ
        // listing on for the next test.
        PrefsHelper.setExitRatingFlag(true); // the professional variant lists the FAQ on the dashboard
        try {
            DashboardActivity dashboard = startApp();
            ((SwipeSelector) dashboard.findViewById(R.id.swipeSelector)).selectItemAt(1);
            dashboard.findViewById(R.id.swipeSelector_view).performClick();
            return next(dashboard, FaqActivity.class);
        } finally {
            PrefsHelper.setExitRatingFlag(false);
        }
    }

    @Test
    public void faqOpensAtTheChosenQuestionAndOpensOneAnswerAtATime() throws Exception {
        FaqActivity faq = openFaq();
        int[] answers = {R.id.activity_faq_expandable_layout_0, R.id.activity_faq_expandable_layout_1, R.id.activity_faq_expandable_layout_2,
                R.id.activity_faq_expandable_layout_3, R.id.activity_faq_expandable_layout_4, R.id.activity_faq_expandable_layout_5};
        List<Integer> open = new ArrayList<>();
        // readOpen rebuilds the list of expanded answer indices from the six layouts. It is rerun
        // after each click because the list is only a snapshot.
        Runnable readOpen = () -> {
            open.clear();
            for (int i = 0; i < answers.length; i++) if (((ExpandableLayout) faq.findViewById(answers[i])).isExpanded()) open.add(i);
        };
        readOpen.run();
        assertEquals(Arrays.asList(2), open);
        // Opening answer 4 closes answer 2, and a second click on the same button closes 4 too,
        // leaving none open.
        faq.findViewById(R.id.activity_faq_expand_button_4).performClick();
        readOpen.run();
        assertEquals(Arrays.asList(4), open);
        faq.findViewById(R.id.activity_faq_expand_button_4).performClick();
        readOpen.run();
        assertEquals(Arrays.asList(), open);
    }

    /**
     * Justified, a styled answer that the Persian clean-up shortens keeps its style up to its new end.
     * (Robolectric's default graphics lays each paragraph out as one line, so no word is pulled up
     * and no spacing span is made here.)
     */
    @Test
    public void justifiedStyledAnswerKeepsItsStyleUpToItsShortenedEnd() throws Exception {
        JustifyTextView answer = openFaq().findViewById(R.id.activity_faq_answer_2);
        answer.setNeedJustify(true);
        // The clean-up drops the space before the question mark, shortening the text by one
        // character. The bold span ending exactly at the new length shows it was cut back, not
        // left at the old end.
        answer.setPlainText(Html.fromHtml("<b>آیا درست است ?</b>"));
        answer.justifyText();
        Spanned bold = (Spanned) answer.getText();
        assertEquals("آیا درست است?", bold.toString());
        assertEquals(bold.length(), bold.getSpanEnd(bold.getSpans(0, bold.length(), StyleSpan.class)[0]));
    }

    @Test
    public void supportMailsAndDialsOnlyInSupportHours() throws Exception {
        ContactUsActivity contact = fromTheDrawer(startApp(), R.id.support_menu_item, ContactUsActivity.class);
        assertEquals(View.VISIBLE, contact.findViewById(R.id.activity_contact_us_adress_RL).getVisibility());
        contact.findViewById(R.id.activity_contact_us_email).performClick();
        Intent mail = chosen(contact);
        assertArrayEquals(new String[] {"support@vendor.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("تصدیق", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // At noon the smartphone entry starts a dial intent with the support number.
        atLocalHour(12);
        contact.findViewById(R.id.activity_contact_us_smartphone).performClick();
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:09000000002", dial.getDataString());
        // At 22:00 the call is refused: no activity is started and only a toast is shown.
        atLocalHour(22);
        contact.findViewById(R.id.activity_contact_us_smartphone).performClick();
        assertEquals(null, shadowOf(contact).getNextStartedActivity());
        assertTrue(toast().startsWith("لطفا از تماس تلفنی در غیر از ساعات ذکر شده اجتناب نمایید."));
    }

    @Test
    public void aGuestIsAskedToRegisterBeforeSharingTheAppLink() throws Exception {
        RefferActivity reffer = fromTheDrawer(startApp(), R.id.share_menu_item, RefferActivity.class);
        reffer.findViewById(R.id.activity_reffer_send).performClick();
        // A guest gets a register prompt first, and its first button still goes on to share the
        // app link, with no referral parameter.
        assertTrue(latestDialogText().contains("جهت دریافت اعتبار هدیه ابتدا ثبت نام کنید"));
        press(R.id.custom_dialog_btn1);
        assertTrue(chosen(reffer).getStringExtra(Intent.EXTRA_TEXT).endsWith("\n\nhttps://studio.example/?p=8"));
    }

    @Test
    public void aMemberSharesTheReferralLink() throws Exception {
        signUp("kaveh", "secret1");
        RefferActivity reffer = fromTheDrawer(startApp(), R.id.share_menu_item, RefferActivity.class);
        reffer.findViewById(R.id.activity_reffer_send).performClick();
        String text = chosen(reffer).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("می خوای تو آزمون آیین نامه راحت قبول بشی؟"));
        // For a member the shared link ends with a ref parameter set to the user name.
        assertTrue(text, text.endsWith("\n\nhttps://studio.example/?p=8&ref=kaveh"));
    }

    @Test
    public void paymentReturnLinkGoesToTheSplashBeforeStartUpAndClosesOnFailure() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/payment-failed")).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving through the package manager checks that the manifest routes this browsable
        // link to DeepLinkActivity. The explicit class is then set so launch starts that activity
        // directly.
        ResolveInfo handler = context.getPackageManager().resolveActivity(link, 0);
        assertEquals(DeepLinkActivity.class.getName(), handler.activityInfo.name);
        link.setClassName(context, handler.activityInfo.name);

        // Before start-up the deep link hands off to the splash and finishes itself.
        PrefsHelper.setAppStarted(false); // not started yet
        DeepLinkActivity early = launch(link);
        assertEquals(SplashActivity.class.getName(), shadowOf(early).getNextStartedActivity().getComponent().getClassName());
        assertTrue(early.isFinishing());

        startApp();
        // After start-up a failed-payment link closes the screen at once, while a done link keeps
        // it open.
        assertTrue(launch(link).isFinishing());
        assertFalse(launch(new Intent(link).setData(Uri.parse("https://vendor.example/payment-done"))).isFinishing());
    }
}
