/*
 * Picker dialog offering camera or gallery as the image source. A click on either view starts the
 * matching ImagePicker flow with this fragment as host, and the activity and permission results
 * that come back here go to the shared ImagePicker instance, the activity results together with
 * the listener set through setPickerListener.
 */
package elvora.com.cracknel.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import elvora.com.cracknel.R;
import elvora.com.cracknel.custom.other.ImagePicker;

public class ImagePickerDialogFragment extends AppBasePickerDialogFragment {


    public static final String TAG = "ImagePickerDialogFragment";
    private ImagePicker.PickerListener pickerListener= null;
    private ImagePicker picker = null;

    public ImagePickerDialogFragment(){
        //empty constructor
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_image_picker;
    }

    public static ImagePickerDialogFragment newInstance(FragmentManager fragmentManager){
        return new ImagePickerDialogFragment();
    }

    public void setPickerListener(ImagePicker.PickerListener pickerListener){
        this.pickerListener = pickerListener;
    }



    @Override
    protected void onRootViewCreated(@Nullable Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        // Both views share the click routing of registerClickableViews, which ends in
        // onViewClicked.
        registerClickableViews(findViewById(R.id.cameraView), findViewById(R.id.galleryView));
    }


    @Override
    protected void onViewClicked(View v) {
        super.onViewClicked(v);
        // The picker is kept in a field when a view is clicked.
        picker = ImagePicker.getInstance();
        int id = v.getId();
        if (id == R.id.cameraView) {
            // Nothing here dismisses the dialog, so it stays open while the camera or gallery is
            // in use.
            picker.openCamera(this);
        } else if (id == R.id.galleryView) {
            picker.openGallery(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code is passed on, and pickerListener may be null if setPickerListener was
        // never called.
        ImagePicker.getInstance().handleActivityResult(requestCode,resultCode,data,pickerListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Goes through the shared ImagePicker instance, as onActivityResult does, since a dialog
        // recreated by the system has no picker in its field; super is not called.
        ImagePicker.getInstance().onRequestPermissionsResult(this,requestCode,permissions,grantResults);
    }
}
