/*
 * Binds a MenuItem to a list row that shows an icon, a title and an optional numeric badge.
 * getViewHolderClass and getLayoutId tell the list code which holder and layout to build, and the
 * MenuItemViewHolder looks up its three views once and sets the title typeface. initViewHolder
 * then copies the item's icon, text and the inherited isSelected flag onto those views on every
 * bind. The badge count is read from UnreadableDataHandler by the item's badge key, so a changed
 * count only shows after initViewHolder runs again.
 */
package elvora.com.cracknel.viewModels;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import elvora.com.cracknel.R;
import elvora.com.cracknel.helpers.FontsFactory;
import elvora.com.cracknel.helpers.UnreadableDataHandler;
import elvora.com.cracknel.holders.ListItemViewHolder;
import elvora.com.cracknel.models.BadgeModel;
import elvora.com.cracknel.models.MenuItem;

public class MenuItemViewModel extends GenericViewModel<MenuItem, MenuItemViewModel.MenuItemViewHolder> {

    private static final String TAG = "MenuItemViewModel";
    /**
     * Asset file name handed to FontsFactory.getFont for the title text.
     */
    private static final String TypefaceName = "Roboto-Regular.ttf";

    public MenuItemViewModel(MenuItem item) {
        super(item);
    }

    /**
     * Stores the inherited isSelected flag; the view reflects it after initViewHolder runs again.
     */
    public void select(boolean selected) {
        setIsSelected(selected);
    }

    @Override
    public Class<MenuItemViewHolder> getViewHolderClass() {
        return MenuItemViewHolder.class;
    }

    @Override
    public void initViewHolder(MenuItemViewHolder viewHolder) {
        viewHolder.ivIcon.setImageResource(item.getIconDrawableId());
        viewHolder.tvTitle.setText(item.getText());
        // Lets the row's state-based drawables reflect the flag that select stores.
        viewHolder.itemView.setSelected(isSelected);

        String badgeKey = item.getBadgeKey();
        // Both GONE branches are needed because a reused holder may still show the badge of the
        // item it showed before.
        if (badgeKey != null) {
            // A badge is fetched or created for the key, so a key seen for the first time gets a
            // badge rather than null.
            BadgeModel badge = UnreadableDataHandler.selectOrCreateSimpleBadge(badgeKey);
            // Only a positive count shows the badge; for example, a count of 3 shows "3", while 0
            // or a negative count hides it.
            if (badge.getBadgeCount() > 0) {
                Log.d(TAG,"badgeCount: " + badge.getBadgeCount());
                viewHolder.tvBadge.setVisibility(View.VISIBLE);
                viewHolder.tvBadge.setText(String.valueOf(badge.getBadgeCount()));
            } else {
                viewHolder.tvBadge.setVisibility(View.GONE);
            }
        } else {
            viewHolder.tvBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_menu;
    }

    public static class MenuItemViewHolder extends ListItemViewHolder {

        private ImageView ivIcon = null;
        private TextView tvTitle = null;
        private TextView tvBadge = null;

        public MenuItemViewHolder(View view, ItemClickHelper itemClickHelper) {
            super(view, itemClickHelper);
            ivIcon = view.findViewById(R.id.ivIcon);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvBadge = view.findViewById(R.id.tvBadge);

            tvTitle.setTypeface(FontsFactory.getFont(TypefaceName));
        }
    }
}
