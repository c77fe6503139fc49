/*
 * Robolectric tests of the account screen, the lead details sheet, the upload alert and the
 * walkthrough. Each test starts a fresh backend stub and seeds it over real HTTP through call:
 * users via signUp, and leads via addLead, whose status is then forced on the stub. account stores
 * a token and launches MyAccountActivity through resume, so its requests go out at once.
 * Assertions poll with waitFor because responses arrive later on the main thread.
 */
package com.lorlenix.scratchfinder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import backend.BackendStub;
import com.google.gson.Gson;
import com.lorlenix.scratchfinder.activities.MyAccountActivity;
import com.lorlenix.scratchfinder.activities.WalkthroughActivity;
import com.lorlenix.scratchfinder.customviews.PagerContainer;
import com.lorlenix.scratchfinder.preferences.Preferences;

import java.io.IOException;
import java.nio.file.*;
import java.util.Map;

import okhttp3.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private BackendStub stub;

    @Before
    public void setUp() throws IOException {
        stub = TestSupport.startStub();
    }

    @After
    public void tearDown() throws IOException {
        stub.stop();
    }

    /**
     * A null type means a PUT of raw PNG bytes, used for picture uploads; otherwise it is a POST
     * of body with that content type. A token adds an Authorization header with the "JWT " prefix.
     * Runs synchronously and returns the response body as text.
     */
    private String call(String path, String type, byte[] body, String token) throws IOException {
        Request.Builder r = new Request.Builder().url("http://127.0.0.1:8000/" + path).method(type == null ? "PUT" : "POST",
                RequestBody.create(MediaType.parse(type == null ? "image/png" : type), body));
        return new OkHttpClient().newCall((token == null ? r : r.header("Authorization", "JWT " + token)).build()).execute().body().string();
    }

    private String signUp(String phone) throws IOException {
        String form = "application/x-www-form-urlencoded";
        call("api/user/send_signup_code/", form, ("phone=" + phone + "&name=Ann&email=a@b.in").getBytes(), null);
        // Validating with the stub's last code for the phone completes sign-up, and the JSON reply
        // carries the token.
        String json = call("api/user/validate_auth_code/", form, ("phone=" + phone + "&auth_code=" + stub.lastCode(phone)).getBytes(), null);
        return (String) new Gson().fromJson(json, Map.class).get("token");
    }

    private void addLead(String token, String phone, int status) throws IOException {
        // car_model 4 is what the row and sheet later show as "Hyundai i20"; the picture name is
        // the phone plus ".png".
        call("api/sflead/", "application/json", ("{\"name\":\"Owner " + phone + "\",\"phone\":\"" + phone
                + "\",\"car_model\":4,\"media\":{\"image_name\":\"" + phone + ".png\",\"size\":\"9\"}}").getBytes(), token);
        // Forces the lead's status directly on the stub after creating it.
        stub.setLeadStatus(phone, status);
    }

    private static ActivityController<MyAccountActivity> account(String token, Intent intent) {
        if (token != null) {
            // Stored in the same "JWT "-prefixed form that sign-up saves; a null token leaves
            // none, so the login dialog opens.
            Preferences.setUserToken(RuntimeEnvironment.getApplication(), "JWT " + token);
        }
        // setup runs through onResume, which posts the account requests when a token is stored.
        return Robolectric.buildActivity(MyAccountActivity.class, intent).setup();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The account screen of a user whose leads, phones 910000000i, have these statuses. */
    private ListView leads(int... statuses) throws IOException {
        // The leads belong to this user, whose phone differs from the leads' phones 9100000000,
        // 9100000001 and so on.
        String token = signUp("9000000001");
        for (int i = 0; i < statuses.length; i++) {
            addLead(token, "910000000" + i, statuses[i]);
        }
        ListView list = account(token, null).get().findViewById(R.id.leads_list);
        // The list fills only when the leads response arrives, so its count is polled.
        TestSupport.waitFor(() -> list.getCount() == statuses.length);
        return list;
    }

    private static Dialog openLead(ListView list, int position) {
        // Goes through onItemClick, which adds the details sheet; idling the main looper runs that
        // transaction before the dialog is read.
        list.performItemClick(null, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsSummaryAndLeadsOfTheUser() throws IOException {
        // A second user's lead with status 2 must not be counted; if it were, the status line
        // would read "Status 2: 2".
        addLead(signUp("9000000002"), "9200000000", 2);
        ListView list = leads(2, 1, 1);
        View screen = list.getRootView();
        TestSupport.waitFor(() -> !text(screen, R.id.converted).isEmpty());
        // The amounts are the stub's for this user's statuses 2, 1 and 1.
        assertEquals("Earned cash: 300", text(screen, R.id.earned_cash));
        assertEquals("Allotted cash: 600", text(screen, R.id.alloted_cash));
        assertEquals("Converted: 1", text(screen, R.id.converted));
        assertEquals("Status 1: 2\nStatus 2: 1", text(screen, R.id.status_counts));
        // Row 0 is the first lead, added with phone 9100000000.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Hyundai i20", text(row, R.id.lead_car));
        assertEquals("Owner 9100000000", text(row, R.id.lead_owner));
    }

    @Test
    public void withoutTokenLogsInThenLoads() throws IOException {
        addLead(signUp("9000000001"), "9100000000", 4);
        // With no token, the login dialog is the latest dialog and starts in login mode.
        MyAccountActivity activity = account(null, null).get();
        Dialog login = ShadowDialog.getLatestDialog();
        assertEquals("LOGIN", text(login.getWindow().getDecorView(), R.id.submit));
        ((EditText) login.findViewById(R.id.input_phone)).setText("9000000001");
        login.findViewById(R.id.submit).performClick();
        TestSupport.waitFor(() -> login.findViewById(R.id.edittext_otp) != null);
        ((EditText) login.findViewById(R.id.edittext_otp)).setText(stub.lastCode("9000000001"));
        ListView list = activity.findViewById(R.id.leads_list);
        TestSupport.waitFor(() -> list.getCount() == 1 && text(activity.getWindow().getDecorView(), R.id.status_counts).equals("Status 4: 1"));
    }

    @Test
    public void uploadedAlertShowsOnce() {
        // Any token stops the login dialog from replacing the uploaded alert as the latest dialog.
        ActivityController<MyAccountActivity> home = account("none", new Intent().putExtra("is_lead_uploaded_successfully", true));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Your lead has been uploaded.", text(alert.getWindow().getDecorView(), android.R.id.message));
        home.recreate();
        // After recreate savedInstanceState is non-null, so no new alert is made.
        assertSame(alert, ShadowDialog.getLatestDialog());
    }

    @Test
    public void leadDetailsShowCarOwnerPhonePictureAndStatus() throws IOException {
        ListView list = leads(1);
        // Uploads the picture under the lead's image name for the sheet to load.
        call("unbox-bumper2-booking/9100000000.png", null, Files.readAllBytes(Path.of("src/main/res/mipmap-mdpi/ic_launcher.png")), null);
        Window window = openLead(list, 0).getWindow();
        assertEquals(Gravity.BOTTOM, window.getAttributes().gravity);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, window.getAttributes().width);
        View details = window.getDecorView();
        assertEquals("Hyundai i20", text(details, R.id.car_name));
        assertEquals("Owner 9100000000", text(details, R.id.car_owner_name));
        assertEquals("9100000000", text(details, R.id.phone_number));
        TextView status = details.findViewById(R.id.status);
        // Status 1 reads "Submitted" in grey.
        assertEquals("Submitted", status.getText().toString());
        assertEquals(Color.parseColor("#4e4e4e"), status.getCurrentTextColor());
        ImageView image = details.findViewById(R.id.image);
        // The picture loads asynchronously, so its drawable is polled.
        TestSupport.waitFor(() -> image.getDrawable() != null);
    }

    @Test
    public void statusLabelApprovedRejectedOrHidden() throws IOException {
        ListView list = leads(2, 4, 3);
        TextView approved = openLead(list, 0).findViewById(R.id.status);
        assertEquals("Approved", approved.getText().toString());
        assertEquals(Color.parseColor("#689f38"), approved.getCurrentTextColor());
        TextView rejected = openLead(list, 1).findViewById(R.id.status);
        assertEquals("Rejected", rejected.getText().toString());
        assertEquals(Color.parseColor("#ff8a80"), rejected.getCurrentTextColor());
        // Status 3 hides the label entirely.
        assertEquals(View.GONE, openLead(list, 2).findViewById(R.id.status).getVisibility());
    }

    @Test
    public void howItWorksShowsFourPagesInCoverFlow() {
        MyAccountActivity home = account("none", null).get();
        home.findViewById(R.id.how_it_works).performClick();
        // The click starts WalkthroughActivity; its intent is taken from the shadow and launched
        // by hand.
        Intent next = shadowOf(home).getNextStartedActivity();
        WalkthroughActivity walk = Robolectric.buildActivity(WalkthroughActivity.class, next).setup().get();
        String[] titles = {"CLICK", "UPLOAD", "GET VERIFIED", "GET PAYTM CASH"};
        for (int i = 0; i < 4; i++) {
            View page = walk.getSupportFragmentManager().getFragments().get(i).getView();
            assertEquals(titles[i], text(page, R.id.walkthrough_title));
            // CoverFlow scales a page to 1 − scale·min(1, |position|). The centred page stays at
            // 1, and 0.8 for every other page means a scale of 0.2; e.g. page 3 is clamped to 1 −
            // 0.2·1.
            assertEquals(i == 0 ? 1f : 0.8f, page.getScaleX(), 0.01f);
        }
        ((PagerContainer) walk.findViewById(R.id.viewpager_container)).getViewPager().setCurrentItem(2);
        ViewGroup dots = (ViewGroup) walk.findViewById(R.id.dot1).getParent();
        for (int i = 0; i < 4; i++) {
            int color = ((GradientDrawable) dots.getChildAt(i).getBackground()).getColor().getDefaultColor();
            // Only the dot of the current page, index 2, is white.
            assertEquals(i == 2, color == Color.WHITE);
        }
        ((ViewGroup) dots.getParent()).getChildAt(0).performClick();
        // The first child beside the dots closes the walkthrough.
        assertTrue(walk.isFinishing());
    }
}
