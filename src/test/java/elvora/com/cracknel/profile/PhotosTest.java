/*
 * Robolectric tests of the user's photo gallery: picking a photo from the gallery or the camera,
 * editing it in EditImageActivity, uploading it, the long-press actions, changes made from another
 * device, and the full-screen view with its report button. Helpers build JPEG bytes, create users
 * whose photos were uploaded through a separate TestApp.Client, open the own gallery through
 * drawer row 0, and run the picker's permission step. Results of started activities are handed
 * back with ShadowActivity.receiveResult, since nothing here actually runs the picker, the camera
 * or a closing editor. External storage is set to mounted before each test.
 */
package elvora.com.cracknel.profile;

import android.app.Activity;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.*;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;

import elvora.com.cracknel.*;
import elvora.com.cracknel.activities.*;
import elvora.com.cracknel.custom.views.glide.GlideImageView;
import elvora.com.cracknel.dialogs.ImagePickerDialogFragment;
import elvora.com.cracknel.helpers.HashTools;
import elvora.com.cracknel.models.UserImage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {
    @After
    public void leave() {
        TestApp.leave();
    }

    /**
     * Used for the package manager, the cache and external files directories, string resources and
     * the signed-in user.
     */
    private final MyApplication app = MyApplication.getInstance();

    @Before
    public void deviceHasStorage() {
        // The camera test writes into the app's external files directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static byte[] jpeg(int width, int height) {
        // The pixels are one solid colour; the tests only care about the decoded width and height.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A user who uploaded photos from another device; returns the id. */
    private static int withPhotos(String name, String gender, int photos) throws Exception {
        // A separate client stands for another device; each pass uploads one 60x40 JPEG as Base64,
        // and a count of 0 uploads nothing.
        TestApp.Client device = new TestApp.Client();
        int id = device.register(name, "secret1", gender);
        while (photos-- > 0) device.call("Cracknel.Gallery.uploadImage", Base64.getEncoder().encodeToString(jpeg(60, 40)));
        return id;
    }

    private static DynamicInitialFragmentActivity ownGallery(ProfileActivity profile) {
        // Drawer row 0 shows the own profile, and its llGallery row starts the gallery activity.
        Screens.drawerRow(profile, 0);
        Screens.holder(profile).getView().findViewById(R.id.llGallery).performClick();
        return TestApp.next(profile, DynamicInitialFragmentActivity.class);
    }

    /** Upload, a picker source, the user's yes to the permissions; returns the picker app's intent. */
    private Intent openPicker(DynamicInitialFragmentActivity gallery, int source) {
        // The upload button shows ImagePickerDialogFragment; frames lets it attach before its view
        // is read, and source is the view id to tap, galleryView or cameraView.
        gallery.findViewById(R.id.btnUploadNew).performClick();
        Screens.frames(gallery);
        Screens.find(gallery, ImagePickerDialogFragment.class).getView().findViewById(source).performClick();
        // The last permission request is granted to the app and answered with an all-zero results
        // array, and each zero equals PERMISSION_GRANTED.
        ShadowActivity.PermissionsRequest asked = shadowOf(gallery).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        gallery.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        Intent started;
        // Started activities are taken in order until one without a package, which is the picker
        // or camera intent returned.
        do started = shadowOf(gallery).getNextStartedActivityForResult().intent;
        while (started.getPackage() != null); // the system's permission screen
        return started;
    }

    private static Bitmap shown(Activity edit) {
        // This assumes ivImage holds a BitmapDrawable; the caller polls until its size matches.
        return ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.ivImage)).getDrawable()).getBitmap();
    }

    private static void tab(Activity activity, int holder, int position) {
        ((ViewGroup) activity.findViewById(holder)).getChildAt(position).performClick();
        Screens.frames(activity);
    }

    @Test
    public void pickedPhotoIsRotatedCroppedAndUploaded() throws Exception {
        DynamicInitialFragmentActivity gallery = ownGallery(Screens.signIn(TestApp.uniqueName("uma"), "w"));
        Intent pick = openPicker(gallery, R.id.galleryView);
        File photo = new File(app.getCacheDir(), "picked.jpg");
        // A 300x200 photo is written to the cache and returned as a file Uri, as a gallery app
        // would.
        Files.write(photo.toPath(), jpeg(300, 200));
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        EditImageActivity edit = TestApp.next(gallery, EditImageActivity.class);
        // Tab 2 is expected to rotate the photo: 300x200 becomes 200 wide and 300 high.
        tab(edit, R.id.editTabsHolder, 2);
        TestApp.waitFor(() -> shown(edit).getHeight() == 300);
        tab(edit, R.id.editTabsHolder, 4);
        // drags the crop frame's top edge down to the middle
        ImageView image = edit.findViewById(R.id.ivImage);
        // The photo's rectangle in image coordinates, 200x300 after rotation, is mapped through
        // the image matrix to view coordinates so that the touches land on its real edges.
        RectF frame = new RectF(0, 0, 200, 300);
        image.getImageMatrix().mapRect(frame);
        // A press on the top edge's centre moves to the rectangle's centre, halving the crop
        // height to 300 / 2 = 150.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, frame.centerX(), frame.top, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, frame.centerX(), frame.centerY(), 0));
        tab(edit, R.id.editCropTabsHolder, 2);
        ViewGroup root = (ViewGroup) image.getParent();
        root.getChildAt(root.getChildCount() - 1).performClick(); // Accept
        // The editor finishes asynchronously after Accept.
        TestApp.waitFor(edit::isFinishing);

        // Hands the editor's result code and data to the gallery as if the editor had returned.
        shadowOf(gallery).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        TestApp.waitFor(() -> Screens.list(gallery).getAdapter().getItemCount() == 1);
        // The stored file is fetched from base_url plus the first image's path: rotated to
        // 200x300, then cropped from the middle down, it must be 200x150.
        try (InputStream in = new URL(app.getString(R.string.base_url) + app.getSignedInUser().getImages()[0].getPath()).openStream()) {
            Bitmap stored = BitmapFactory.decodeStream(in);
            assertEquals("200x150", stored.getWidth() + "x" + stored.getHeight());
        }
    }

    /** The device's camera app writes into the file behind the content Uri the app offers it. */
    @Test
    public void cameraShotReachesTheEditor() throws Exception {
        // A fake camera activity with an ACTION_IMAGE_CAPTURE filter in the DEFAULT category lets
        // the app's capture intent resolve to a camera.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Shoot");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        DynamicInitialFragmentActivity gallery = ownGallery(Screens.signIn(TestApp.uniqueName("cora"), "w"));
        Intent shoot = openPicker(gallery, R.id.cameraView);
        // The app puts the Uri the camera must write to into EXTRA_OUTPUT.
        Uri output = shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // xml/file_paths: "pictures" is Pictures/ in the app's external files
        File shot = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        // The test stands in for the camera and writes a 120x90 JPEG into that file.
        Files.write(shot.toPath(), jpeg(120, 90));
        // The result carries no data, so the editor can only get the photo from the file behind
        // the offered Uri; a width of 120 proves it did.
        shadowOf(gallery).receiveResult(shoot, Activity.RESULT_OK, null);
        assertEquals(120, shown(TestApp.next(gallery, EditImageActivity.class)).getWidth());
    }

    @Test
    public void longPressActionsSetMainMakePrivateAndDelete() throws Exception {
        String name = TestApp.uniqueName("lia");
        // The user is registered with two photos by the other client, so signIn gets a null gender
        // and does not register again.
        withPhotos(name, "w", 2);
        DynamicInitialFragmentActivity gallery = ownGallery(Screens.signIn(name, null));
        RecyclerView images = Screens.list(gallery);
        TestApp.waitFor(() -> images.getChildCount() == 2);
        for (int action : new int[]{R.id.ivMain, R.id.ivPrivate, R.id.ivDelete}) {
            // ivMain is tapped on row 1, and ivPrivate and then ivDelete on row 0; each action
            // needs a long press and drawn frames first, so its buttons are on screen.
            int row = action == R.id.ivMain ? 1 : 0;
            images.getChildAt(row).performLongClick();
            Screens.frames(gallery);
            images.getChildAt(row).findViewById(action).performClick();
            Screens.notBusy();
        }
        TestApp.waitFor(() -> images.getAdapter().getItemCount() == 1);
        UserImage[] left = app.getSignedInUser().getImages();
        // After the three actions one image must remain, marked main and not private.
        assertEquals("1 main 1 private 0", left.length + " main " + left[0].getMain() + " private " + left[0].getIsPrivate());
        assertEquals(true, images.getChildAt(0).findViewById(R.id.ivMain).isSelected());
    }

    /** Another device deleted a photo: the server refuses its privacy toggle, and an upload adds no row. */
    @Test
    public void galleryChangedElsewhereKeepsPrivacyAndClosesTheLoader() throws Exception {
        String name = TestApp.uniqueName("ida");
        withPhotos(name, "w", 2);
        DynamicInitialFragmentActivity gallery = ownGallery(Screens.signIn(name, null));
        RecyclerView images = Screens.list(gallery);
        TestApp.waitFor(() -> images.getChildCount() == 2);
        TestApp.Client device = new TestApp.Client();
        // The second device signs in with the MD5 of the password, as the app sends it, and
        // deletes the first image by its id.
        device.call("Cracknel.Auth.login", name, HashTools.md5("secret1"));
        device.call("Cracknel.Gallery.deleteImage", app.getSignedInUser().getImages()[0].getId());

        images.getChildAt(0).performLongClick();
        Screens.frames(gallery);
        images.getChildAt(0).findViewById(R.id.ivPrivate).performClick();
        Screens.notBusy();
        // The server refuses the toggle for the deleted photo, so the privacy button must stay
        // unselected.
        assertEquals(false, images.getChildAt(0).findViewById(R.id.ivPrivate).isSelected());

        Intent pick = openPicker(gallery, R.id.galleryView);
        File photo = new File(app.getCacheDir(), "picked.jpg");
        Files.write(photo.toPath(), jpeg(60, 40));
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The editor intent is only taken from the started list; no editor runs.
        Intent edit = shadowOf(gallery).getNextStartedActivity();
        shadowOf(gallery).receiveResult(edit, Activity.RESULT_OK, edit); // the editor gives the file back
        // The test ends once the loader dialog is gone.
        Screens.notBusy();
    }

    private static FullScreenImageActivity fullScreen(DynamicInitialFragmentActivity gallery) {
        RecyclerView images = Screens.list(gallery);
        // Waits for exactly one row whose GlideImageView reported no load error, then opens it in
        // FullScreenImageActivity and draws frames so its buttons are laid out.
        TestApp.waitFor(() -> images.getChildCount() == 1
                && !((GlideImageView) images.getChildAt(0).findViewById(R.id.ivImage)).wasException());
        images.getChildAt(0).performClick();
        FullScreenImageActivity full = TestApp.next(gallery, FullScreenImageActivity.class);
        Screens.frames(full);
        return full;
    }

    /** Another user's photo is reported with his id and its URL; own photos can't be reported. */
    @Test
    public void fullScreenPhotoAndReport() throws Exception {
        // Max's id is kept for the expected report values.
        int maxId = withPhotos(TestApp.uniqueName("max"), "m", 1);
        String name = TestApp.uniqueName("fay");
        withPhotos(name, "w", 1);
        ProfileActivity profile = Screens.signIn(name, null);
        RecyclerView nearby = Screens.list(profile);
        TestApp.waitFor(() -> nearby.getChildCount() > 0);
        nearby.getChildAt(0).performClick();
        // The other user's profile starts asynchronously after the row click, so the test polls
        // for a started activity first.
        TestApp.waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        OthersProfileActivity other = TestApp.next(profile, OthersProfileActivity.class);
        other.findViewById(R.id.llGallery).performClick();
        fullScreen(TestApp.next(other, DynamicInitialFragmentActivity.class)).findViewById(R.id.btnReport).performClick();
        // Confirms the report through the positive button of the last AlertDialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String url = app.getString(R.string.base_url) + "/u/" + maxId + "/";
        // The report record's values must start with Max's id followed by a URL that begins with
        // base_url + "/u/" + id + "/".
        TestApp.waitFor(() -> TestApp.backend().records("photo report").stream()
                .anyMatch(r -> ((java.util.List<?>) r.get("values")).toString().startsWith("[" + maxId + ", " + url)));

        // Opens the user's own gallery from the same profile, where the report button must be
        // GONE.
        assertEquals(View.GONE, fullScreen(ownGallery(profile)).findViewById(R.id.btnReport).getVisibility());
    }
}
