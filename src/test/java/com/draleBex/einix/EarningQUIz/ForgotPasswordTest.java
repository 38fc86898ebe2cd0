/*
 * Robolectric tests drive the recover-password activity through its three sections: entering a
 * mobile number to request an OTP, typing the four-digit PIN, then submitting a new password. Each
 * test starts a QuizTimeApi HTTP server on a loopback port and points the JVM's HTTP proxy
 * properties at it, so the activity's requests reach that in-memory server. The helpers build on
 * one another: requestOtp waits for the progress dialog to close, enterPin lets the main looper
 * run for a simulated second, and submit waits for a toast. idleUntil does the polling for the
 * helpers that wait on a condition.
 */
package com.draleBex.einix.EarningQUIz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.draleBex.einix.thequiz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.QuizTimeApi;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
    /**
     * This is the only number the server treats as registered, and it has ten digits because
     * shorter input is refused before any request.
     */
    static final String MOBILE = "9876543210";

    /**
     * A new server is built for every test, and the tests read its passwords map or call otp on it
     * directly.
     */
    QuizTimeApi api;
    forgotpassword activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS choose a free port, which the next lines read back.
        api = new QuizTimeApi(0, List.of(MOBILE));
        // These properties must be set before the activity is built, so that plain-HTTP requests
        // honouring them go to the loopback server.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(api.server.getAddress().getPort()));
        // setup() takes the activity through create, start and resume, so its views and fields
        // exist before any test touches them.
        activity = Robolectric.buildActivity(forgotpassword.class).setup().get();
    }

    @After
    public void tearDown() {
        api.server.stop(0);
    }

    /**
     * This polls up to 1000 times, sleeping 10 ms and then running queued main-looper tasks so
     * that results posted back from a background thread get handled. The wait is about 10 seconds
     * at most before the final assert fails.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    void requestOtp(String mobile) throws InterruptedException {
        activity.textInputEditText_edittextphoenumber.setText(mobile);
        activity.Onetimepass_btn.performClick();
        // The message is checked straight after the click, before any idling.
        assertEquals("Sending...", shadowOf(activity.progressDialog).getMessage().toString());
        idleUntil(() -> !activity.progressDialog.isShowing());
    }

    void enterPin(String pin) {
        activity.pinEntry.setText(pin);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    void enterRightOtp() throws InterruptedException {
        requestOtp(MOBILE);
        // activity.otp holds the code the server returned, so the typed PIN matches.
        enterPin(activity.otp);
    }

    void submit(String password) throws InterruptedException {
        activity.textInputEditText_NEWPASSWORD.setText(password);
        activity.Submit_btn.performClick();
        assertEquals("Submiting...", shadowOf(activity.progressDialog).getMessage().toString());
        // This advances the looper's clock three seconds, then polls until some toast has been
        // shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void opensOnFirstSectionAndUpArrowGoesBack() {
        ActionBar bar = activity.getSupportActionBar();
        assertEquals("Recover Password", bar.getTitle().toString());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.firstlinear).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.secondlinear).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.thirdlinear).getVisibility());

        // The up arrow is expected to finish the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyOrShortNumberAsksForLengthAndSendsNothing() {
        // An empty string and a nine-digit number both fall short of the ten-digit length.
        for (String mobile : new String[] {"", "987654321"}) {
            activity.textInputEditText_edittextphoenumber.setText(mobile);
            activity.Onetimepass_btn.performClick();
            assertEquals("Please fill length", activity.textInputEditText_edittextphoenumber.getError().toString());
        }
        // No dialog is expected, because one appears only once a number passes the length check.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void registeredNumberShowsPinSection() throws Exception {
        requestOtp(MOBILE);
        assertEquals(View.GONE, activity.FrstLinear.getVisibility());
        assertEquals(View.VISIBLE, activity.SecondLinear.getVisibility());
        assertFalse(activity.progressDialog.isShowing());
    }

    @Test
    public void unknownNumberIsNotExist() throws Exception {
        requestOtp("1234567890");
        assertEquals("Number Not Exist", activity.textInputEditText_edittextphoenumber.getError().toString());
        assertEquals(View.VISIBLE, activity.FrstLinear.getVisibility());
    }

    @Test
    public void failedOtpRequestAsksToTryAgain() throws Exception {
        // Stopping the server first makes the OTP request fail to connect.
        api.server.stop(0);
        requestOtp(MOBILE);
        assertEquals("Try again", activity.textInputEditText_edittextphoenumber.getError().toString());
    }

    @Test
    public void rightOtpOpensNewPasswordSection() throws Exception {
        enterRightOtp();
        assertEquals(View.VISIBLE, activity.third_linear.getVisibility());
        assertFalse(activity.pinEntry.isEnabled());
    }

    @Test
    public void wrongOtpIsClearedWithError() throws Exception {
        requestOtp(MOBILE);
        // Adding one modulo 10000 always gives a different four-digit code: "0042" becomes "0043",
        // and "9999" becomes 10000 % 10000 = 0, which is "0000".
        enterPin(String.format("%04d", (Integer.parseInt(activity.otp) + 1) % 10000));
        assertEquals("wrong OTP", activity.pinEntry.getError().toString());
        assertEquals("", activity.pinEntry.getText().toString());
        assertEquals(View.GONE, activity.third_linear.getVisibility());
    }

    @Test
    public void acceptedPasswordOpensLogin() throws Exception {
        enterRightOtp();
        submit("n3wPass");
        assertEquals("password changed", ShadowToast.getTextOfLatestToast());
        assertEquals(Login.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("n3wPass", api.passwords.get(MOBILE));
    }

    @Test
    public void rejectedPasswordStartsScreenAgain() throws Exception {
        enterRightOtp();
        // A fresh OTP replaces the one the activity holds, so the server's remove(mobile, otp)
        // fails and it answers "Wrong OTP". The odds of getting the same code again are 1 in
        // 10000.
        api.otp(MOBILE);
        submit("n3wPass");
        assertEquals("Wrong OTP ", ShadowToast.getTextOfLatestToast());
        assertEquals(forgotpassword.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The rejected change must leave the server's password map empty.
        assertTrue(api.passwords.isEmpty());
    }

    @Test
    public void failedPasswordChangeClosesDialogAndSaysTryAgain() throws Exception {
        enterRightOtp();
        // The server is stopped after the OTP was accepted, so only the password call fails.
        api.server.stop(0);
        submit("n3wPass");
        assertEquals("Try again", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.progressDialog.isShowing());
    }
}
