/*
 * Shows an array of images passed in by the caller in the shared gallery grid: newInstance
 * serializes the array into the arguments, and getImages reads it back when the parent fills the
 * adapter.
 */
package elvora.com.cracknel.fragments.main.gallery;

import android.os.Bundle;

import elvora.com.cracknel.R;
import elvora.com.cracknel.models.UserImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OtherUserGalleryFragment extends ParentGalleryFragment {

    public static final String KEY_USER_IMAGES = "KEY_USER_IMAGES";

    public static OtherUserGalleryFragment newInstance(UserImage[] userImages) {
        OtherUserGalleryFragment otherUserGalleryFragment = new OtherUserGalleryFragment();
        otherUserGalleryFragment.setArguments(getArguments(userImages));
        return otherUserGalleryFragment;
    }

    /**
     * Copies the array into an ArrayList stored under KEY_USER_IMAGES; a null array throws here
     * rather than later.
     */
    public static Bundle getArguments(UserImage[] userImages) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(KEY_USER_IMAGES, new ArrayList<>(Arrays.asList(userImages)));
        return arguments;
    }

    @Override
    protected UserImage[] getImages() {
        // Requires arguments built by getArguments above; an empty list gives an empty array.
        List<UserImage> images = (List<UserImage>) getArguments().getSerializable(KEY_USER_IMAGES);
        return images.toArray(new UserImage[images.size()]);
    }

    @Override
    public String getTitle() {
        return getString(R.string.gallery);
    }

    @Override
    protected boolean changesActivityTitle() {
        return true;
    }
}
