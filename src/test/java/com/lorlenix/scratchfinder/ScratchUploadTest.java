/*
 * Drives ScratchUploadActivity end to end against BackendStub on port 8000: a photo from a
 * registered camera or from the gallery provider Media, a car chosen through SelectCarActivity,
 * the owner form, then submit. The S3 upload runs only when a test calls transfer(), which builds
 * TransferService from the intent the app started, because Robolectric only records started
 * services. waitFor then pumps the main looper until the backend's answers have been handled. All
 * helpers act on the shared activity field a, and each test gets a fresh backend, so users, codes,
 * leads and objects never carry over between tests.
 */
package com.lorlenix.scratchfinder;

import static com.lorlenix.scratchfinder.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.google.gson.Gson;
import com.lorlenix.scratchfinder.activities.MyAccountActivity;
import com.lorlenix.scratchfinder.activities.ScratchUploadActivity;
import com.lorlenix.scratchfinder.activities.SelectCarActivity;
import com.lorlenix.scratchfinder.preferences.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class ScratchUploadTest {

    /**
     * Robolectric's application; services the app starts are recorded on its shadow, which
     * transfer() and the login-gate test read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendStub stub;
    private ScratchUploadActivity a;

    @Before
    public void setUp() throws Exception {
        stub = TestSupport.startStub();
        Robolectric.setupContentProvider(Media.class, "media");
        a = Robolectric.buildActivity(ScratchUploadActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Closes the server socket so that the next test's startStub can bind port 8000 again.
        stub.stop();
    }

    @Test
    public void photoCarAndFormBecomeALead() throws Exception {
        // register returns "JWT " plus a token the backend issued; saving it lets submit go
        // straight to the upload, unlike the login-gate test, which registers without saving a
        // token.
        Preferences.setUserToken(a, register("9000000001"));
        File photo = takePhoto();
        pickCar();
        form("Ravi Kumar", "9876543210");
        a.submitClicked(null);
        // Must follow submitClicked, because the service intent that transfer() takes is only
        // there after submit has queued the upload.
        transfer();
        waitFor(a::isFinishing);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MyAccountActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_lead_uploaded_successfully", false));
        // The backend keys objects as "<bucket>/<key>", so the app's key "ScratchFinder/<photo
        // file name>" is looked up under bucket unbox-bumper2-booking.
        String key = "ScratchFinder/" + photo.getName();
        assertArrayEquals(Files.readAllBytes(photo.toPath()), stub.object("unbox-bumper2-booking/" + key));
        Map<String, Object> lead = stub.lead("9876543210");
        assertEquals("Ravi Kumar", lead.get("name"));
        // The backend's Gson reads whole JSON numbers as Long (LONG_OR_DOUBLE), hence 5L; size is
        // compared to photo.length() as a long for the same reason.
        assertEquals(5L, lead.get("car_model"));
        Map<?, ?> media = (Map<?, ?>) lead.get("media");
        assertTrue(media.get("media_url").toString().endsWith(key));
        assertEquals(photo.length(), media.get("size"));
        // The ACL is set by a separate PUT with an "acl" query, which may land after the lead is
        // stored, so the test waits for it instead of reading it at once.
        waitFor(() -> stub.acl("unbox-bumper2-booking/" + key) != null);
        assertEquals("private", stub.acl("unbox-bumper2-booking/" + key));
    }

    @Test
    public void carSearchNeedsTwoCharacters() {
        SelectCarActivity s = Robolectric.buildActivity(SelectCarActivity.class).setup().get();
        EditText query = s.findViewById(R.id.editText_search_car);
        ListView list = s.findViewById(R.id.listView_car);
        // The backend matches the query case-insensitively against "<brand name> <model name>";
        // "ho" has to yield exactly one row before the test goes on.
        query.setText("ho");
        waitFor(() -> list.getCount() == 1);
        // With a single character the list is expected to be emptied and hidden at once, so no
        // waiting is needed before the checks.
        query.setText("h");
        assertEquals(0, list.getCount());
        assertEquals(View.GONE, list.getVisibility());
        query.setText("hy");
        // Clearing right after "hy" may leave a search running; waiting until the progress bar is
        // INVISIBLE makes sure it has ended before the list is checked to still be GONE.
        query.setText("");
        waitFor(() -> s.findViewById(R.id.progress_bar).getVisibility() == View.INVISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        // An IME search action on an empty field is expected to show a toast and not to search.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Please enter something in the text field", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void submitChecksPhotoCarPhoneAndOwnerInTurn() throws Exception {
        // Submit reports only the first unmet check, in the order photo, car, phone, owner, so
        // each step below fills in one more field.
        submitSays("Please take a photo of the scratch");
        // Media.query returns this path for image 42; the file is written first as a real 8x8
        // JPEG.
        Media.path = jpeg(new File(a.getCacheDir(), "g.jpg")).getPath();
        // Item 1 of the chooser is the pick whose result is a content URI; item 0 is the camera,
        // as takePhoto shows.
        Intent pick = choose(1);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/42")));
        assertEquals(View.VISIBLE, a.findViewById(R.id.image_taken).getVisibility());
        // A cancelled second pick keeps the photo already shown: the next submit gets past the
        // photo check and asks for a car.
        shadowOf(a).receiveResult(choose(1), Activity.RESULT_CANCELED, null);
        submitSays("Please select a car");
        pickCar();
        // Five digits fail the phone check, while the owner name is already valid.
        form("Ravi Kumar", "98765");
        submitSays("Please enter a valid phone number");
        // A name of one space counts as missing, so the name is expected to be checked after
        // trimming.
        form(" ", "9876543210");
        submitSays("Please enter a car owner's name");
    }

    @Test
    public void loginGateContinuesUploadAndExistingUserClearsForm() throws Exception {
        // The phone is registered, but no token is saved, so submit must open the login dialog and
        // not start an upload.
        register("9000000002");
        takePhoto();
        pickCar();
        // The referred phone belongs to a registered user; the backend rejects such a lead with
        // 400 "Lead already exists", which the app is expected to show as the already-a-user
        // alert.
        form("Ravi Kumar", "9000000002");
        a.submitClicked(null);
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing may be uploaded before login: no service has been started yet.
        assertNull(shadowOf(app).peekNextStartedService());
        View login = a.getSupportFragmentManager().findFragmentByTag("login_dialog").getView();
        login.findViewById(R.id.linearlayout_sign_up).performClick();
        ((EditText) login.findViewById(R.id.input_phone)).setText("9000000002");
        login.findViewById(R.id.submit).performClick();
        waitFor(() -> login.findViewById(R.id.edittext_otp) != null);
        ((EditText) login.findViewById(R.id.edittext_otp)).setText(stub.lastCode("9000000002"));
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        transfer();
        waitFor(() -> "The Person you are refering is already a Bumper user.".equals(alert()));
        // All three fields are concatenated, so the empty string means each one was cleared.
        assertEquals("", text(R.id.input_car_model) + text(R.id.input_owner_name) + text(R.id.input_phone_number));
        // The photo is cleared too, since the first check fails again.
        submitSays("Please take a photo of the scratch");
    }

    @Test
    public void forbiddenLeadKeepsForm() throws Exception {
        // This token was never issued by the backend, so sflead/ answers 403 "Invalid token" after
        // the S3 upload has already run.
        Preferences.setUserToken(a, "JWT expired");
        takePhoto();
        pickCar();
        form("Ravi Kumar", "9876543210");
        a.submitClicked(null);
        transfer();
        waitFor(() -> "Something went wrong. Please try again later.".equals(alert()));
        assertEquals("9876543210", text(R.id.input_phone_number));
    }

    private Intent choose(int item) {
        // Opens the chooser dialog, clicks the given item on its list, and returns the intent the
        // activity then started for a result.
        a.takePhotoClicked(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    private File takePhoto() throws Exception {
        ComponentName camera = new ComponentName("cam", "cam.Camera");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Robolectric's package manager resolves no activities by default, so a camera answering
        // ACTION_IMAGE_CAPTURE with CATEGORY_DEFAULT is added before item 0 is chosen.
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(camera, filter);
        Intent shot = choose(0);
        // The app names its output file in EXTRA_OUTPUT; the test writes a JPEG there, as a camera
        // would, and then returns RESULT_OK with no data.
        File photo = jpeg(new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(a).receiveResult(shot, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.image_taken).getVisibility());
        return photo;
    }

    private void pickCar() {
        a.findViewById(R.id.input_car_model).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // Starts the picker with the app's own intent, so the result it sets is meant for this
        // request.
        SelectCarActivity s = Robolectric.buildActivity(SelectCarActivity.class, pick).setup().get();
        ((EditText) s.findViewById(R.id.editText_search_car)).setText("hyundai");
        ListView list = s.findViewById(R.id.listView_car);
        // "hyundai" is expected to give two rows, the second being Hyundai Creta.
        waitFor(() -> list.getCount() == 2);
        assertEquals("Hyundai Creta", list.getItemAtPosition(1));
        list.performItemClick(null, 1, 1);
        // Hands the picker's result code and intent back to the activity, as the system would on
        // return.
        shadowOf(a).receiveResult(pick, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertEquals("Hyundai Creta", text(R.id.input_car_model));
    }

    private void form(String owner, String phone) {
        ((EditText) a.findViewById(R.id.input_owner_name)).setText(owner);
        ((EditText) a.findViewById(R.id.input_phone_number)).setText(phone);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void submitSays(String toast) {
        a.submitClicked(null);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** The host's part: TransferUtility only asks for its service. */
    private void transfer() {
        // Takes (and removes) the oldest recorded service start; startCommand passes flags 0 and
        // start id 1.
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(TransferService.class, intent).create().startCommand(0, 1);
    }

    private static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives null while the latest dialog is not an AlertDialog, so waitFor keeps polling until
        // the message dialog appears.
        return d instanceof AlertDialog ? ((TextView) d.findViewById(android.R.id.message)).getText().toString() : null;
    }

    private static File jpeg(File f) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            // An 8x8 ARGB bitmap compressed as JPEG at quality 90 gives a small but decodable
            // image.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    private String register(String phone) throws Exception {
        // Signs up over plain HTTP, then validates with the code the backend stored for that
        // phone; the JSON answer carries the token.
        post("user/send_signup_code/", "name=Ann&email=ann@example.com&phone=" + phone);
        String body = post("user/validate_auth_code/", "phone=" + phone + "&auth_code=" + stub.lastCode(phone));
        return "JWT " + new Gson().fromJson(body, Map.class).get("token");
    }

    private static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8000/api/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes());
        return new String(c.getInputStream().readAllBytes());
    }

    /** MediaStore's provider, which the host lacks: scans a file in place and finds image 42 at path. */
    public static class Media extends ContentProvider {
        /**
         * Static, so the test can set it before the provider instance answers; it is read on each
         * query for image 42.
         */
        static String path;

        public Bundle call(String method, String arg, Bundle extras) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return b;
        }

        public Cursor query(Uri u, String[] columns, String s, String[] args, String o) {
            MatrixCursor c = new MatrixCursor(columns);
            // Only selection argument "42" gives a row, with one value, so the projection must
            // have exactly one column; any other id gives an empty cursor.
            if (args[0].equals("42")) c.addRow(new Object[]{path});
            return c;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
