/*
 * Feeds a ViewPager one page per user image. Each page is inflated from item_image_details, added
 * to the container and returned as its own key, while Glide loads the image from the full URL
 * built from the image path. Because the key is the page view, isViewFromObject is an identity
 * check and destroyItem removes the key directly.
 */
package elvora.com.cracknel.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import elvora.com.cracknel.R;
import elvora.com.cracknel.factories.UserCompat;
import elvora.com.cracknel.models.UserImage;

import com.bumptech.glide.Glide;

import java.util.List;

public class ImagesAdapter extends PagerAdapter {
    private static final String TAG = "ImagesAdapter";
    private List<UserImage> userImages;

    public ImagesAdapter(List<UserImage> userImages) {
        this.userImages = userImages;
        Log.d(TAG, "ImagesAdapter: ");
    }

    @Override
    public int getCount() {
        return userImages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because the view is added to the container explicitly below, as
        // PagerAdapter expects instantiateItem to do.
        View imageLayout = LayoutInflater.from(container.getContext()).inflate(R.layout.item_image_details, container, false);
        ImageView imageView = imageLayout.findViewById(R.id.ivImage);
        Glide.with(container.getContext())
                .load(UserCompat.getImageDataFullUrl(userImages.get(position).getPath()))
                .into(imageView);
        container.addView(imageLayout);

        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
