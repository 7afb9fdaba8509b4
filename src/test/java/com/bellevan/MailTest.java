/*
 * Drives the app end to end under Robolectric against a local GreenMail SMTP server. Before each
 * test the server starts on a free port with two accounts. The bellevan.smtp.* and password system
 * properties point GMailSender at it over plain SMTP; each GMailSender reads them when it is
 * constructed, so every send in a test uses this server. Each test starts the app through App,
 * taps views on a page or dialog, and checks alerts (waiting for them in says), received mail,
 * toasts or started intents.
 */
package com.bellevan;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.bellevan.classes.CustomDialogClass;
import com.bellevan.extra.CommonQuestion;
import com.bellevan.main.MainActivity;
import com.bellevan.main.SplashScreen;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import javax.mail.internet.MimeMessage;

import static com.bellevan.App.page;
import static com.bellevan.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MailTest {

    private GreenMail mail;

    @Before
    public void startMailServer() {
        // Port 0 lets the server take any free port, which is read back below for
        // bellevan.smtp.port.
        mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.start();
        mail.setUser("app.sender@mail.example", "YOUR_MAIL_PASSWORD");
        mail.setUser("sender@mail.example", "YOUR_PASSWORD");
        System.setProperty("bellevan.smtp.host", "127.0.0.1");
        System.setProperty("bellevan.smtp.port", String.valueOf(mail.getSmtp().getPort()));
        // The server speaks plain SMTP, so SSL is switched off for the app's session.
        System.setProperty("bellevan.smtp.ssl", "false");
        System.setProperty("bellevan.mail.password", "YOUR_MAIL_PASSWORD");
        System.setProperty("bellevan.question.password", "YOUR_PASSWORD");
    }

    @After
    public void stopMailServer() {
        // Stopped after each test, so the next test starts with no received messages.
        mail.stop();
    }

    // waits for the message that the app shows once it has tried to mail, and checks it
    private void says(String message) {
        // ProgressDialog is an AlertDialog, so right after a tap the latest alert is the progress
        // dialog; waiting until it is something else waits for the result alert shown once the
        // send completes.
        App.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // the body of the one mail received
    private String received() throws Exception {
        MimeMessage[] received = mail.getReceivedMessages();
        assertEquals(1, received.length);
        // A plain-text message's content is a String; trim drops surrounding whitespace such as a
        // trailing line break.
        return received[0].getContent().toString().trim();
    }

    private static void type(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(text);
        // Pressing send runs the form's onClick, which checks the field and starts the mail.
        dialog.findViewById(R.id.button_send).performClick();
    }

    @Test
    public void contactShowsTheNumbersAndMailsTheTypedNumber() throws Exception {
        // Page 6 is FragmentCall in MainActivity's page order.
        View call = page(App.start(), 6);
        // The number is shown with Persian digits; the tel: URI in a later test uses the same
        // number in ASCII digits.
        assertEquals("۰۲۱۸۸۰۰۱۱۲۲", text(call, R.id.text_call1));
        ((EditText) call.findViewById(R.id.edit_text)).setText("09121234567");
        call.findViewById(R.id.button_send).performClick();
        says("شماره شما فرستاده شد");
        // The typed number, in ASCII digits, is the whole mail body.
        assertEquals("09121234567", received());
    }

    @Test
    public void aMailThatCannotBeSentSaysSo() {
        View call = page(App.start(), 6);
        // Stopping the server before the tap makes the send fail, so the failure text is shown.
        mail.stop();
        ((EditText) call.findViewById(R.id.edit_text)).setText("09121234567");
        call.findViewById(R.id.button_send).performClick();
        says("شماره شما فرستاده نشد لطفا مجددا تلاش کنید");
    }

    @Test
    public void anEmptyFieldToastsAndSendsNothing() {
        MainActivity main = App.start();
        page(main, 6).findViewById(R.id.button_send).performClick();
        assertEquals("لطفا فیلد شماره را پر کنید", ShadowToast.getTextOfLatestToast());
        // Reset, so the next assertion sees only the toast from the services form and not the one
        // above.
        ShadowToast.reset();
        // Page 1's floating button opens the request form, which must also refuse an empty field.
        page(main, 1).findViewById(R.id.float_button).performClick();
        type(ShadowDialog.getLatestDialog(), "");
        assertEquals("لطفا فیلد شماره را پر کنید", ShadowToast.getTextOfLatestToast());
        // Neither empty submission reached the server.
        assertEquals(0, mail.getReceivedMessages().length);
    }

    @Test
    public void aCallIsPlacedWhenAllowedAndOnceThePermissionIsGranted() {
        MainActivity main = App.start();
        View call = page(main, 6);
        call.findViewById(R.id.rl_call1).performClick();
        // Robolectric records a permission request as a started activity with this action, so no
        // call has been placed yet.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        // The permission is granted before the result is delivered, as the system would do, so the
        // callback can place the call.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent placed = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, placed.getAction());
        assertEquals("tel:02188001122", placed.getDataString());

        // The permission is already held, so the second number is called at once, without another
        // request.
        call.findViewById(R.id.rl_call2).performClick();
        assertEquals("tel:02188003344", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void aSetLinkOpensAndAnUnsetOneToasts() {
        MainActivity main = App.start();
        View call = page(main, 6);
        call.findViewById(R.id.rl_skype).performClick();
        // With no skype value stored, the tap only toasts and starts nothing.
        assertEquals("صفحه مورد نظر هنوز ایجاد نشده", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // commit writes synchronously, and the next tap opens the new value, so the link is read
        // at tap time.
        SplashScreen.sharedPreferences.edit().putString("skype", "skype:example?chat").commit();
        call.findViewById(R.id.rl_skype).performClick();
        assertEquals("skype:example?chat", shadowOf(main).getNextStartedActivity().getDataString());
        call.findViewById(R.id.rl_aparat).performClick();
        assertEquals("https://www.aparat.com/example", shadowOf(main).getNextStartedActivity().getDataString());
        SplashScreen.sharedPreferences.edit().putString("youtube", "https://www.youtube.com/@example").commit();
        call.findViewById(R.id.rl_youtube).performClick();
        assertEquals("https://www.youtube.com/@example", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void faqListsEachQuestionWithItsAnswerAndMailsANewQuestion() throws Exception {
        // The tap runs MainActivity.onClick for text_question, which starts CommonQuestion; the
        // started intent is then used to build that activity.
        App.start().findViewById(R.id.text_question).performClick();
        CommonQuestion faq = App.open(CommonQuestion.class, App.nextActivity());
        ExpandableListAdapter questions = ((ExpandableListView) faq.findViewById(R.id.exapnd_list)).getExpandableListAdapter();
        assertEquals(3, questions.getGroupCount());
        assertEquals("آیا دوره‌ها گواهی پایان دوره دارند؟", questions.getGroup(1));
        assertEquals("بله، پس از گذراندن آزمون پایانی گواهی صادر می‌شود.", questions.getChild(1, 0));

        faq.findViewById(R.id.float_button).performClick();
        // The question dialog is a support AlertDialog; its custom view sits in R.id.custom, with
        // the EditText as its first child.
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) ask.findViewById(R.id.custom)).getChildAt(0)).setText("دوره‌ها آنلاین هم هست؟");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        says("سوال فرستاده شد");
        assertEquals("دوره‌ها آنلاین هم هست؟", received());
    }

    @Test
    public void theFloatingButtonsOpenTheRequestDialogWhichMailsTheRequest() throws Exception {
        MainActivity main = App.start();
        // Pages 5, 4 and 1 (notifications, gallery and services) each open a CustomDialogClass;
        // only the last one, from page 1, is filled in and sent.
        for (int i : new int[]{5, 4, 1}) {
            page(main, i).findViewById(R.id.float_button).performClick();
            assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialogClass);
        }
        type(ShadowDialog.getLatestDialog(), "09350000000");
        says("درخواست شما فرستاده شد");
        assertEquals("09350000000", received());
        // This is the subject CustomDialogClass uses for kind 1, so page 1's form was created with
        // kind 1.
        assertEquals("درخواست خدمات از مشتریان", mail.getReceivedMessages()[0].getSubject());
    }
}
