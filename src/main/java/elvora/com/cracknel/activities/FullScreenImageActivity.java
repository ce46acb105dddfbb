/*
 * Shows a user's images full screen in a ViewPager, starting at an index taken from the intent. A
 * thumbnail bitmap from the intent shows first; after 200 ms it fades out while the pager fades
 * in. The same delayed step sets up the report button from the user last shown in ProfileFragment.
 * The button is hidden on one's own images, and a confirmed report sends the sender id, the owner
 * id and the full URL of the current page. Pressing back swaps the thumbnail in again before
 * closing.
 */
package elvora.com.cracknel.activities;

import android.animation.Animator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.adapters.ImagesAdapter;
import elvora.com.cracknel.animations.SimpleAnimatorListener;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.dialogs.DialogsPack;
import elvora.com.cracknel.factories.UserCompat;
import elvora.com.cracknel.fragments.main.ProfileFragment;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.User;
import elvora.com.cracknel.models.UserImage;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

public class FullScreenImageActivity extends AbstractActivity
{
    public static final String KEY_IMAGE_THUMB = "KEY_IMAGE_THUMB";
    public static final String KEY_USER_IMAGES = "KEY_USER_IMAGES";
    public static final String KEY_STARTING_POSITION = "KEY_STARTING_POSITION";

    private ImageView ivThumbnail = null;
    private ViewPager vpImages = null;
    private ImagesAdapter imagesAdapter;
    private UserImage userImage;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image);
        Intent intent = getIntent();
        final ArrayList<UserImage> userImages = intent.getParcelableArrayListExtra(KEY_USER_IMAGES);
        // When the extra is absent, this defaults to 0, the first image.
        int startingPosition = intent.getIntExtra(KEY_STARTING_POSITION, 0);
        imagesAdapter = new ImagesAdapter(userImages);

        Bitmap thumb = getIntent().getParcelableExtra(KEY_IMAGE_THUMB);
        vpImages = findViewById(R.id.vpImages);
        vpImages.setAdapter(imagesAdapter);
        vpImages.setCurrentItem(startingPosition);

        ivThumbnail = findViewById(R.id.ivThumbnail);
        ivThumbnail.setImageBitmap(thumb);


        // The handler belongs to the main thread here, so everything in run happens on it 200 ms
        // after onCreate.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The thumbnail fades out over 400 ms and is then set GONE so it no longer covers
                // the pager, which fades in over the same 400 ms.
                ivThumbnail.animate().alpha(0).setDuration(400)
                        .setListener(new SimpleAnimatorListener()
                        {
                            @Override
                            public void onAnimationEnd(Animator animation)
                            {
                                super.onAnimationEnd(animation);
                                ivThumbnail.setVisibility(View.GONE);
                            }
                        }).start();
                vpImages.animate().alpha(1).setDuration(400).start();



                // The owner is read from a static field at this moment, not from the intent. When
                // it is null, the report button gets no click handler.
                final User target = ProfileFragment.lastShownUser;

                final int senderId = MyApplication.getInstance().getSignedInUser().getUserId();

                if (null != target)
                {
                    View btnReport = findViewById(R.id.btnReport);
                    // Comparing user ids stops one from reporting one's own image. The handler is
                    // still attached, but the button is gone.
                    if (senderId == target.getUserId())
                    {
                        btnReport.setVisibility(View.GONE);
                    }
                    btnReport.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            DialogsPack.getSimpleDialog(
                                    FullScreenImageActivity.this,
                                    getString(R.string.report_photo),
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            // report the image that is currently shown
                                            int currentItem = vpImages.getCurrentItem();
                                            // The index is read when the dialog is confirmed, so
                                            // it names the page on screen at that moment. The full
                                            // URL is built from that image's stored path.
                                            String imagePath = UserCompat.getImageDataFullUrl(userImages.get(currentItem).getPath());
                                            reportImage(senderId, target.getUserId(), imagePath);

                                        }
                                    },
                                    null
                            ).show();
                        }
                    });
                }
            }
        }, 200);

        setTitle(getString(R.string.gallery));
    }

    private void reportImage(int senderId, int targetId, String imagePath)
    {

        // The endpoint API builds the request, and the same singleton queues it below.
        RpcRequestBuilder apiCall = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI())
                .reportPhoto(senderId, targetId, imagePath);

        Response.Listener<GenericResponse> successListener = new Response.Listener<GenericResponse>()
        {
            @Override
            public void onResponse(GenericResponse response)
            {
                // Shown once the server has taken the report; a failed call shows the can't-connect toast.
                if (response.isSuccess()) Toast.makeText(FullScreenImageActivity.this, R.string.report_photo_success, Toast.LENGTH_LONG).show();
            }
        };

        Response.ErrorListener failureListener = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {

            }
        };

        VolleyRpcSingleton.getInstance()
                .checkSessionBuildRequestAndAddToQueue(this,
                        GenericResponse.class,
                        apiCall,
                        successListener,
                        failureListener);

    }

    @Override
    protected void setUpToolbar()
    {
        super.setUpToolbar();
        // Shows the up arrow in the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public void onBackPressed()
    {
        // Hiding the pager and restoring the thumbnail at full opacity leaves the thumbnail on
        // screen as the activity closes, reversing the opening fade.
        vpImages.setVisibility(View.GONE);
        ivThumbnail.setVisibility(View.VISIBLE);
        ivThumbnail.setAlpha(1f);

        super.onBackPressed();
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
