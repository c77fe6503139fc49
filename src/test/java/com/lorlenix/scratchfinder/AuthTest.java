/*
 * Robolectric tests of the login and sign-up dialog against a local backend stub started fresh for
 * each test. The Host subclass records which success callback fires instead of loading the
 * account. With no stored token the activity shows the dialog under the tag "login_dialog", which
 * found picks up. Helpers then fill and submit the form in the dialog's current child page and
 * read its views by id. Codes come from the stub by phone number, and SMS delivery is simulated
 * with a built PDU broadcast.
 */
package com.lorlenix.scratchfinder;

import static com.lorlenix.scratchfinder.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.lorlenix.scratchfinder.activities.MyAccountActivity;
import com.lorlenix.scratchfinder.fragments.LoginDialogFragment;
import com.lorlenix.scratchfinder.fragments.OTPValidationFragment;
import com.lorlenix.scratchfinder.preferences.Preferences;

import backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {

    static final String PHONE = "9876543210";
    BackendStub stub;
    ActivityController<Host> controller;
    Host host;
    LoginDialogFragment dialog;

    /** Records which outcome the dialog reports. */
    public static class Host extends MyAccountActivity {
        /**
         * Outcomes in order, e.g. ["signup", "login"] after registering and then logging in.
         */
        final List<String> done = new ArrayList<>();

        @Override
        public void onLoginSuccess() {
            done.add("login");
        }

        @Override
        public void onSignUpSuccess() {
            done.add("signup");
        }
    }

    @Before
    public void setUp() throws Exception {
        stub = TestSupport.startStub();
        // setup runs create, start and resume, so the login dialog is already shown when found
        // looks it up.
        controller = Robolectric.buildActivity(Host.class).setup();
        found();
    }

    private void found() {
        host = controller.get();
        dialog = (LoginDialogFragment) host.getSupportFragmentManager().findFragmentByTag("login_dialog");
    }

    @After
    public void tearDown() throws Exception {
        // Unregisters the code screens' receivers from the process-wide LocalBroadcastManager.
        controller.pause().stop().destroy();
        stub.stop();
    }

    @Test
    public void signUpSendsCodeAndOpensCodeScreen() {
        signUp(PHONE);
        assertEquals(PHONE, text(R.id.textview_show_phone_number));
        assertNotNull(stub.lastCode(PHONE));
    }

    @Test
    public void toggleLogsInExistingUser() {
        register();
        open(false);
        // The dialog was opened in sign-up mode; this click switches it to login, which the button
        // label confirms.
        view(R.id.linearlayout_sign_up).performClick();
        assertEquals("LOGIN", text(R.id.submit));
        submit(null, null, PHONE);
        waitFor(() -> child() instanceof OTPValidationFragment);
        type(stub.lastCode(PHONE));
        // register already recorded "signup", so the login appears as the second entry.
        waitFor(() -> host.done.size() == 2);
        assertEquals("login", host.done.get(1));
    }

    @Test
    public void validCodeSavesUserAndReportsSignUp() {
        register();
        assertEquals(List.of("signup"), host.done);
        assertTrue(Preferences.getUserToken(host).matches("JWT \\w{32}"));
        assertEquals("1", Preferences.getUserId(host));
        assertEquals("Ann", Preferences.getUserName(host));
        assertEquals("ann@example.com", Preferences.getUserEmail(host));
        assertEquals(PHONE, Preferences.getUserPhone(host));
        waitFor(() -> !dialog.isAdded());
    }

    @Test
    public void wrongCodeIsRefused() {
        signUp(PHONE);
        // Any code other than the issued one: "1000", or "1001" when the stub happened to issue
        // "1000".
        type(stub.lastCode(PHONE).equals("1000") ? "1001" : "1000");
        waitFor(() -> alert().startsWith("OTP validation failed."));
        assertNull(Preferences.getUserToken(host));
        assertTrue(host.done.isEmpty());
    }

    @Test
    public void unknownAndExistingUsersAreTurnedAway() {
        submit(null, null, PHONE);
        // alert joins title and message with a space, so only the end of the message is compared.
        waitFor(() -> alert().endsWith("User doesn't exists. Please sign up."));
        register();
        open(false);
        submit("Ann", "ann@example.com", PHONE);
        waitFor(() -> alert().endsWith("User already exists. Please login."));
    }

    @Test
    public void invalidFormIsNotSent() {
        submit(null, null, "12345");
        assertEquals("Enter a valid mobile number.", error(R.id.input_phone));
        open(false);
        submit("Ann", "ann@example.com", "98765");
        // Login and sign-up modes word the phone error differently.
        assertEquals("Enter valid phone number", error(R.id.input_phone));
        submit("Ann", "ann@", PHONE);
        assertEquals("Enter a valid email address", error(R.id.input_email));
        // No code was issued, so none of the invalid forms reached the stub.
        assertNull(stub.lastCode(PHONE));
    }

    @Test
    public void smsCodeIsFilledAndValidated() {
        signUp(PHONE);
        String code = stub.lastCode(PHONE);
        TextView otp = (TextView) view(R.id.edittext_otp);
        // The receiver pulls the four digits out of this text; the code screen fills the field and
        // validates it without any typing.
        host.sendBroadcast(sms("Your code is " + code + ". Do not share it."));
        waitFor(() -> !host.done.isEmpty());
        assertEquals(code, otp.getText().toString());
        assertEquals(List.of("signup"), host.done);
    }

    @Test
    public void smsCodeWhilePausedDoesNotBlockTheScreen() {
        signUp(PHONE);
        controller.pause();
        host.sendBroadcast(sms("Your code is " + stub.lastCode(PHONE)));
        // Runs pending main-thread work so that any reaction to the broadcast would already be
        // visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        controller.resume();
        // After resume a fresh SMS must still complete sign-up.
        host.sendBroadcast(sms("Your code is " + stub.lastCode(PHONE)));
        waitFor(() -> !host.done.isEmpty());
    }

    @Test
    public void codeScreenSurvivesRotation() {
        signUp(PHONE);
        controller.recreate();
        // recreate replaces the activity and its fragments, so host and dialog are looked up
        // again.
        found();
        assertTrue(child() instanceof OTPValidationFragment);
        type(stub.lastCode(PHONE));
        waitFor(() -> !host.done.isEmpty());
    }

    private void register() {
        signUp(PHONE);
        type(stub.lastCode(PHONE));
        waitFor(() -> !host.done.isEmpty());
    }

    private void signUp(String phone) {
        open(false);
        submit("Ann", "ann@example.com", phone);
        waitFor(() -> child() instanceof OTPValidationFragment);
    }

    private void open(boolean login) {
        FragmentManager fm = host.getSupportFragmentManager();
        // Dismissing first keeps only one dialog under the tag.
        if (dialog.isAdded()) {
            dialog.dismiss();
        }
        dialog = LoginDialogFragment.newInstance(login);
        dialog.show(fm, "login_dialog");
        // Running both transaction queues now makes the dialog and its child page exist before
        // view looks up fields.
        fm.executePendingTransactions();
        dialog.getChildFragmentManager().executePendingTransactions();
    }

    private void submit(String name, String email, String phone) {
        if (name != null) {
            ((TextView) view(R.id.input_name)).setText(name);
            ((TextView) view(R.id.input_email)).setText(email);
        }
        ((TextView) view(R.id.input_phone)).setText(phone);
        view(R.id.submit).performClick();
    }

    private void type(String code) {
        ((TextView) view(R.id.edittext_otp)).setText(code);
    }

    private Fragment child() {
        // The page currently inside the dialog's container, either the form or the code screen.
        return dialog.getChildFragmentManager().findFragmentById(R.id.container);
    }

    private android.view.View view(int id) {
        return child().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String error(int id) {
        // String.valueOf turns a missing error into "null", so the comparison fails instead of
        // throwing.
        return String.valueOf(((TextView) view(id)).getError());
    }

    private static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView title = d.findViewById(R.id.alertTitle), message = d.findViewById(android.R.id.message);
        // Returns an empty string for a dialog without a title or message view, so waitFor
        // predicates keep polling.
        return title == null || message == null ? "" : title.getText() + " " + message.getText();
    }

    /** An SMS-DELIVER PDU from "1234" with a UCS-2 body. */
    private static Intent sms(String body) {
        // Two bytes per character, e.g. a 17-character body gives 34 bytes.
        byte[] ud = body.getBytes(StandardCharsets.UTF_16BE);
        // The header's last byte holds the body's byte count.
        byte[] head = {0, 4, 4, (byte) 0x81, 0x21, 0x43, 0, 8, 0x62, 0x10, 0x10, 0, 0, 0, 0, (byte) ud.length};
        byte[] pdu = new byte[head.length + ud.length];
        System.arraycopy(head, 0, pdu, 0, head.length);
        System.arraycopy(ud, 0, pdu, head.length, ud.length);
        // getMessagesFromIntent reads the PDUs from "pdus" and their encoding from "format".
        return new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp");
    }
}
