/*
 * Shows another user's tags read-only: each view is inflated from item_simple_tag and shows only
 * the interest text, with no click handling, while storage and access come from BaseTagsAdapter.
 */
package elvora.com.cracknel.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import elvora.com.cracknel.R;
import elvora.com.cracknel.custom.viewGroups.FlowListView;
import elvora.com.cracknel.models.Interest;

import java.util.List;

public class OthersTagsAdapter extends BaseTagsAdapter {

  public OthersTagsAdapter(List<Interest> interests) {
    super(interests);
  }

  public OthersTagsAdapter(Interest[] interests) {
    super(interests);
  }

  @Override public View onCreateItemView(FlowListView parent, int position) {
    View root =
        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_tag, parent, false);

    TextView tvTagLabel = root.findViewById(R.id.tvTagLabel);
    tvTagLabel.setText(getItem(position).getText());

    return root;
  }


}
