/*
 * Lets the user rotate, crop or reset an image file passed in the launching intent, then saves the
 * result and returns it to the caller. onCreate wires two tab holders to separate listeners and
 * decodes the file into the EditableImageView. The main holder rotates, resets or cross-fades to
 * the crop holder, which either cancels or applies the crop and fades back. Edits live only in the
 * view's bitmap until accept, when a background task writes that bitmap as a JPEG into an
 * app-private directory and finishes with the new file as the result.
 */
package elvora.com.cracknel.activities;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import elvora.com.cracknel.R;
import elvora.com.cracknel.animations.SimpleAnimatorListener;
import elvora.com.cracknel.custom.dialogs.LoaderDialog;
import elvora.com.cracknel.custom.views.EditableImageView;
import elvora.com.cracknel.custom.views.tabs.TabsHolder;

import com.isseiaoki.simplecropview.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class EditImageActivity extends AbstractActivity implements TabsHolder.TabSelectedListener
{
    /**
     * Codes for the crop tab holder. They share values with the rotate codes below, which works
     * because each holder reports to its own listener.
     */
    public static final int CROP_CLOSE = 0;
    public static final int CROP_DONE = 2;
    public static final int CROP = 4;
    public static final int RESET = 6;

    public static final int ROTATE_LEFT = 0;
    public static final int ROTATE_RIGHT = 2;

    /**
     * Intent extra key used both for the input file and for the saved file in the result.
     */
    public static final String KEY_FILE = "KEY_FILE";



    /**
     * The file from the intent. Saving writes elsewhere, so RESET can always read this one again.
     */
    private File file = null;
    private EditableImageView ivImage = null;

    private TabsHolder editTabsHolder = null;
    private TabsHolder editCropTabsHolder = null;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);
        setTitle(getString(R.string.editImage));

        // setupViews must run first because loadImage writes into ivImage.
        setupViews();
        loadImage();
    }

    private void loadImage()
    {
        // The extra must hold a File. Uri.fromFile gives a file URI that the content resolver can
        // open.
        file = (File)getIntent().getSerializableExtra(KEY_FILE);
        Uri imageUri = Uri.fromFile(file);
        try
        {
            InputStream inputStream = getContentResolver().openInputStream(imageUri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            ivImage.setImageBitmap(bitmap);
        }
        catch (IOException e)
        {
            // A read failure is only logged, and the view keeps whatever it showed before.
            e.printStackTrace();
        }
    }

    private void setupViews()
    {
        ivImage = findViewById(R.id.ivImage);
        editTabsHolder = findViewById(R.id.editTabsHolder);
        editCropTabsHolder = findViewById(R.id.editCropTabsHolder);
        editTabsHolder.setTabSelectedListener(this);
        // The crop holder gets its own listener, so its codes are read apart from the main
        // holder's.
        editCropTabsHolder.setTabSelectedListener(new CropTabSelectedListener());
    }


    private void rotate(CropImageView.RotateDegrees rotateDegrees)
    {
        // The loader dialog stays up until the view reports that the rotation has finished.
        final LoaderDialog loaderDialog = LoaderDialog.show(this);
        ivImage.rotateImage(rotateDegrees, new EditableImageView.RotationFinishListener()
        {
            @Override
            public void onFinish()
            {
                loaderDialog.dismiss();
            }
        });
    }

    /**
     * Main tab holder: code 0 rotates left (270°), code 2 rotates right (90°), CROP swaps to the
     * crop tabs and turns cropping on, RESET reloads the original file.
     */
    @Override
    public void onTabSelected(int tabCode)
    {
        switch (tabCode)
        {
            case ROTATE_LEFT:
                rotate(CropImageView.RotateDegrees.ROTATE_270D);
                break;
            case ROTATE_RIGHT:
                rotate(CropImageView.RotateDegrees.ROTATE_90D);
                break;
            case CROP:
                crossFadeTabChange(editTabsHolder, editCropTabsHolder);
                ivImage.setCropEnabled(true);
                break;
            case RESET:
                // Reloading from the untouched original discards every rotation and crop made so
                // far.
                loadImage();
                break;
        }
    }

    private class CropTabSelectedListener implements TabsHolder.TabSelectedListener
    {
        @Override
        public void onTabSelected(int tabCode)
        {
            switch (tabCode)
            {
                case CROP_CLOSE:
                    ivImage.setCropEnabled(false);
                    crossFadeTabChange(editCropTabsHolder, editTabsHolder);
                    break;
                case CROP_DONE:
                    Bitmap croppedBitmap = ivImage.getCroppedBitmap();
                    // Both sides must exceed 10 pixels. For example, a 200 by 10 crop is rejected
                    // because its height is not above 10, and crop mode stays on.
                    if (croppedBitmap.getHeight() > 10 && croppedBitmap.getWidth() > 10)
                    {
                        // The cropped bitmap replaces the view's image, so later rotations and the
                        // final save act on it.
                        ivImage.setImageBitmap(croppedBitmap);
                        ivImage.setCropEnabled(false);
                        crossFadeTabChange(editCropTabsHolder, editTabsHolder);
                    }
                    else
                    {
                        Toast.makeText(EditImageActivity.this, R.string.cropped_image_is_too_small, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * Both fades take 300 ms and run together. The target is made visible and faded in as soon as
     * the outgoing fade starts, and the outgoing holder leaves the layout only when its own fade
     * ends.
     */
    private void crossFadeTabChange(final TabsHolder currentTabsHolder, final TabsHolder targetTabsHolder)
    {
        currentTabsHolder.animate().alpha(0f)
        .setDuration(300)
        .setListener(new SimpleAnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                targetTabsHolder.setVisibility(View.VISIBLE);
                // A view's animator keeps its listener for later animations. Without clearing it,
                // the listener left from when this holder last faded out would hide it again.
                targetTabsHolder.animate().alpha(1f)
                .setDuration(300)
                .setListener(null)  //to be sure no redundant listener will be used in future animations
                .start();
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                currentTabsHolder.setVisibility(View.GONE);
            }
        })
        .start();
    }


    /**
     * Its public shape with a View parameter fits a click handler. Any exception while saving,
     * such as the drawable not being a BitmapDrawable, is only logged, and the screen stays open.
     */
    public void onAcceptClicked(View v)
    {
        try
        {
            overwriteBitmap();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void overwriteBitmap()
    {
        Drawable drawable = ivImage.getDrawable();
        // With no image in the view, nothing is saved and the activity stays open.
        if (null == drawable)
        {
            return;
        }

        Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
        final LoaderDialog loaderDialog = LoaderDialog.show(this);




        AsyncTask<Bitmap, Void, File> task = new AsyncTask<Bitmap, Void, File>()
        {
            @Override
            protected File doInBackground(Bitmap... bitmaps)
            {
                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                // getDir returns a private directory, creating it if needed. The fixed name
                // profile.jpg means each save replaces the previous one.
                File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
                File myPath = new File(directory, "profile.jpg");
                FileOutputStream fos = null;
                try
                {
                    fos = new FileOutputStream(myPath.getAbsoluteFile());



                    // Compressed as JPEG at quality 80 out of 100.
                    bitmaps[0].compress(Bitmap.CompressFormat.JPEG, 80, fos);
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    try
                    {
                        // Closing in finally releases the file handle on every path out of the
                        // try.
                        if (fos != null)
                        {
                            fos.close();
                        }
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }


                return myPath;
            }

            @Override
            protected void onPostExecute(File imageFile)
            {
                super.onPostExecute(imageFile);
                loaderDialog.dismiss();

                // The saved path goes back under KEY_FILE with RESULT_OK, and the activity then
                // finishes.
                Intent resultData = new Intent();
                resultData.putExtra(KEY_FILE, imageFile);
                setResult(Activity.RESULT_OK, resultData);
                finish();
            }
        };

        task.execute(bitmap);
    }


    @Override
    protected void setUpToolbar()
    {
        // Shows the up arrow in the toolbar.
        super.setUpToolbar();
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public int getToolbarId()
    {
        return R.id.mToolbar;
    }

    @Override
    protected boolean hasToolbar()
    {
        return true;
    }
}
