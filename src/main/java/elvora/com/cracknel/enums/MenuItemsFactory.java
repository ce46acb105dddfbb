/*
 * Builds the side menu as a header followed by six rows, and keeps the index of each row in the
 * *_POSITION constants. The array order, the constants and the MenuItems order line up one to one,
 * so adding or moving a row means changing all three together.
 */
package elvora.com.cracknel.enums;

import android.content.Context;

import elvora.com.cracknel.R;
import elvora.com.cracknel.models.MenuItem;
import elvora.com.cracknel.viewModels.GenericViewModel;
import elvora.com.cracknel.viewModels.MenuHeaderViewModel;
import elvora.com.cracknel.viewModels.MenuItemViewModel;

public class MenuItemsFactory {

    /**
     * Each call makes new view models and reads labels from the given context. For example, the
     * requests row is the third element, index 2, which is REQUESTS_POSITION. Only the requests,
     * pokes and gifts rows pass a MenuItems name as an extra argument.
     */
    public static GenericViewModel[] createMenuItemsViewModels(Context context) {

        return new GenericViewModel[]{new MenuHeaderViewModel(),

                new MenuItemViewModel(new MenuItem(R.drawable.friends, context.getString(R.string.friends), R.drawable.menu_badge)),
                new MenuItemViewModel(new MenuItem(R.drawable.add_as_friend, context.getString(R.string.requests), R.drawable.menu_badge, MenuItems.REQUESTS.toString())),
                new MenuItemViewModel(new MenuItem(R.drawable.favourites, context.getString(R.string.favorites), R.drawable.menu_badge)),
                new MenuItemViewModel(new MenuItem(R.drawable.pokes, context.getString(R.string.pokes), R.drawable.menu_badge, MenuItems.POKES.toString())),
                new MenuItemViewModel(new MenuItem(R.drawable.gifts, context.getString(R.string.gifts), R.drawable.menu_badge, MenuItems.GIFTS.toString())),

                new MenuItemViewModel(new MenuItem(R.drawable.settings_menu, context.getString(R.string.settings), R.drawable.menu_badge))};
    }

    public static final int HEADER_POSITION = 0;
    public static final int FRIENDS_POSITION = 1;
    public static final int REQUESTS_POSITION = 2;
    public static final int FAVOURITES_POSITION = 3;
    /**
     * No visitors row is built, so it has no position, and pokes, gifts and settings follow
     * favourites directly.
     */
    public static final int VISITORS_POSITION = -1;
    public static final int POKES_POSITION = 4;
    public static final int GIFTS_POSITION = 5;
    public static final int SETTINGS_POSITION = 6;

    /**
     * Ordinals match the position constants, from HEADER at 0 to SETTINGS at 6, with no value for
     * visitors.
     */
    public enum MenuItems {
        HEADER,
        FRIENDS,
        REQUESTS,
        FAVORITES,
        POKES,
        GIFTS,
        SETTINGS;
    }
}
