/*
 * Drives the account screens under Robolectric from one screen to the next. Each test builds an
 * activity, fills its fields with TestSupport's type and clicks. The helper next then takes the
 * intent that activity started and uses it to build the following screen, so extras pass along the
 * chain. Results are read from three places: the latest toast, the preferences returned by
 * login(), and the SMS that server() recorded for a phone. Clicks that only validate input are
 * settled by idling the main looper, while clicks that reach the server are followed by waitFor
 * polling.
 */
package com.alvero.bike;

import static com.alvero.bike.TestSupport.login;
import static com.alvero.bike.TestSupport.newPhone;
import static com.alvero.bike.TestSupport.server;
import static com.alvero.bike.TestSupport.signUp;
import static com.alvero.bike.TestSupport.text;
import static com.alvero.bike.TestSupport.type;
import static com.alvero.bike.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.alvero.bike.Activity.Background_data;
import com.alvero.bike.Activity.Dasboard;
import com.alvero.bike.Activity.Forget_Password_Activity;
import com.alvero.bike.Activity.Forget_Password_OTP;
import com.alvero.bike.Activity.Loginactivity;
import com.alvero.bike.Activity.New_Password_Genrater;
import com.alvero.bike.Activity.Otp_Genrater;
import com.alvero.bike.Activity.RegistrationActivity;
import com.alvero.bike.Activity.Success_Password_Change;



import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


/** Sign-up with an SMS code, login, saved session, password reset, and the code read from an SMS. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** The user has granted what the screens ask for (else each asks, which starts an activity). */
    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /**
     * One fresh phone from newPhone is used throughout, so the closing lastSms check can only be
     * null if none of these screens sent a code for it.
     */
    @Test
    public void badInputIsRefusedWithoutARequest() {
        String phone = newPhone();
        Loginactivity log = Robolectric.buildActivity(Loginactivity.class).setup().get();
        // The password here is valid, so only the rule that the phone must have ten digits can
        // produce this toast.
        type(log, R.id.edit_phone_no, "98765");
        type(log, R.id.edit_password, "secret1");
        click(log, R.id.button_login, "Mobile No Must Have 10 Digit");
        type(log, R.id.edit_phone_no, phone);
        // A password of only spaces must count as missing, so the screen has to trim it before
        // checking.
        type(log, R.id.edit_password, "  ");
        click(log, R.id.button_login, "Password Is Required For Login.");

        RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        type(reg, R.id.edit_phone_no, phone);
        type(reg, R.id.edit_password, "secret1");
        type(reg, R.id.edit_email, "rider@mail.com");
        // At this point the name is the one field left empty, which triggers the generic
        // required-fields toast.
        click(reg, R.id.button_reg, "Please enter required fields.");
        type(reg, R.id.edit_name, "Asha");
        // With the name now filled, a nine-digit phone leaves the phone length as the first rule
        // to fail.
        type(reg, R.id.edit_phone_no, "987654321");
        click(reg, R.id.button_reg, "Mobile no must be 10 digits.");
        type(reg, R.id.edit_phone_no, phone);
        // An email whose domain has no dot must be refused even though every other field is valid.
        type(reg, R.id.edit_email, "rider@mail");
        click(reg, R.id.button_reg, "Please enter a Valid Email Address");

        Forget_Password_Activity forgot = Robolectric.buildActivity(Forget_Password_Activity.class).setup().get();
        // substring(1) drops the first digit, leaving one digit fewer than the phone from
        // newPhone.
        type(forgot, R.id.edit_phone_no, phone.substring(1));
        click(forgot, R.id.process, "Mobile No Must Be 10 Digit");

        // None of the three screens may have moved on, so every refusal happened before any
        // navigation.
        for (Activity a : new Activity[] {log, reg, forgot}) {
            assertNull(shadowOf(a).getNextStartedActivity());
        }
        assertNull(ShadowDialog.getLatestDialog()); // no "Loading..." shown: no request began
        // On the server side, no registration or reset request arrived, because no SMS was
        // recorded for the phone.
        assertNull(server().lastSms(phone));
    }

    @Test
    public void signUpSendsACodeAndTheRightCodeOpensTheDashboard() {
        server();
        String phone = newPhone();
        RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        type(reg, R.id.edit_name, "Mira");
        type(reg, R.id.edit_phone_no, phone);
        type(reg, R.id.edit_email, "Mira@Mail.Co.In");
        type(reg, R.id.edit_password, "secret1");
        reg.findViewById(R.id.button_reg).performClick();
        // The registration click must start Otp_Genrater, and that intent is reused so the OTP
        // screen gets whatever extras registration put in it.
        Otp_Genrater otp = Robolectric.buildActivity(Otp_Genrater.class, next(reg, Otp_Genrater.class)).setup().get();
        // The code is taken from the server's record of the SMS sent to this phone, not from
        // anything on screen.
        String code = server().lastSms(phone);

        // wrong changes only the last digit, so this proves that only an exact match is accepted.
        type(otp, R.id.edit_otp, wrong(code));
        otp.findViewById(R.id.Submit).performClick();
        waitFor(() -> "Invalid verification code.".equals(ShadowToast.getTextOfLatestToast()));
        // A failed verification must not log anyone in, so no userid may be stored yet.
        assertNull(login().getString("userid", null));

        type(otp, R.id.edit_otp, code);
        otp.findViewById(R.id.Submit).performClick();
        // The phone preference appearing signals that verification has finished; the other stored
        // fields are checked after it.
        waitFor(() -> phone.equals(login().getString("phone", null)));
        assertEquals("Mira", login().getString("name", null));
        assertTrue(login().getBoolean("isLoggedIn", false));
        android.support.v7.app.AlertDialog welcome = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // In this flow, pressing the welcome dialog's positive button is what starts the dashboard
        // and finishes the OTP screen.
        welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(otp, Dasboard.class);
        assertTrue(otp.isFinishing());
    }

    @Test
    public void loginTakesOnlyTheRightPasswordAndASavedSessionSkipsIt() {
        // The password that signUp registers is the "secret1" used to log in below, and an empty
        // referral code is passed.
        String phone = signUp("Kiran", "");
        // Clearing the preferences logs the user out, so the login screen must stay put instead of
        // skipping ahead, as the next assertion checks.
        login().edit().clear().commit();
        Loginactivity log = Robolectric.buildActivity(Loginactivity.class).setup().get();
        assertNull(shadowOf(log).getNextStartedActivity());
        logIn(log, phone, "wrong1");
        waitFor(() -> "Invalid mobile number or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(log).getNextStartedActivity());
        // A rejected login must leave no session behind.
        assertNull(login().getString("userid", null));

        logIn(log, phone, "secret1");
        next(log, Dasboard.class);
        assertEquals("Kiran", login().getString("name", null));
        assertTrue(login().getBoolean("isLoggedIn", false));
        assertTrue(log.isFinishing());

        // Started services are cleared so the assertion below sees only what the second login
        // screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // With isLoggedIn saved, a new login screen goes straight to the dashboard and also starts
        // Background_data.
        Loginactivity again = Robolectric.buildActivity(Loginactivity.class).setup().get();
        next(again, Dasboard.class);
        assertEquals(Background_data.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        String phone = signUp("Dev", "");
        login().edit().clear().commit();
        Loginactivity log = Robolectric.buildActivity(Loginactivity.class).setup().get();
        log.findViewById(R.id.txt_forget).performClick();
        Forget_Password_Activity forgot = Robolectric.buildActivity(Forget_Password_Activity.class,
                next(log, Forget_Password_Activity.class)).setup().get();
        // A fresh phone that was never registered must be refused by the server, and the screen
        // must stay where it is.
        type(forgot, R.id.edit_phone_no, newPhone());
        forgot.findViewById(R.id.process).performClick();
        waitFor(() -> "This mobile number is not registered.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(forgot).getNextStartedActivity());

        type(forgot, R.id.edit_phone_no, phone);
        forgot.findViewById(R.id.process).performClick();
        Forget_Password_OTP otp = Robolectric.buildActivity(Forget_Password_OTP.class,
                next(forgot, Forget_Password_OTP.class)).setup().get();
        // The reset code is read from the server's SMS record, just as in sign-up.
        String code = server().lastSms(phone);
        type(otp, R.id.edit_otp, wrong(code));
        otp.findViewById(R.id.forget__password__submit).performClick();
        waitFor(() -> "Invalid verification code.".equals(ShadowToast.getTextOfLatestToast()));
        type(otp, R.id.edit_otp, code);
        otp.findViewById(R.id.forget__password__submit).performClick();
        New_Password_Genrater pass = Robolectric.buildActivity(New_Password_Genrater.class,
                next(otp, New_Password_Genrater.class)).setup().get();
        // On this screen the new password goes into the field whose id is edit_otp.
        type(pass, R.id.edit_otp, "fresh22");
        pass.findViewById(R.id.Submit).performClick();
        Success_Password_Change done = Robolectric.buildActivity(Success_Password_Change.class,
                next(pass, Success_Password_Change.class)).setup().get();
        done.findViewById(R.id.success_password_login).performClick();
        Loginactivity back = Robolectric.buildActivity(Loginactivity.class, next(done, Loginactivity.class)).setup().get();

        // After the reset, the old password must fail and only the new one may open the dashboard.
        logIn(back, phone, "secret1");
        waitFor(() -> "Invalid mobile number or password.".equals(ShadowToast.getTextOfLatestToast()));
        logIn(back, phone, "fresh22");
        next(back, Dasboard.class);
        assertEquals(phone, login().getString("phone", null));
    }

    @Test
    public void anIncomingSmsFillsTheCodeFields() {
        // Both OTP screens are alive at once, so the single broadcast below must fill the code
        // field on each.
        Activity signUp = Robolectric.buildActivity(Otp_Genrater.class).setup().get();
        Activity reset = Robolectric.buildActivity(Forget_Password_OTP.class,
                new Intent().putExtra("phone1", newPhone())).setup().get();
        // An SMS_RECEIVED intent with "pdus" and a "3gpp" format is the shape the platform's
        // SmsMessage.createFromPdu reads. The six-digit code sits among other words in the message
        // body.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {smsPdu("Your Rider Garage code is 482915")})
                .putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        // Idling the main looper delivers the broadcast to the registered receivers.
        ShadowLooper.idleMainLooper();
        assertEquals("482915", text(signUp, R.id.edit_otp));
        assertEquals("482915", text(reset, R.id.edit_otp));
    }

    // ---- private helpers

    private static void click(Activity a, int id, String toast) {
        // Validation toasts must appear without any server round trip: one idle of the main
        // looper, then an exact match on the latest toast.
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void logIn(Activity log, String phone, String password) {
        // Only fills the fields and clicks; each caller waits for whichever outcome it expects.
        type(log, R.id.edit_phone_no, phone);
        type(log, R.id.edit_password, password);
        log.findViewById(R.id.button_login).performClick();
    }

    /** Waits for the activity to start the next screen and checks which one it is. */
    private static Intent next(Activity from, Class<?> expected) {
        // peek leaves the intent queued for the get on the next line. The wait is needed because
        // the activity may start the next screen only after an asynchronous reply.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Replaces the sixth character with the next digit, wrapping 9 to 0: "482915" becomes "482916"
     * and "482919" becomes "482910". The code must have at least six characters and a digit at
     * index 5.
     */
    private static String wrong(String code) {
        return code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10);
    }

    /** A GSM SMS-DELIVER PDU: no SMSC, sender 12345, 7-bit default alphabet (plain ASCII letters and digits). */
    private static byte[] smsPdu(String text) {
        // The header's final byte is set to the character count, which is the number of 7-bit
        // septets packed after the header.
        byte[] head = {0x00, 0x04, 0x05, (byte) 0x81, 0x21, 0x43, (byte) 0xF5, 0x00, 0x00,
                0x42, 0x10, 0x21, 0x31, 0x24, 0x50, 0x00, (byte) text.length()};
        // The packed body needs ceil(n*7/8) bytes; for the 32-character message used above, 224
        // bits give exactly 28 bytes.
        byte[] pdu = java.util.Arrays.copyOf(head, head.length + (text.length() * 7 + 7) / 8);
        for (int i = 0; i < text.length(); i++) {
            // Character i starts at bit 7*i of the body. For example, i = 1 starts at bit 7: its
            // lowest bit lands at the top of body byte 0 and the rest goes into byte 1.
            int bit = i * 7, at = head.length + bit / 8, shift = bit % 8;
            pdu[at] |= (byte) (text.charAt(i) << shift);
            // With a shift of 0 or 1, all seven bits fit inside the current byte, so only shifts
            // of 2 to 7 spill into the next byte.
            if (shift > 1) {
                pdu[at + 1] |= (byte) (text.charAt(i) >> (8 - shift));
            }
        }
        return pdu;
    }
}
