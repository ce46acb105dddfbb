/*
 * Shows the details of one received gift read from the arguments: the sender's image and name, the
 * gift image and name, and the message. newInstance stores the gift and the toolbar title, and
 * onRootViewCreated restores the gift before binding the views.
 */
package elvora.com.cracknel.fragments.main.gifts;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import elvora.com.cracknel.R;
import elvora.com.cracknel.custom.views.glide.RoundedGlideImageView;
import elvora.com.cracknel.factories.UserCompat;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.models.ReceivedGiftItem;

import com.bumptech.glide.Glide;

public class GiftDetailsFragment extends AbstractFragment {

    public static String GIFT_DETAILS_KEY = "GIFT_DETAILS_KEY";
    public static final String GIFT_ACTION_KEY = "GIFT_ACTION_KEY";
    public static final String TAG = "GiftDetailsFragment";

    private ReceivedGiftItem gift;

    public static GiftDetailsFragment newInstance(ReceivedGiftItem gift, String toolbarTitle) {
        GiftDetailsFragment fragment = new GiftDetailsFragment();
        Bundle args = new Bundle();
        args.putString(TITLE_KEY, toolbarTitle);
        args.putSerializable(GIFT_DETAILS_KEY, gift);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gift_details_fragment;
    }

    @Override
    protected void onRootViewCreated(Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        // Must run before setUpViews, which dereferences gift; missing arguments or a missing key
        // leave gift null and setUpViews throws.
        gift = (ReceivedGiftItem) getArguments().getSerializable(GIFT_DETAILS_KEY);
        setUpViews();
    }

    private void setUpViews() {
        RoundedGlideImageView ivUserImage = findViewById(R.id.ivUserImage);
        TextView tvUserName = findViewById(R.id.tvUserName);
        TextView tvActionText = findViewById(R.id.tvActionText);
        ImageView ivGiftImage = findViewById(R.id.ivGiftImage);
        TextView tvGiftName = findViewById(R.id.tvGiftName);
        TextView tvGiftText = findViewById(R.id.tvGiftText);
        // The sender picture loads through the rounded view's own loader and the gift picture
        // through Glide directly; both stored values pass through UserCompat.getImageDataFullUrl
        // first.
        ivUserImage.loadImageFromUrl(UserCompat.getImageDataFullUrl(gift.getImage()));
        Glide.with(getLastContext()).load(UserCompat.getImageDataFullUrl(gift.getGift_image())).into(ivGiftImage);
        tvUserName.setText(gift.getUsername());
        // newInstance does not set GIFT_ACTION_KEY, so this text comes only from a caller adding
        // it to the arguments; with no such key getString returns null.
        tvActionText.setText(getArguments().getString(GIFT_ACTION_KEY));
        tvGiftName.setText(gift.getName());
        tvGiftText.setText(gift.getMessage());
    }

    @Override
    public String getTitle() {
        return getString(R.string.gift);
    }

    @Override
    protected boolean changesActivityTitle() {
        return true;
    }
}
