/*
 * Builds a scratch report from a photo (camera or gallery), a car picked in SelectCarActivity, the
 * owner's name and a phone number, then sends it in two stages. On submit, a logged-in user's
 * image is uploaded to S3 with the form fields as user metadata. When that transfer completes, an
 * UploadLeadRequest is posted on the app's Otto bus, and the reply comes back as
 * UploadLeadResponse or Error. photoFile is mirrored in Preferences so the chosen image survives
 * the activity being recreated while another app is open. carId is filled from the car picker's
 * result, and imageSize is filled by upload progress before the lead request reads it.
 */
package com.lorlenix.scratchfinder.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.lorlenix.scratchfinder.FirebaseEvents;
import com.lorlenix.scratchfinder.R;
import com.lorlenix.scratchfinder.application.ScratchFinderApplication;
import com.lorlenix.scratchfinder.dialogs.Dialogs;
import com.lorlenix.scratchfinder.fragments.LoginDialogFragment;
import com.lorlenix.scratchfinder.models.Error;
import com.lorlenix.scratchfinder.models.Media;
import com.lorlenix.scratchfinder.models.UploadLeadRequest;
import com.lorlenix.scratchfinder.models.UploadLeadResponse;
import com.lorlenix.scratchfinder.preferences.Preferences;
import com.lorlenix.scratchfinder.utilities.Utils;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScratchUploadActivity extends AppCompatActivity implements View.OnClickListener,
        LoginDialogFragment.LoginListener {

    /**
     * Request codes that tell onActivityResult which of the three launched activities is
     * returning.
     */
    public static final int START_CAMERA_REQUEST = 1;
    private static final int SELECT_CAR = 2;
    private static final int SELECT_FILE = 3;
    private EditText carModel, carOwnerName, phoneNumber;
    private ImageView scratchImage;
    /**
     * The image to upload; null means none is chosen, which submitClicked reports before anything
     * else.
     */
    private File photoFile;
    private ProgressDialog uploadProgressDialog, progressDialog;
    /**
     * imageSize holds the transfer's total byte count as a decimal string, rewritten on every
     * progress callback and sent inside Media.
     */
    private String imageName, imageSize;
    private BasicAWSCredentials basicAWSCredentials;
    private AmazonS3Client amazonS3Client;
    private TransferUtility transferUtility;
    private List<String> cars = new ArrayList<>();
    /**
     * 0 means no car chosen; it is set only from the SELECT_CAR result and reset to 0 after a
     * LEAD_EXISTS error.
     */
    private int carId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scratch_upload);

        carModel = (EditText) findViewById(R.id.input_car_model);
        carOwnerName = (EditText) findViewById(R.id.input_owner_name);
        phoneNumber = (EditText) findViewById(R.id.input_phone_number);
        scratchImage = (ImageView) findViewById(R.id.image_taken);

        // Static AWS credentials for the S3 client
        basicAWSCredentials = new BasicAWSCredentials("YOUR_AWS_ACCESS_KEY_ID", "YOUR_AWS_SECRET_KEY");
        amazonS3Client = new AmazonS3Client(basicAWSCredentials);
        // The client's endpoint comes from a string resource and applies to both the upload and
        // the later ACL call.
        amazonS3Client.setEndpoint(getString(R.string.s3_endpoint));

        // TransferUtility is given the application context rather than this activity.
        transferUtility = new TransferUtility(amazonS3Client, ScratchFinderApplication.getAppContext());

        // Only the car model field gets this listener; tapping it opens the car picker handled in
        // onClick.
        carModel.setOnClickListener(this);

        uploadProgressDialog = new ProgressDialog(this);
        uploadProgressDialog.setMessage("Uploading image...");
        uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The upload dialog ignores back presses and outside touches, so only the transfer
        // listener's callbacks close it.
        uploadProgressDialog.setCancelable(false);
        uploadProgressDialog.setCanceledOnTouchOutside(false);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        carOwnerName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        photoFile = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Bus subscription lasts only from onResume to onPause, so lead replies posted while
        // paused do not reach this activity.
        ScratchFinderApplication.getBus().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScratchFinderApplication.getBus().unregister(this);
    }

    public void takePhotoClicked(View view) {
        selectImage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // If the activity was recreated while the camera ran, photoFile is null again, so the path
        // saved by selectImage is read back from Preferences.
        if (requestCode == START_CAMERA_REQUEST) {
            if (resultCode == RESULT_OK) {
                if (photoFile != null && photoFile.exists()) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                    scratchImage.setImageBitmap(myBitmap);
                    scratchImage.setVisibility(View.VISIBLE);
                } else {
                    photoFile = new File(Preferences.getAbsolutePath(this));
                    if (photoFile != null && photoFile.exists()) {
                        Bitmap myBitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                        scratchImage.setImageBitmap(myBitmap);
                        scratchImage.setVisibility(View.VISIBLE);
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                // On cancel with no image shown, both the field and the saved path are cleared so
                // submit asks for a photo. With an image shown, photoFile is rebuilt from the
                // saved path.
                if (scratchImage.getVisibility() != View.VISIBLE) {
                    photoFile = null;
                    Preferences.setAbsolutePath(this, null);
                } else {
                    photoFile = new File(Preferences.getAbsolutePath(this));
                }
            }
        } else if (requestCode == SELECT_CAR) {
            // Car is selected
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Bundle res = data.getExtras();
                    carModel.setText(res.getString(SelectCarActivity.CAR_NAME));
                    // Bundle.getInt returns 0 when the key is missing, which leaves the activity
                    // in its "no car selected" state.
                    carId = res.getInt(SelectCarActivity.CAR_ID);
                }
            }
        } else if (requestCode == SELECT_FILE) {
            if (resultCode == RESULT_OK) {
                Uri selectedImageURI = data.getData();
                // The gallery URI is turned into a file path by a Utils helper, and the image is
                // used only if that file exists.
                photoFile = new File(Utils.getRealPathFromURI_API19(this, selectedImageURI));

                System.out.println("***** photofile : " + photoFile.exists());

                if (photoFile.exists()) {
                    // The gallery path is saved the same way the camera path is, so the cancel
                    // branches can restore it.
                    Preferences.setAbsolutePath(this, photoFile.getAbsolutePath());

                    Bitmap myBitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                    scratchImage.setImageBitmap(myBitmap);
                    scratchImage.setVisibility(View.VISIBLE);
                }
            } else if (resultCode == RESULT_CANCELED) {
                if (scratchImage.getVisibility() != View.VISIBLE) {
                    photoFile = null;
                    Preferences.setAbsolutePath(this, null);
                } else {
                    photoFile = new File(Preferences.getAbsolutePath(this));
                }
            }
        }

        System.out.println("***** req code  : " + requestCode + " res code : " + resultCode);
    }

    /**
     * Uploads photoFile under a key built from its file name. For example, a file ending in
     * /IMG_1.jpg becomes ScratchFinder/IMG_1.jpg, so two files with the same name share one key.
     * The three trimmed form fields travel as user metadata.
     */
    private void uploadToS3() {
        uploadProgressDialog.show();

        ObjectMetadata myObjectMetadata = new ObjectMetadata();

        Map<String, String> userMetadata = new HashMap<>();
        userMetadata.put("Car Owner's Name", carOwnerName.getText().toString().trim());
        userMetadata.put("Car Model", carModel.getText().toString().trim());
        userMetadata.put("Phone Number", phoneNumber.getText().toString().trim());

        myObjectMetadata.setUserMetadata(userMetadata);

        // Takes everything after the last '/', which is the bare file name.
        imageName = photoFile.getAbsolutePath().substring(photoFile.getAbsolutePath().lastIndexOf("/") + 1);

        System.out.println("***** image name : " + imageName);

        final String key = "ScratchFinder/" + imageName;

        // upload returns an observer at once while the transfer runs in the background; progress
        // and outcome arrive through the listener attached next.
        TransferObserver observer = transferUtility.upload(
                "unbox-bumper2-booking",
                key,
                photoFile,
                myObjectMetadata
        );

        observer.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {

                System.out.println("***** id : " + id);

                // On COMPLETED, the object's ACL is set to private on a new thread because
                // setObjectAcl is a blocking network call. The lead request is sent without
                // waiting for that call to finish.
                if (state == TransferState.COMPLETED) {
                    uploadProgressDialog.dismiss();

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                amazonS3Client.setObjectAcl("unbox-bumper2-booking", key, CannedAccessControlList.Private);
                            } catch (AmazonClientException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                    // imageSize here is whatever the last progress callback stored.
                    sendDetaisToServer(key);

                } else if (state == TransferState.FAILED) {
                    System.out.println("***** failed");
                    uploadProgressDialog.dismiss();
                    Toast.makeText(ScratchUploadActivity.this, "Upload failed. Please try again.", Toast.LENGTH_SHORT).show();
                } else if (state == TransferState.CANCELED) {
                    System.out.println("***** cancelled");

                    uploadProgressDialog.dismiss();
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Skips a zero total to avoid dividing by zero. Multiplying first in long keeps
                // precision: 512000 of 2048000 bytes gives 51200000 / 2048000 = 25.
                if (bytesTotal != 0) {

                    int percentage = (int) (bytesCurrent * 100 / bytesTotal);

                    uploadProgressDialog.setProgress(percentage);
                }

                imageSize = String.valueOf(bytesTotal);

            }

            @Override
            public void onError(int id, Exception ex) {
                System.out.println("***** error");
                // Only the dialog is closed here; the user-facing failure message comes from the
                // FAILED state above.
                uploadProgressDialog.dismiss();
            }

        });
    }

    /**
     * The wait dialog shown here stays up until onLeadUploaded or onError dismisses it.
     */
    private void sendDetaisToServer(String key) {
        progressDialog.show();

        ScratchFinderApplication.getBus().post(new UploadLeadRequest(carOwnerName.getText().toString().trim(),
                phoneNumber.getText().toString().trim(), carId, new Media(key, imageSize)));
    }

    /**
     * Upload starts only when all four checks pass. Otherwise the else-if chain reports one
     * problem, in the order image, car, phone, name. The final else is reached only when the name
     * is blank.
     */
    public void submitClicked(View view) {
        // Check if car is selected, phone number is valid, owner's name is entered and image is selected
        if (carId != 0 && Utils.isValidPhoneNumber(phoneNumber.getText())
                && carOwnerName.getText().toString().trim().length() != 0 && photoFile != null) {
            // Check if user is logged in
            if (Preferences.getUserToken(this) != null) {
                // Upload all data to S3 and to the server
                uploadToS3();
            } else {
                // Login the user
                FirebaseEvents.sendEventsToFireBase(this, "Upload Scratch Screen",
                        "Login/Sign up opened on submit click");

                // The login dialog calls back into onLoginSuccess, onSignUpSuccess or
                // onLoginCancelled, and the first two continue with the upload.
                FragmentManager fm = getSupportFragmentManager();
                LoginDialogFragment loginDialogFragment = new LoginDialogFragment();
                loginDialogFragment.show(fm, "login_dialog");
            }
        } else if (photoFile == null) {
            // Ask user to take photo
            FirebaseEvents.sendEventsToFireBase(this, "Upload Scratch Screen",
                    "Submit Scratch clicked", "No image attached");

            Toast.makeText(this, "Please take a photo of the scratch", Toast.LENGTH_SHORT).show();
        } else if (carId == 0) {
            // Ask user to select a car
            FirebaseEvents.sendEventsToFireBase(this, "Upload Scratch Screen",
                    "Submit Scratch clicked", "No cars selected");

            Toast.makeText(this, "Please select a car", Toast.LENGTH_SHORT).show();
        } else if (!Utils.isValidPhoneNumber(phoneNumber.getText())) {
            // Ask user to enter a valid phone number
            FirebaseEvents.sendEventsToFireBase(this, "Upload Scratch Screen",
                    "Submit Scratch clicked", "Phone number was empty");

            Toast.makeText(this, "Please enter a valid phone number", Toast.LENGTH_SHORT).show();
        } else {
            // Ask user to enter the name of owner
            FirebaseEvents.sendEventsToFireBase(this, "Upload Scratch Screen",
                    "Submit Scratch clicked", "Car owner's name was empty");

            Toast.makeText(this, "Please enter a car owner's name", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.input_car_model:
                FirebaseEvents.sendEventsToFireBase(this, "Upload Scratch Screen",
                        "Select car clicked");

                // The chosen car comes back in the SELECT_CAR branch of onActivityResult.
                startActivityForResult(new Intent(this, SelectCarActivity.class), SELECT_CAR);
                break;
        }
    }

    public void backClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onLoginSuccess() {
        FirebaseEvents.sendEventsToFireBase(this, "Upload Scratch Screen",
                "Login successful");
        // The form was already validated in submitClicked before the login dialog opened, so the
        // upload starts directly.
        uploadToS3();
    }

    @Override
    public void onLoginCancelled() {
        FirebaseEvents.sendEventsToFireBase(this, "Upload Scratch Screen",
                "Login/Sig up cancelled");
    }

    @Override
    public void onSignUpSuccess() {
        FirebaseEvents.sendEventsToFireBase(this, "Upload Scratch Screen",
                "Sign up successful");
        uploadToS3();
    }

    @Subscribe
    public void onLeadUploaded(UploadLeadResponse uploadLeadResponse) {
        FirebaseEvents.sendEventsToFireBase(this, "Upload Scratch Screen",
                "Submit Scratch clicked", "Scratch information uploaded");

        progressDialog.dismiss();

        // The extra tells MyAccountActivity the lead succeeded. finish removes this screen so back
        // does not return to the submitted form.
        Intent intent = new Intent(this, MyAccountActivity.class);
        intent.putExtra("is_lead_uploaded_successfully", true);
        startActivity(intent);
        finish();
    }

    @Subscribe
    public void onError(Error error) {
        FirebaseEvents.sendEventsToFireBase(this, "Upload Scratch Screen",
                "Submit Scratch clicked", "Refered user already exists");

        // LEAD_EXISTS clears every field, carId and the saved image path so the next submit starts
        // from an empty form. USER_FORBIDDEN shows a generic alert. Any other message only closes
        // the wait dialog below.
        if (error.message.equalsIgnoreCase(Error.LEAD_EXISTS)) {
            Dialogs.showAlertDialog(this, "Submit failed", "The Person you are refering is already a Bumper user.",
                    null);

            photoFile = null;
            Preferences.setAbsolutePath(this, null);
            scratchImage.setVisibility(View.GONE);
            carModel.setText("");
            carId = 0;
            carOwnerName.setText("");
            phoneNumber.setText("");
        } else if (error.message.equalsIgnoreCase(Error.USER_FORBIDDEN)) {
            Dialogs.showAlertDialog(this, "Submit failed", "Something went wrong. Please try again later.",
                    null);
        }

        progressDialog.dismiss();
    }

    /**
     * Offers Camera or Gallery and matches the tapped label against the same array. For the
     * camera, the output file is created and its path saved before launch so onActivityResult can
     * recover it. If no camera app resolves or the file can't be made, nothing is launched.
     */
    private void selectImage() {

        final CharSequence[] items = {"Camera", "Gallery"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Camera")) {
                    FirebaseEvents.sendEventsToFireBase(ScratchUploadActivity.this, "Upload Scratch Screen",
                            "Upload image clicked", "Camera");

                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                        photoFile = Utils.getOutputMediaFile();
                        if (photoFile != null) {
                            Preferences.setAbsolutePath(ScratchUploadActivity.this, photoFile.getAbsolutePath());
                            // EXTRA_OUTPUT makes the camera app write the full image to photoFile,
                            // which onActivityResult then decodes.
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                            cameraIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            startActivityForResult(cameraIntent, START_CAMERA_REQUEST);
                        }
                    }

                } else if (items[item].equals("Gallery")) {
                    FirebaseEvents.sendEventsToFireBase(ScratchUploadActivity.this, "Upload Scratch Screen",
                            "Upload image clicked", "Gallery");

                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // The chooser's result arrives under SELECT_FILE with the picked image's URI
                    // in the intent data.
                    startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
                }
            }
        });
        builder.setCancelable(true);
        builder.show();
    }
}
