/*
 * Shows the user's own tags, where tapping a tag cross-fades its label with the vhApi view and
 * back. lastOpenedView remembers the last tapped root, and opening another tag fades the previous
 * one back to its label, so one tag stays open. The shared isAnimationHappening flag makes taps
 * and delete clicks do nothing while a fade runs. Deletion itself is left to the
 * DeleteClickedListener.
 */
package elvora.com.cracknel.adapters;

import android.animation.Animator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import elvora.com.cracknel.R;
import elvora.com.cracknel.animations.SimpleAnimatorListener;
import elvora.com.cracknel.custom.viewGroups.FlowListView;
import elvora.com.cracknel.models.Interest;

import java.util.List;

public class MyTagsAdapter extends BaseTagsAdapter {

  private DeleteClickedListener deleteClickedListener = null;
  private View lastOpenedView = null;
  private boolean isAnimationHappening;

  public MyTagsAdapter(DeleteClickedListener listener, List<Interest> interests) {
    super(interests);
    deleteClickedListener = listener;
  }

  public MyTagsAdapter(DeleteClickedListener listener, Interest[] interests) {
    super(interests);
    deleteClickedListener = listener;
  }

  @Override public View onCreateItemView(FlowListView parent, final int position) {
    final View root =
        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_tag, parent, false);
    final View vhApi = root.findViewById(R.id.vhApi);
    final TextView tvTagLabel = root.findViewById(R.id.tvTagLabel);
    View ivDelete = root.findViewById(R.id.ivDelete);
    root.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if(isAnimationHappening) {
          return;
        }
        final boolean isVhApiVisible = vhApi.getVisibility() == View.VISIBLE;
        // A visible vhApi means the tag is open, so the tap closes it; otherwise it opens.
        // Example: tap A opens A, tap B opens B and fades A back, and tapping B again closes B.
        if (isVhApiVisible) {
          crossFadeTabChange(root, vhApi, tvTagLabel);
        } else {
          crossFadeTabChange(root, tvTagLabel, vhApi);
          if(lastOpenedView != root){
            closeLastOpenedView();
          }
        }

        lastOpenedView = root;
      }
    });

    ivDelete.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if(isAnimationHappening) {
          return;
        }
        // Passes the position captured when this view was created; the adapter does not remove the
        // tag itself.
        deleteClickedListener.onDeleteClicked(position);
      }
    });

    tvTagLabel.setText(getItem(position).getText());

    return root;
  }

  private void closeLastOpenedView() {
    if(lastOpenedView != null) {
      final View vhApi = lastOpenedView.findViewById(R.id.vhApi);
      final TextView tvTagLabel = lastOpenedView.findViewById(R.id.tvTagLabel);
      crossFadeTabChange(lastOpenedView, vhApi, tvTagLabel);
    }
  }

  private void crossFadeTabChange(final View parent, final View currentView, final View targetView) {
    // Fades currentView out over 300 ms while targetView is made visible and faded in over the
    // same time.
    currentView.animate().alpha(0).setDuration(300).setListener(new SimpleAnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        // The root is disabled for the fade and re-enabled when the outgoing view's fade ends.
        parent.setEnabled(false);
        targetView.setVisibility(View.VISIBLE);
        targetView.animate().alpha(1).setDuration(300).setListener(null).start();

        isAnimationHappening = true;
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        parent.setEnabled(true);
        // INVISIBLE rather than GONE keeps the hidden view's layout space, so the tag keeps its
        // size in both states.
        currentView.setVisibility(View.INVISIBLE);
        isAnimationHappening = false;

      }
    }).start();
  }

  public interface DeleteClickedListener {
    void onDeleteClicked(int position);
  }
}
