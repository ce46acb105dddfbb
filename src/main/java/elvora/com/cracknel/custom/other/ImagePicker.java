/*
 * Lets a screen get an image file from the camera or from the gallery, and reports the outcome to
 * a PickerListener. openCamera and openGallery first check the storage and camera permissions.
 * When any permission is missing, they request it and stop, and onRequestPermissionsResult reopens
 * the same source once it is granted. The camera path creates the target file before launching and
 * keeps it in the imageFile field of the single shared instance, which handleActivityResult later
 * hands to the listener. The gallery path copies the picked content into a new file when the
 * result arrives. Callers must route their activity and permission results through this class with
 * the request codes defined here.
 */
package elvora.com.cracknel.custom.other;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;

import com.facebook.FacebookSdk;
import com.google.android.gms.common.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImagePicker {

    /**
     * Request codes passed to startActivityForResult; handleActivityResult tells camera and
     * gallery results apart only by these values.
     */
    public static final int CAMERA_REQUEST_CODE = 7777;
    public static final int GALLERY_REQUEST_CODE = 7778;
    /**
     * Request codes for the permission dialogs, matched in onRequestPermissionsResult to decide
     * which source to reopen.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS_GALLERY = 101;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS_CAMERA = 102;

    private static final String TAG = "ImagePicker";

    /**
     * Single shared instance, built from the application object on the first getInstance call.
     */
    private static ImagePicker instance;
    private Application application = null;
    /**
     * Last file created for a capture or a copy. createCameraIntent sets it before the camera
     * starts and the camera result reads it back, so a second openCamera before that result
     * replaces it.
     */
    private File imageFile;
    private ImagePicker(Application application) {
        this.application = application;
    }


    public static ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker(MyApplication.getInstance());
        }
        return instance;
    }

    /**
     * Dispatches by request code: RESULT_OK gives onPicked, RESULT_CANCELED gives onCancel, and
     * any other result code gives onError. Request codes other than the two above are ignored, and
     * nothing is reported when listener is null.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data, PickerListener listener) {

        if (listener == null) return;
        if (requestCode == CAMERA_REQUEST_CODE) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // The camera writes to the file named in EXTRA_OUTPUT, so the result data is
                    // not read; the file set by createCameraIntent is passed on.
                    listener.onPicked(imageFile, Source.CAMERA);
                    break;
                case Activity.RESULT_CANCELED:
                    listener.onCancel(Source.CAMERA);
                    break;
                default:
                    listener.onError();
                    break;
            }
        }
        if (requestCode == GALLERY_REQUEST_CODE) {
            switch (resultCode) {
                case Activity.RESULT_OK:

                    try {
                        // A null data intent throws here and ends in onError through the catch
                        // below.
                        Uri selectedImage = data.getData();
                        InputStream imageStream = application.getContentResolver().openInputStream(selectedImage);

                        // Copy the picked image into a local file
                        imageFile = getPhotoFile(generateUniqueImageName());
                        // Both streams are closed after the copy, also when it fails.
                        IOUtils.copyStream(imageStream, new FileOutputStream(imageFile), true, 1024);

                        // Reached only after the copy has finished, so the listener gets a
                        // complete file. If no external storage is mounted, getPhotoFile returns
                        // null and FileOutputStream throws, which also ends in onError.
                        listener.onPicked(imageFile, Source.GALLERY);
                    } catch (Exception e) {
                        listener.onError();
                    }
                    break;
                case Activity.RESULT_CANCELED:
                    listener.onCancel(Source.GALLERY);
                    break;
                default:
                    listener.onError();
                    break;
            }
        }

    }
    /**
     * Launches the camera from a fragment so the result comes back to that fragment. When
     * permissions are missing, nothing starts until onRequestPermissionsResult calls this again.
     */
    public void openCamera(Fragment fragment) {
        if (checkAndRequestCameraPermissions(fragment.getActivity())) {
            Intent imageCaptureIntent = createCameraIntent();
            // A null intent (no mounted storage for the target file) and a device with no camera
            // app both lead to the same short toast.
            if (imageCaptureIntent != null && imageCaptureIntent.resolveActivity(application.getPackageManager()) != null) {
                fragment.startActivityForResult(imageCaptureIntent, CAMERA_REQUEST_CODE);
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.no_enough_space, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void openCamera(Activity activity) {

        if (checkAndRequestCameraPermissions(activity)) {
            Intent imageCaptureIntent = createCameraIntent();
            if (imageCaptureIntent != null && imageCaptureIntent.resolveActivity(application.getPackageManager()) != null) {
                activity.startActivityForResult(imageCaptureIntent, CAMERA_REQUEST_CODE);
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.no_enough_space, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Only the first entry of grantResults decides. On grant it reopens the matching source,
     * otherwise it shows a toast; other request codes are ignored.
     */
    public void onRequestPermissionsResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS_GALLERY: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery(fragment);
                } else {
                    Toast.makeText(FacebookSdk.getApplicationContext(), "Requires Access to Storage.", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            }
            case REQUEST_ID_MULTIPLE_PERMISSIONS_CAMERA: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera(fragment);
                } else {
                    Toast.makeText(FacebookSdk.getApplicationContext(), "Requires Access to Camara and Storage.", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            }
        }
    }

    /**
     * Returns true only when every listed permission is already granted; otherwise a dialog is
     * requested and the caller must wait for onRequestPermissionsResult.
     */
    public boolean checkAndRequestGalleryPermissions(Activity activity) {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};

        return checkAndRequestPermissions(activity, permissions, REQUEST_ID_MULTIPLE_PERMISSIONS_GALLERY);
    }

    public boolean checkAndRequestCameraPermissions(Activity activity) {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};

        return checkAndRequestPermissions(activity, permissions, REQUEST_ID_MULTIPLE_PERMISSIONS_CAMERA);
    }

    private boolean checkAndRequestPermissions(Activity activity, String[] permissions, int requestID) {

        List<String> listPermissionsNeeded = new ArrayList<>();

        // Collects only the missing permissions, so the dialog asks for nothing already granted;
        // with an empty list no request is made and true is returned.
        for (String permission : permissions) {
            int permissionGrantResult = ContextCompat.checkSelfPermission(FacebookSdk.getApplicationContext(), permission);
            if (permissionGrantResult != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(permission);
            }
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(activity, listPermissionsNeeded.toArray(new String[listPermissionsNeeded
                    .size()]), requestID);
            return false;
        }
        return true;
    }

    private Intent createCameraIntent() {
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file is created now so its URI can go into EXTRA_OUTPUT, and the same field is read
        // when the camera returns.
        imageFile = getPhotoFile(generateUniqueImageName());
        if (imageFile != null) {
            // FileProvider turns the file path into a content URI that the camera app can write
            // to; getUriForFile throws if no provider with this authority is declared.
            Uri photoUri = FileProvider.getUriForFile(application, String.format("%s.FileProvider", "com.justlin.justlopt"), imageFile);
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            return imageCaptureIntent;
        }
        return null;
    }

    public void openGallery(Fragment fragment) {
        if (checkAndRequestGalleryPermissions(fragment.getActivity())) {
            fragment.startActivityForResult(createGalleryIntent(), GALLERY_REQUEST_CODE);
        }
    }

    public void openGallery(Activity activity) {
        if (checkAndRequestGalleryPermissions(activity)) {
            activity.startActivityForResult(createGalleryIntent(), GALLERY_REQUEST_CODE);
        }
    }

    private Intent createGalleryIntent() {
        // ACTION_PICK limited to image MIME types; handleActivityResult copies the returned URI.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        return intent;
    }

    /**
     * Timestamp has one-second resolution, giving JPEG_<yyyyMMdd>_<HHmmss>_.jpg, so two calls in
     * the same second return the same name. It is used only for the fallback path in getPhotoFile.
     */
    private String generateUniqueImageName() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return "JPEG_" + timeStamp + "_" + ".jpg";
    }


    /**
     * Prefix for File.createTempFile, which appends a random number and the suffix, so names stay
     * distinct even within one second.
     */
    private String generateUniqueName() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return String.format("JPEG_%s_", timeStamp);
    }

    /**
     * Returns null when external storage is not mounted. Otherwise it first tries a new empty temp
     * file in the app's Pictures directory, and only if that throws does it use a plain path in
     * the APP_TAG subfolder prepared just before.
     */
    public File getPhotoFile(String fileName) {
        if (isExternalStorageAvailable()) {

            File mediaStorageDir = application.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File mediaStorageDirPre = new File(application.getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES), "APP_TAG");

            // A failed mkdirs is only logged, and the method goes on.
            if (!mediaStorageDirPre.exists() && !mediaStorageDirPre.mkdirs()) {
                Log.d(ImagePicker.TAG, "failed to create directory");
            }
            File photoFile;
            try {
                photoFile = File.createTempFile(generateUniqueName(), ".jpg", mediaStorageDir);
            } catch (IOException e) {
                photoFile = new File(String.format("%s%s%s", mediaStorageDirPre.getPath(), File.separator, fileName));
            }

            return photoFile;
        }
        return null;
    }

    private boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Tells the listener which path produced a result.
     */
    public enum Source {
        GALLERY,
        CAMERA
    }

    /**
     * Gets one callback for each result that handleActivityResult handles.
     */
    public interface PickerListener {
        void onPicked(File file, Source source);

        void onCancel(Source source);

        void onError();
    }
}
