/*
 * Shows the user's activity feed as a paged list and uses it to clear unread badges.
 * DynamicDataFragment drives the loading: the DataRetriever here asks the endpoint for one page of
 * feeds, and the array is turned into FeedsViewModel objects. Hooks fire when the first data
 * arrives and when single items are added. Loading the initial data clears four badge counts,
 * while an added item clears only the count that matches its type; both paths then refresh the
 * menu and feed badge views. Tapping an item's icon opens the list screen for that feed type, and
 * tapping the user image fetches the full profile before opening it.
 */
package elvora.com.cracknel.fragments;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.DynamicInitialFragmentActivity;
import elvora.com.cracknel.activities.OthersProfileActivity;
import elvora.com.cracknel.adapters.BaseRVAdapter;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.dataRetrievers.DataRetriever;
import elvora.com.cracknel.fragments.base.DynamicDataFragment;
import elvora.com.cracknel.fragments.main.RequestsFragment;
import elvora.com.cracknel.fragments.main.gifts.IncomingGiftsListFragment;
import elvora.com.cracknel.fragments.main.pokes.IncomingPokesListFragment;
import elvora.com.cracknel.fragments.main.visitors.VisitorsListFragment;
import elvora.com.cracknel.helpers.UnreadableDataHandler;
import elvora.com.cracknel.models.Feed;
import elvora.com.cracknel.models.User;
import elvora.com.cracknel.models.pushs.PushMessagesFactory;
import elvora.com.cracknel.viewModels.FeedsViewModel;
import elvora.com.cracknel.viewModels.FeedsViewModel.FeedViewHolder;
import elvora.com.cracknel.viewModels.ViewModelsCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.reflect.Type;
import java.util.List;

public class FeedFragment extends DynamicDataFragment<Feed, FeedViewHolder, FeedsViewModel> {

  public static final String TAG = "FeedFragment";

  @Override
  protected FeedsViewModel convertToViewModel(Feed usersFeed) {
    return new FeedsViewModel(usersFeed);
  }

  /**
   * Converts the whole page array at once through ViewModelsCompat, as the batch counterpart of
   * convertToViewModel.
   */
  @Override
  protected List<FeedsViewModel> convertToViewModels(Feed[] usersFeeds) {
    return ViewModelsCompat.createViewModels(FeedsViewModel.class, usersFeeds);
  }

  /**
   * A new retriever is created on each call. The page and pageSize it receives pass straight to
   * getFeeds, and getType supplies Feed[] as the type of the reply.
   */
  @Override
  protected DataRetriever<Feed[]> getDataRetriever() {
    return new DataRetriever<Feed[]>() {
      @Override
      protected RpcRequestBuilder<Feed[]> getRpcRequestBuilder(int page, int pageSize) {
        return getEndpoint().getFeeds(page, pageSize);
      }

      @Override
      protected Type getType() {
        return Feed[].class;
      }
    };
  }

  @Override
  protected void onItemAdded(Feed item) {
    super.onItemAdded(item);
    // The feed's type value is mapped to a push type. A POKE item clears the poke count and a
    // GIFT_PUSH item clears the gift count; other known types, such as FRIEND_REQUEST, leave the
    // counts as they are.
    PushMessagesFactory.PushType pushType = PushMessagesFactory.PushType.getPushType(
        item.getType());
    // Unknown feed types have no push type and clear no badge
    if (pushType != null) {
      switch (pushType) {
        case POKE: {
          UnreadableDataHandler.removePokesBadgeCount();
          break;
        }
        case GIFT_PUSH: {
          UnreadableDataHandler.removeGiftsBadgeCount();
          break;
        }
      }
    }
    // Badge views are refreshed for every added item, even when no count changed.
    UnreadableDataHandler.updateMenuBadgesUI(getLastContext());
    UnreadableDataHandler.updateFeedBadgesUI(getLastContext());
  }

  /**
   * Once the initial data arrives, the request, poke, gift and visit counts are cleared before
   * both badge views are redrawn, so the badges show the cleared state.
   */
  @Override
  protected void onInitialDataRetrieved() {
    super.onInitialDataRetrieved();
    UnreadableDataHandler.removeRequestsBadgeCount();
    UnreadableDataHandler.removePokesBadgeCount();
    UnreadableDataHandler.removeGiftsBadgeCount();
    UnreadableDataHandler.removeVisitsBadgeCount();
    UnreadableDataHandler.updateFeedBadgesUI(getLastContext());
    UnreadableDataHandler.updateMenuBadgesUI(getLastContext());
  }

  /**
   * Only two child views act. The icon opens the screen for the feed's push type, and the user
   * image opens that user's profile; taps on other views are ignored.
   */
  @Override
  public void onActionViewClicked(int position, View v,
      BaseRVAdapter<FeedViewHolder, FeedsViewModel> adapter,
      FeedViewHolder feedViewHolder) {
    FeedsViewModel feedsViewModel = adapter.getItem(position);
    Feed feed = feedsViewModel.getItem();
    switch (v.getId()) {
      case R.id.ivIcon:
        PushMessagesFactory.PushType pushType = PushMessagesFactory.PushType.getPushType(
            feed.getType());
        goToFeedTypeScreen(pushType);
        break;
      case R.id.ivUserImage:
        int userid = feed.getUserid();
        goToUsersProfile(userid);
        break;
    }
  }

  @Override
  public boolean onItemLongClicked(int position, View v,
      BaseRVAdapter<FeedViewHolder, FeedsViewModel> adapter,
      FeedViewHolder feedViewHolder) {
    return false;
  }

  @Override
  public void onItemSelected(int position, View v,
      BaseRVAdapter<FeedViewHolder, FeedsViewModel> adapter,
      FeedViewHolder feedViewHolder) {
  }

  /**
   * Requests the full profile from the server first and starts OthersProfileActivity for a result
   * only when the reply arrives, so nothing opens if the request fails.
   */
  private void goToUsersProfile(int userId) {
    RpcRequestBuilder<User> rpcRequestBuilder = ((EndpointAPI) VolleyRpcSingleton
        .getInstance()
        .getAPI()).getFullProfile(userId, false);

    VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(getLastContext(),
                                                                           User.class,
                                                                           rpcRequestBuilder,
                                                                           new Response.Listener<User>() {
                                                                             @Override
                                                                             public void onResponse(
                                                                                 User user) {
                                                                               OthersProfileActivity
                                                                                   .startMeForResult(
                                                                                       FeedFragment.this,
                                                                                       OthersProfileActivity.REQUEST_CODE,
                                                                                       0,
                                                                                       user);
                                                                             }
                                                                           }
        , new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {

      }
    });
  }

  /**
   * A null push type returns before the switch. Each of the four handled types opens
   * DynamicInitialFragmentActivity with its list fragment class, a tag string and a title
   * resource, and other push types do nothing.
   */
  private void goToFeedTypeScreen(PushMessagesFactory.PushType pushType) {
    if (pushType == null) {
      return;
    }
    switch (pushType) {
      case FRIEND_REQUEST: {
        DynamicInitialFragmentActivity.startMe(getLastActivity(),
                                               RequestsFragment.class,
                                               "RequestsFragment",
                                               getString(R.string.friend_requests));
        break;
      }
      case POKE: {
        DynamicInitialFragmentActivity
            .startMe(getLastActivity(),
                     IncomingPokesListFragment.class,
                     "IncomingPokesListFragment",
                     getString(R.string.pokes));
        break;
      }
      case GIFT_PUSH: {
        DynamicInitialFragmentActivity.startMe(getLastActivity(),
                                               IncomingGiftsListFragment.class,
                                               "GiftsListFragment",
                                               getString(R.string.gifts_received));
        break;
      }
      case VISIT_PUSH: {
        DynamicInitialFragmentActivity.startMe(getLastActivity(),
                                               VisitorsListFragment.class,
                                               "VisitorsListFragment",
                                               getString(R.string.visitors));
        break;
      }
    }
  }

  /**
   * The drawable and text returned here are what the list shows when the feed is empty.
   */
  @Override
  protected Drawable getEmptyListPlaceholderDrawable() {
    return ContextCompat.getDrawable(getLastContext(), R.drawable.pl_feeds);
  }

  @Override
  protected String getEmptyListPlaceholderText() {
    return getLastContext().getString(R.string.no_feeds_found);
  }

  @Override
  public String getTitle() {
    return getString(R.string.feeds);
  }

  @Override
  protected boolean changesActivityTitle() {
    return true;
  }
}
