/*
 * Binds the signed-in user to item_menu_header, showing a circular thumbnail of their main image
 * and their username. The view model is built with a null item, and initViewHolder replaces the
 * item with the current signed-in user on every bind. Until the first bind, getItem therefore
 * returns null.
 */
package elvora.com.cracknel.viewModels;

import android.view.View;
import android.widget.TextView;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.custom.views.glide.CircleTransform;
import elvora.com.cracknel.custom.views.glide.GlideImageView;
import elvora.com.cracknel.factories.UserCompat;
import elvora.com.cracknel.holders.ListItemViewHolder;
import elvora.com.cracknel.models.User;

/**
 * Drawer header showing the signed-in user. The user is read on every bind, so a menu refresh
 * shows the latest stored user.
 */
public class MenuHeaderViewModel extends GenericViewModel<User, MenuHeaderViewModel.MenuHeaderViewHolder> {

    public MenuHeaderViewModel() {
        super(null);
    }

    @Override
    public Class<MenuHeaderViewHolder> getViewHolderClass() {
        return MenuHeaderViewHolder.class;
    }

    @Override
    public void initViewHolder(MenuHeaderViewHolder viewHolder) {
        // Binding must happen while a user is signed in, because item.getUsername() below
        // dereferences the returned user.
        item = MyApplication.getInstance().getSignedInUser();
        viewHolder.ivUserImage.loadImageFromUrl(
                UserCompat.getImageDataFullUrl(UserCompat.getUserMainImage(item).getThumb()),
                new CircleTransform(viewHolder.getContext())
        );
        viewHolder.tvUsername.setText(item.getUsername());
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_menu_header;
    }

    public static class MenuHeaderViewHolder extends ListItemViewHolder {

        private GlideImageView ivUserImage;
        private TextView tvUsername;

        public MenuHeaderViewHolder(View view, ItemClickHelper itemClickHelper) {
            super(view, itemClickHelper);
            ivUserImage = view.findViewById(R.id.ivUserImage);
            tvUsername = view.findViewById(R.id.tvUsername);
        }
    }
}
