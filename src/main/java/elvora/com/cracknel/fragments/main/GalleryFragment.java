/*
 * Manages the signed-in user's own photo gallery: listing, uploading, deleting, making one image
 * main and toggling privacy. The images come from the signed-in user held by MyApplication.
 * Long-pressing an image selects it and reveals its action buttons. Each action sends an RPC
 * through VolleyRpcSingleton, with replies parsed as GenericResponse<User>. The shared
 * ResponseListener saves the returned user as the signed-in user before each action's onSuccess
 * runs. Uploading goes picker dialog, then EditImageActivity for a result, then base64 encoding,
 * then the upload request; changes are broadcast with ProfileFragment's action strings.
 */
package elvora.com.cracknel.fragments.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.EditImageActivity;
import elvora.com.cracknel.adapters.BaseRVAdapter;
import elvora.com.cracknel.adapters.SimpleRVAdapter;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.custom.dialogs.LoaderDialog;
import elvora.com.cracknel.custom.other.ImagePicker;
import elvora.com.cracknel.dialogs.ImagePickerDialogFragment;
import elvora.com.cracknel.factories.ErrorsFactory;
import elvora.com.cracknel.fragments.main.gallery.ParentGalleryFragment;
import elvora.com.cracknel.helpers.ImageUtils;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.User;
import elvora.com.cracknel.models.UserImage;
import elvora.com.cracknel.viewModels.ImageViewModel;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;

public class GalleryFragment extends ParentGalleryFragment implements ImagePicker.PickerListener {
    public static final String TAG = "GalleryFragment";

    public static GalleryFragment newInstance() {
        return new GalleryFragment();
    }

    private SimpleRVAdapter<ImageViewModel.ImageViewHolder, ImageViewModel> simpleRVAdapter;
    /**
     * Lets the picked-file callback and permission results reach the picker dialog. Stays null
     * until the upload button is first clicked.
     */
    private ImagePickerDialogFragment imagePickerDialogFragment = null;


    @Override
    protected void onRecyclerViewCreated( Bundle savedInstanceState) {
        super.onRecyclerViewCreated(savedInstanceState);
        setupViews();
    }

    private void setupViews() {
        // Registration routes clicks on the upload button to onViewClicked.
        registerClickableViews(findViewById(R.id.btnUploadNew));
    }

    @Override
    protected void onViewClicked(View v) {
        super.onViewClicked(v);

        switch (v.getId()) {
            case R.id.btnUploadNew:
                // Each click creates a new picker dialog with this fragment as its listener, so
                // onPicked, onCancel and onError arrive here.
                imagePickerDialogFragment = ImagePickerDialogFragment.newInstance(getFragmentManager());
                imagePickerDialogFragment.setPickerListener(GalleryFragment.this);
                showDialog(imagePickerDialogFragment, getString(R.string.choose), "ImagePickerDialogFragment");
                break;
        }
    }

    @Override
    protected boolean changesActivityTitle() {
        return true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Base error listener with an empty body. The action-specific listeners extend it and call
     * super before their own handling.
     */
    private class ErrorListener implements Response.ErrorListener{
        @Override
        public void onErrorResponse(VolleyError error) {

        }
    }

    private void toggleImagePrivacy(final int position, final ImageViewModel image,
                                  final ImageViewModel.ImageViewHolder imageViewHolder) {

        // The request names only the image id; the new privacy state comes from flipping the local
        // flag after success.
        final RpcRequestBuilder builder = (((EndpointAPI)VolleyRpcSingleton.getInstance().getAPI())).
                togglePrivateImage(image.getItem().getId());
        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(getLastContext(), getType(), builder, new ResponseListener() {
            @Override
            public void onSuccess(User user) {

            }

            @Override
            public void onResponse(GenericResponse<User> response) {
                // The selection is cleared before the result is checked, so the action buttons
                // hide on both success and failure.
                removeSelection(image, imageViewHolder);
                // The privacy flag is flipped locally only when the server applied it; 1 becomes 0
                // and any other value becomes 1.
                if (response.isSuccess()) {
                    image.getItem().setIsPrivate(image.getItem().getIsPrivate() == 1 ? 0 : 1);
                    imageViewHolder.setPrivateState(image.getItem().getIsPrivate() == 1);
                } else {
                    Toast.makeText(getLastContext(), ErrorsFactory.
                            getMessageByCode(getLastContext(), response.getId()), Toast.LENGTH_SHORT).show();
                }

                // After the local flip, the parent call saves the returned user as the signed-in
                // user and runs onSuccess.
                super.onResponse(response);
            }

            @Override
            public void onNotSuccess() {
                super.onNotSuccess();
                Toast.makeText(getLastContext(), "ERROR", Toast.LENGTH_SHORT).show();
            }
        }, new ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or parse errors also clear the selection, so the image does not keep its
                // action buttons showing.
                super.onErrorResponse(error);
                removeSelection(image, imageViewHolder);
                Toast.makeText(getLastContext(), "ERROR", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setAsMainImage(final ImageViewModel image,
            final ImageViewModel.ImageViewHolder imageViewHolder) {
        final RpcRequestBuilder builder = ((EndpointAPI)VolleyRpcSingleton.getInstance().getAPI()).
                setMainImage(image.getItem().getId());
        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(getLastContext(),
        getType(), builder, new ResponseListener() {
            @Override
            public void onResponse( GenericResponse<User> response) {
                Log.d(TAG, "onResponse");

                // The selection is cleared first, whatever the reply says.
                removeSelection(image, imageViewHolder);

                if(response.isSuccess()) {
                    // Every image's main flag is reset before the chosen one is set to 1, so only
                    // the chosen item stays marked main.
                    for (ImageViewModel vm : getAdapter().getItems()) {
                        vm.getItem().setMain(0);
                    }

                    image.getItem().setMain(1);
                    getAdapter().notifyDataSetChanged();
                    // Saves the returned user as the signed-in user, then calls onSuccess below.
                    super.onResponse(response);
                    notifyMainImageChanged();
                } else{
                    Toast.makeText(getLastContext(), ErrorsFactory.
                            getMessageByCode(getLastContext(), response.getId()), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess( User user) {
                Log.d(TAG, "onSuccess");
                notifyMainImageChanged();
            }

            @Override
            public void onNotSuccess() {
                Log.d(TAG, "onNotSuccess");
                super.onNotSuccess();
                Toast.makeText(getLastContext(), "ERROR", Toast.LENGTH_SHORT).show();
            }
        }, new ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse");
                super.onErrorResponse(error);
                removeSelection(image, imageViewHolder);
                Toast.makeText(getLastContext(), "ERROR", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void removeSelection(ImageViewModel image, ImageViewModel.ImageViewHolder imageViewHolder) {
        imageViewHolder.reverseTransition(true);
        imageViewHolder.hideApi(true);
        image.setIsSelected(false);
    }

    private void deleteImage(   final BaseRVAdapter<?, ImageViewModel> adapter,
                                final int position,
                                final ImageViewModel image,
                                final ImageViewModel.ImageViewHolder imageViewHolder) {

        final RpcRequestBuilder builder = ((EndpointAPI)VolleyRpcSingleton.getInstance().getAPI()).
                deleteImage(image.getItem().getId());
        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(getLastContext(), getType(), builder, new ResponseListener() {
            @Override
            public void onSuccess(User user) {
                // Runs only on success, after the returned user is saved. The row is removed as an
                // object, its stored position is notified, and both the main-image and image-count
                // broadcasts go out.
                adapter.removeItem(image);
                adapter.notifyItemRemoved(position);
                notifyMainImageChanged();
                notifyImageCountChanged();
            }

            @Override
            public void onResponse(GenericResponse<User> response) {
                // The selection is cleared before the parent call, so it happens before onSuccess
                // removes the row.
                removeSelection(image, imageViewHolder);
                super.onResponse(response);
            }

            @Override
            public void onNotSuccess() {
                super.onNotSuccess();
                Toast.makeText(getLastContext(), "ERROR", Toast.LENGTH_SHORT).show();
            }
        }, new ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                removeSelection(image, imageViewHolder);
                Toast.makeText(getLastContext(), "ERROR", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shared listener for replies that carry a user. On success it replaces the signed-in user in
     * MyApplication with the returned one and then calls onSuccess. Failed replies do nothing
     * here, so subclasses handle them in their own onResponse.
     */
    private abstract class ResponseListener implements  Response.Listener<GenericResponse<User>>{
        @Override
        public void onResponse(GenericResponse<User> response) {
            if(response.isSuccess()){
                User user = response.getData();
                MyApplication.getInstance().updateSignedInUser(user);
                onSuccess(user);
            }
        }

        public void onNotSuccess(){}

        public abstract void onSuccess(User user);
    }


    private void notifyMainImageChanged() {
        // Sent through the last context with ProfileFragment's action string; receivers registered
        // for that action react.
        final Intent intent = new Intent(ProfileFragment.ACTION_PROFILE_IMAGE_UPDATED);
        getLastContext().sendBroadcast(intent);
    }

    private void notifyImageCountChanged() {
        final Intent intent = new Intent(ProfileFragment.ACTION_IMAGE_COUNT_CHANGED);
        getLastContext().sendBroadcast(intent);
    }

    @Override
    public String getTitle() {
        return getString(R.string.gallery);
    }


    @Override
    public void onPicked(File file, ImagePicker.Source source) {
        Log.d(TAG, "onPicked");
        // Any exception from dismissing the picker or starting the editor is printed rather than
        // thrown. This relies on imagePickerDialogFragment having been set by the upload click.
        try {
            imagePickerDialogFragment.dismiss();

            Intent intent = new Intent(getLastActivity(), EditImageActivity.class);
            // The picked file goes to the editor as a serializable extra and comes back under the
            // same key in onActivityResult.
            intent.putExtra(EditImageActivity.KEY_FILE, file);
            startActivityForResult(intent, EDIT_IMAGE_ACTIVITY_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel(ImagePicker.Source source) {
        Log.d(TAG, "onCancel");
    }


    @Override
    public void onRequestPermissionsResult( int requestCode,  String[] permissions,  int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarded only when a picker dialog exists; before the first upload click there is none.
        if(imagePickerDialogFragment != null) {
            imagePickerDialogFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onError() {
        Log.d(TAG, "onError");
    }

    @Override
    public void onActivityResult( int requestCode,  int resultCode,  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            case EDIT_IMAGE_ACTIVITY_REQUEST_CODE:{
                // Only an OK result leads to an upload; any other result from the editor is
                // ignored.
                if(resultCode == Activity.RESULT_OK) {
                    final File file = (File) data.getSerializableExtra(EditImageActivity.KEY_FILE);
                    uploadImage(file);
                }
                break;
            }
        }
    }

    private void uploadImage(File file) {
        // The file is decoded to a bitmap, which ImageUtils converts to base64. The loader stays
        // up until the upload replies or fails, or the conversion reports an error.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

        final LoaderDialog loaderDialog = LoaderDialog.show(getLastContext());
        ImageUtils.bitmapToBase64(bitmap, new ImageUtils.DataToStringConvertListener() {
            @Override
            public void onFinish( String base64) {
                
                final RpcRequestBuilder builder = ((EndpointAPI)VolleyRpcSingleton.getInstance().getAPI()).
                uploadImage(base64);

                // Unlike the other requests here, this call passes no context argument.
                VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(
                getType(), builder, new ResponseListener() {
                    @Override
                    public void onResponse(GenericResponse<User> response) {
                        // Any reply ends the upload, so the loader closes before the reply is read.
                        loaderDialog.dismiss();
                        if (!response.isSuccess()) {
                            Toast.makeText(getLastContext(), ErrorsFactory.
                                    getMessageByCode(getLastContext(), response.getId()), Toast.LENGTH_SHORT).show();
                        }
                        super.onResponse(response);
                    }

                    @Override
                    public void onSuccess(User user) {
                        // The new image is read at the index equal to the current item count, so
                        // the returned array is taken as the old images followed by the new one.
                        // For example, with 3 items shown and 4 images returned, images[3] is
                        // added.
                        final int currItemsCount = getAdapter().getItemCount();
                        // If the returned user has no extra image, nothing is added.
                        if(currItemsCount < user.getImages().length){
                            UserImage userImage = user.getImages()[currItemsCount];
                            addItems(new UserImage[]{userImage});
                            scrollToLastItem();
                            notifyImageCountChanged();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loaderDialog.dismiss();
                    }
                });
            }

            @Override
            public void onError() {
                loaderDialog.dismiss();
                // A conversion failure is reported to the user as a lack of space.
                Toast.makeText(getLastContext(), R.string.no_enough_space, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void scrollToLastItem() {
        // Posting queues the scroll on the view's message queue, so it runs after the add has been
        // handed to the list and the last index includes the new item.
        getRecyclerView().post(new Runnable() {
            @Override
            public void run() {
                getRecyclerView().scrollToPosition(getAdapter().getItemCount() - 1);
            }
        });
    }


    /**
     * Request code that matches the editor's result in onActivityResult.
     */
    public static final int EDIT_IMAGE_ACTIVITY_REQUEST_CODE = 7;
    private Type getType() {
        // Gson needs the full generic type GenericResponse<User> to parse each reply, and the
        // anonymous TypeToken subclass keeps it past erasure.
        return new TypeToken<GenericResponse<User>>(){}.getType();
    }

    @Override
    protected UserImage[] getImages() {
        // Lists the images of the signed-in user held by MyApplication, which ResponseListener
        // updates after each successful reply.
        return MyApplication.getInstance().getSignedInUser().getImages();
    }

    @Override
    public void onActionViewClicked(int adapterPosition, View v,
            BaseRVAdapter<ImageViewModel.ImageViewHolder, ImageViewModel> adapter,
            ImageViewModel.ImageViewHolder holder) {

        Log.d(TAG, "position: " + adapterPosition);

        // Each action button on a selected image maps to one request, using the item at the tapped
        // position.
        switch (v.getId()){
            case R.id.ivDelete:{
                deleteImage(adapter, adapterPosition, adapter.getItem(adapterPosition), holder);
                break;
            }

            case R.id.ivMain:{
                setAsMainImage(adapter.getItem(adapterPosition), holder);
                break;
            }

            case R.id.ivPrivate:{
                toggleImagePrivacy(adapterPosition, adapter.getItem(adapterPosition), holder);
                break;
            }
        }
    }

    @Override
    public boolean onItemLongClicked(int position, View imageView,
            BaseRVAdapter<ImageViewModel.ImageViewHolder, ImageViewModel> adapter,
        ImageViewModel.ImageViewHolder imageViewHolder){
        // A long press flips the image's selection: the first press shows the action buttons and a
        // second hides them. Returning true consumes the event.
        imageViewHolder.toggleImage(true);

        ImageViewModel imageViewModel = adapter.getItem(position);
        final boolean currentValue = imageViewModel.isSelected();
        imageViewModel.setIsSelected(!currentValue);

        // The branch tests the old value: an image that was selected is now deselected, so its
        // buttons are hidden.
        if(currentValue){
            imageViewHolder.hideApi(true);
        } else{
            imageViewHolder.showApi(true);
        }
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gallery;
    }
}
