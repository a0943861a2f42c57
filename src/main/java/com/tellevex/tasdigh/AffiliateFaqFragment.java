/*
 * Runs an affiliate help screen of six question panels, each a clickable header row with an icon
 * and a title above an ExpandableLayout holding its answer. onCreateView inflates the layout,
 * finds the six groups of views by id, makes the fragment the click listener of every header and
 * fills four answer views with Persian text. onClick turns the clicked header into a panel index
 * from 0 to 5, moves the last index into previousPanel and passes both to updatePanel. updatePanel
 * closes and restyles the previous panel if it is still open, then opens and highlights the new
 * one. The two index fields are the only state carried from one click to the next.
 */
package com.tellevex.tasdigh;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellevex.tasdigh.expandablelayout.ExpandableLayout;

/**
 * The fragment is the single OnClickListener for all six headers, so onClick can tell them apart
 * only by the clicked view's id.
 */
public class AffiliateFaqFragment extends Fragment implements View.OnClickListener {
    /**
     * The same digit across these field groups marks the same panel; expandLayoutN holds panel N's
     * answer and is what updatePanel collapses or expands.
     */
    private ExpandableLayout expandLayout0,
            expandLayout1,
            expandLayout2,
            expandLayout3,
            expandLayout4,
            expandLayout5;

    /**
     * Switched to the collapse drawable while panel N is open and back to the expand drawable when
     * it closes.
     */
    private ImageView expandIcon0,
            expandIcon1,
            expandIcon2,
            expandIcon3,
            expandIcon4,
            expandIcon5;

    /**
     * Header rows that receive the clicks; their background swaps between one color when open and
     * another when closed.
     */
    private LinearLayout expandButton0,
            expandButton1,
            expandButton2,
            expandButton3,
            expandButton4,
            expandButton5;

    /**
     * Only panels 2 to 5 have an answer view held here, and this class only writes their text
     * once, during onCreateView.
     */
    private JustifyTextView answerText2,
            answerText3,
            answerText4,
            answerText5;

    /**
     * The title colors read from expandTitle0 right after inflation; they are reapplied to
     * whichever title is being collapsed.
     */
    private ColorStateList defaultTextColors;

    /**
     * Index of the panel clicked last, 0 to 5, or -1 before any click; -1 matches no case in
     * updatePanel.
     */
    private int selectedPanel = -1;
    /**
     * Index clicked before selectedPanel. Each open panel is the newPanel of some click and
     * becomes previousPanel on the next click, so it is the only panel this code can have left
     * open, and updatePanel checks just this one.
     */
    private int previousPanel = -1;


    /**
     * Titles turn white while their panel is open and go back to defaultTextColors when it closes.
     */
    private TextView expandTitle0,
            expandTitle1,
            expandTitle2,
            expandTitle3,
            expandTitle4,
            expandTitle5;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so the fragment
     * keeps its state in fields, not constructor arguments.
     */
    public AffiliateFaqFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container; attaching it here as well would add it twice.
        View rootView = inflater.inflate(R.layout.fragment_second_affiliate, container, false);
        // Each lookup is cast to its expected type, so the inflated layout must hold every id with
        // that type; a wrong type throws ClassCastException, and a null result throws
        // NullPointerException at its first use, such as setOnClickListener below.
        expandLayout0 = (ExpandableLayout) rootView.findViewById(R.id.activity_affiliate_expandable_layout_0);
        expandLayout1 = (ExpandableLayout) rootView.findViewById(R.id.activity_affiliate_expandable_layout_1);
        expandLayout2 = (ExpandableLayout) rootView.findViewById(R.id.activity_affiliate_expandable_layout_2);
        expandLayout3 = (ExpandableLayout) rootView.findViewById(R.id.activity_affiliate_expandable_layout_3);
        expandLayout4 = (ExpandableLayout) rootView.findViewById(R.id.activity_affiliate_expandable_layout_4);
        expandLayout5 = (ExpandableLayout) rootView.findViewById(R.id.activity_affiliate_expandable_layout_5);
        expandIcon0 = (ImageView) rootView.findViewById(R.id.activity_affiliate_expand_image_0);
        expandIcon1 = (ImageView) rootView.findViewById(R.id.activity_affiliate_expand_image_1);
        expandIcon2 = (ImageView) rootView.findViewById(R.id.activity_affiliate_expand_image_2);
        expandIcon3 = (ImageView) rootView.findViewById(R.id.activity_affiliate_expand_image_3);
        expandIcon4 = (ImageView) rootView.findViewById(R.id.activity_affiliate_expand_image_4);
        expandIcon5 = (ImageView) rootView.findViewById(R.id.activity_affiliate_expand_image_5);

        expandButton0 = (LinearLayout) rootView.findViewById(R.id.activity_affiliate_expand_button_0);
        expandButton1 = (LinearLayout) rootView.findViewById(R.id.activity_affiliate_expand_button_1);
        expandButton2 = (LinearLayout) rootView.findViewById(R.id.activity_affiliate_expand_button_2);
        expandButton3 = (LinearLayout) rootView.findViewById(R.id.activity_affiliate_expand_button_3);
        expandButton4 = (LinearLayout) rootView.findViewById(R.id.activity_affiliate_expand_button_4);
        expandButton5 = (LinearLayout) rootView.findViewById(R.id.activity_affiliate_expand_button_5);

        // All six headers share this listener, and a click on any of them goes to onClick with the
        // header view itself.
        expandButton0.setOnClickListener(this);
        expandButton1.setOnClickListener(this);
        expandButton2.setOnClickListener(this);
        expandButton3.setOnClickListener(this);
        expandButton4.setOnClickListener(this);
        expandButton5.setOnClickListener(this);

        expandTitle0 = (TextView) rootView.findViewById(R.id.activity_affiliate_expand_txt_0);
        expandTitle1 = (TextView) rootView.findViewById(R.id.activity_affiliate_expand_txt_1);
        expandTitle2 = (TextView) rootView.findViewById(R.id.activity_affiliate_expand_txt_2);
        expandTitle3 = (TextView) rootView.findViewById(R.id.activity_affiliate_expand_txt_3);
        expandTitle4 = (TextView) rootView.findViewById(R.id.activity_affiliate_expand_txt_4);
        expandTitle5 = (TextView) rootView.findViewById(R.id.activity_affiliate_expand_txt_5);
        answerText2 = (JustifyTextView) rootView.findViewById(R.id.activity_affiliate_answer_2);
        answerText3 = (JustifyTextView) rootView.findViewById(R.id.activity_affiliate_answer_3);
        answerText4 = (JustifyTextView) rootView.findViewById(R.id.activity_affiliate_answer_4);
        answerText5 = (JustifyTextView) rootView.findViewById(R.id.activity_affiliate_answer_5);

        // Only answers 2 to 5 get their text from code. Each one goes through
        // setPlainText.
        answerText2.setPlainText("پاسخ: به طور کلی تایید شماره حساب در طی ۲ مرحله و تنها یک مرتبه بعد از هر ثبت یا تغییر اطلاعات حساب بانکی انجام خواهد شد:\n" +
                "۱- بعد از ثبت یا تغییر اطلاعات حساب بانکی، لینکی بمنظور تایید هویت شخص صاحب حساب کاربری به آدرس الکترونیکی وی ارسال خواهد گردید؛ که با کلیک بر روی آن لینک این مرحله بطور خودکار انجام خواهد گردید.\n" +
                "۲- پس از انجام درخواست واریز وجه به حساب توسط کاربر مسئولین فنی تیم توسعه نرم افزاری نمونه با مطابقت دادن مشخصات شماره حساب با مشخصات حساب کاربری وی آن را تایید می نمایند..");
        answerText3.setPlainText("پاسخ: هر کاربر همواره شریک درآمدهای ما به ازای خرید کاربران معرفی شده خود خواهد بود؛ که در حال حاضر کاربر معرف سهمی برابر با ۲۰% کل خرید کاربران معرفی شده خود را دارد، که به صورت اعتبار هدیه، بلافاصله به حساب کاربری وی اضافه خواهد شد.\n" +
                "برای مثال: اگر ۱۰ نفر از کاربران معرفی شده توسط شما در روز هر کدام ۱۰ هزار تومان خرید کنند. درآمد حاصله شما در پایان ماه مبلغ ۶۰۰ هزار تومان خواهد بود");
        answerText4.setPlainText("پاسخ: میزان کسب اعتبار هدیه شما بستگی به مهارت‌تان در بازاریابی اینترنتی، میزان بازدید سایت یا وبلاگ‌تان دارد. اگر صاحب سایت یا وبلاگ، کانال تلگرام یا یک پروفایل پربازدید در شبکه‌های اجتماعی هستید، درآمد بیشتر و بالاتری خواهید داشت.\n" +
                "اگر محصول مناسب را در جای مناسب تبلیغ کنید، به راحتی می‌توانید درآمد بالایی داشته باشید.");
        // The leading "\n\n" leaves a blank line after the first sentence, and single "\n" breaks
        // separate the numbered points that follow.
        answerText5.setPlainText("پاسخ: به طور خلاصه مزیت همکاری با نمونه به شرح زیر می باشد:\n\n" +
                "۱- محصولات ما بسیار پرطرفدار است و عموم مردم به آن علاقه مند هستد که به همین تناسب می‌توانید از طریق آن به درآمد قابل توجهی بدون صرف هزینه و زمان زیادی برسید.\n" +
                "۲- بدلیل یکپارچه بودن سیستم کاربری نرم افزارها، اگر کاربر معرفی شده شما در نرم افزار اول ثبت نام کند، حتی بعد از چند سال در نرم افزار دیگری خرید انجام دهد ، کماکان زیر مجموعه شما می باشد و پورسانت به شما تعلق می گیرد .\n" +
                "۳- درآمدها در زمان مقرر و بدون تاخیر پس از درخواست شما به حساب بانکی‌ تایید شده شما واریز می‌شود.");

        // This read must come before any click, because opening panel 0 turns expandTitle0 white;
        // read after that, the stored default would be white. Because it happens inside
        // onCreateView, no click can have happened yet.
        defaultTextColors = expandTitle0.getTextColors();

        // The returned view becomes the fragment's view, and its header listeners are already set.
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only the superclass work runs here; all view setup waits for onCreateView, since the
        // views exist only after inflation.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View view) {

        // Each case copies the old selectedPanel into previousPanel before overwriting it.
        // Clicking header 3 after header 1 gives previousPanel 1 and selectedPanel 3.
        switch (view.getId()) {
            case R.id.activity_affiliate_expand_button_0:
                previousPanel = selectedPanel;
                selectedPanel = 0;
                break;
            case R.id.activity_affiliate_expand_button_1:
                previousPanel = selectedPanel;
                selectedPanel = 1;
                break;
            case R.id.activity_affiliate_expand_button_2:
                previousPanel = selectedPanel;
                selectedPanel = 2;
                break;
            case R.id.activity_affiliate_expand_button_3:
                previousPanel = selectedPanel;
                selectedPanel = 3;
                break;
            case R.id.activity_affiliate_expand_button_4:
                previousPanel = selectedPanel;
                selectedPanel = 4;
                break;
            case R.id.activity_affiliate_expand_button_5:
                previousPanel = selectedPanel;
                selectedPanel = 5;
                break;
            default:
                // Any other id returns before either index changes, so no panel state moves and
                // updatePanel is not called.
                return;
        }

        // Both fields are passed as arguments; inside updatePanel the parameter previousPanel
        // hides the field of the same name.
        updatePanel(selectedPanel, previousPanel);

    }

    // Collapses the previously open panel; opens the new one unless it was the one just collapsed.
    private void updatePanel(int newPanel, int previousPanel) {
        // Stays true unless the previous panel is the clicked one and is still open.
        boolean shouldExpand = true;
        // Only the previous panel is examined. For -1 no case matches, so nothing is collapsed.
        switch (previousPanel) {
            case 0:
                // isExpanded decides between the second click on a panel (still open, so close it)
                // and the third (already closed, so fall through and reopen).
                if (expandLayout0.isExpanded()) {
                    expandLayout0.collapse();
                    expandIcon0.setImageResource(R.drawable.expand);
                    // Restores the closed header color; it pairs with the open color set in the
                    // expand switch below.
                    expandButton0.setBackgroundColor(Color.parseColor("#b8eaef"));
                    expandTitle0.setTextColor(defaultTextColors);
                    // Clicking the panel that was open only closes it. A third click on the same
                    // panel finds it collapsed, keeps shouldExpand true and opens it again. So
                    // the sequence 2, 2, 2 goes open, closed, open.
                    if (previousPanel == newPanel)
                        shouldExpand = false;
                    else
                        shouldExpand = true;

                }
                break;
            // Cases 1 to 5 repeat case 0 for their own views, so a change to the collapse styling
            // has to be made in all six cases.
            case 1:
                if (expandLayout1.isExpanded()) {
                    expandLayout1.collapse();
                    expandIcon1.setImageResource(R.drawable.expand);
                    expandButton1.setBackgroundColor(Color.parseColor("#b8eaef"));
                    expandTitle1.setTextColor(defaultTextColors);
                    if (previousPanel == newPanel)
                        shouldExpand = false;
                    else
                        shouldExpand = true;
                }
                break;
            case 2:
                if (expandLayout2.isExpanded()) {
                    expandLayout2.collapse();
                    expandIcon2.setImageResource(R.drawable.expand);
                    expandButton2.setBackgroundColor(Color.parseColor("#b8eaef"));
                    expandTitle2.setTextColor(defaultTextColors);
                    if (previousPanel == newPanel)
                        shouldExpand = false;
                    else
                        shouldExpand = true;
                }
                break;
            case 3:
                if (expandLayout3.isExpanded()) {
                    expandLayout3.collapse();
                    expandIcon3.setImageResource(R.drawable.expand);
                    expandButton3.setBackgroundColor(Color.parseColor("#b8eaef"));
                    expandTitle3.setTextColor(defaultTextColors);
                    if (previousPanel == newPanel)
                        shouldExpand = false;
                    else
                        shouldExpand = true;
                }
                break;
            case 4:
                if (expandLayout4.isExpanded()) {
                    expandLayout4.collapse();
                    expandIcon4.setImageResource(R.drawable.expand);
                    expandButton4.setBackgroundColor(Color.parseColor("#b8eaef"));
                    expandTitle4.setTextColor(defaultTextColors);
                    if (previousPanel == newPanel)
                        shouldExpand = false;
                    else
                        shouldExpand = true;
                }
                break;
            case 5:
                if (expandLayout5.isExpanded()) {
                    expandLayout5.collapse();
                    expandIcon5.setImageResource(R.drawable.expand);
                    expandButton5.setBackgroundColor(Color.parseColor("#b8eaef"));
                    expandTitle5.setTextColor(defaultTextColors);
                    if (previousPanel == newPanel)
                        shouldExpand = false;
                    else
                        shouldExpand = true;
                }
                break;
        }

        // A true shouldExpand means the new panel gets expanded. It stays true when nothing was
        // open, including the first click where previousPanel is -1. Clicking 4 while 2 is open
        // closes 2 here and then opens 4.
        if (shouldExpand) {
            // newPanel is always 0 to 5 here, because onClick returns early for any id without an
            // index.
            switch (newPanel) {
                case 0:
                    expandLayout0.expand();
                    // The icon shows the collapse drawable while the panel is open, the opposite
                    // of what the collapse path sets.
                    expandIcon0.setImageResource(R.drawable.collapse);
                    // The open background and the white title set here are what the collapse path
                    // later undoes with its header color and defaultTextColors.
                    expandButton0.setBackgroundColor(Color.parseColor("#0b7a84"));
                    expandTitle0.setTextColor(Color.parseColor("#ffffff"));
                    break;
                case 1:
                    expandLayout1.expand();
                    expandIcon1.setImageResource(R.drawable.collapse);
                    expandButton1.setBackgroundColor(Color.parseColor("#0b7a84"));
                    expandTitle1.setTextColor(Color.parseColor("#ffffff"));
                    break;
                case 2:
                    expandLayout2.expand();
                    expandIcon2.setImageResource(R.drawable.collapse);
                    expandButton2.setBackgroundColor(Color.parseColor("#0b7a84"));
                    expandTitle2.setTextColor(Color.parseColor("#ffffff"));
                    break;
                case 3:
                    expandLayout3.expand();
                    expandIcon3.setImageResource(R.drawable.collapse);
                    expandButton3.setBackgroundColor(Color.parseColor("#0b7a84"));
                    expandTitle3.setTextColor(Color.parseColor("#ffffff"));
                    break;
                case 4:
                    expandLayout4.expand();
                    expandIcon4.setImageResource(R.drawable.collapse);
                    expandButton4.setBackgroundColor(Color.parseColor("#0b7a84"));
                    expandTitle4.setTextColor(Color.parseColor("#ffffff"));
                    break;
                case 5:
                    expandLayout5.expand();
                    // Each case styles only its own panel; any other panel that is open was
                    // already closed by the first switch.
                    expandIcon5.setImageResource(R.drawable.collapse);
                    expandButton5.setBackgroundColor(Color.parseColor("#0b7a84"));
                    expandTitle5.setTextColor(Color.parseColor("#ffffff"));
                    break;
            }
        }

    }
}
