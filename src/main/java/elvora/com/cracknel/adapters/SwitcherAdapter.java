/*
 * Shows a fixed array of toggle rows, each with an icon, a label and a switch, and reports switch
 * toggles and row clicks to an ActionsListener. A touch on the switch sets the holder's fromUser
 * flag, and the check-change listener forwards a change to onCheckChanged only while that flag is
 * set. Binding clears the flag before applying the model's checked state, so rebinding never
 * reaches the listener. bulkItems rewrites the models and then rebinds every row.
 */
package elvora.com.cracknel.adapters;

import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import elvora.com.cracknel.R;
import elvora.com.cracknel.models.ListSwitchModel;

public class SwitcherAdapter extends RecyclerView.Adapter<SwitcherAdapter.SwitcherViewHolder> {
    private static final String TAG = "SwitcherAdapter";
    /**
     * Indexed by adapter position; getItemCount returns its length, so an empty array shows no
     * rows.
     */
    ListSwitchModel[] items;
    ActionsListener listener;

    /**
     * items is varargs, so rows can be listed one by one or passed in as an array.
     */
    public SwitcherAdapter(ActionsListener listener, ListSwitchModel... items) {
        this.listener = listener;
        this.items = items;
    }

    @Override
    public SwitcherAdapter.SwitcherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_switch, parent, false);
        return new SwitcherAdapter.SwitcherViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SwitcherAdapter.SwitcherViewHolder holder, int position) {
        ListSwitchModel model = items[position];
        holder.ivIcon.setImageResource(model.getImageResourceId());
        holder.tvText.setText(model.getName());
        // A touch that did not toggle leaves the flag set; the bind's setChecked is not a user's.
        holder.fromUser = false;
        // The switch takes its state from the model; because fromUser is false here, the resulting
        // change callback does not call onCheckChanged.
        holder.scState.setChecked(model.isChecked());
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    public ListSwitchModel[] getItems() {
        return items;
    }

    /**
     * Sets every item's checked state to isChecked but renames only items[0], so it needs at least
     * one item.
     */
    public void bulkItems(boolean isChecked, int name) {
        items[0].setName(name);
        for (ListSwitchModel item : items) {
            item.setChecked(isChecked);
        }
        // Rebinds all rows, and each bind clears fromUser, so these changes are not reported as
        // user toggles.
        notifyDataSetChanged();
    }

    public interface ActionsListener {
        /**
         * Called only for check changes that follow a touch on the switch; the holder is passed
         * along with the model at that position.
         */
        void onCheckChanged(int position, ListSwitchModel item, SwitcherViewHolder holder);
        void onItemClicked(int position);
    }

    public class SwitcherViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivIcon;
        public TextView tvText;
        public SwitchCompat scState;
        /**
         * True only between a touch on the switch and the next check change or bind. It separates
         * user toggles from the setChecked call in onBindViewHolder.
         */
        private boolean fromUser;

        public SwitcherViewHolder(View view) {
            super(view);
            ivIcon = view.findViewById(R.id.ivIcon);
            // Tints the icon's background and the icon itself with fixed colours once, when the
            // holder is created, so reused holders keep the tint.
            ivIcon.getBackground().setColorFilter(ContextCompat.getColor(view.getContext(), R.color.settings_icon_bg_color), PorterDuff.Mode.SRC_IN);
            ivIcon.setColorFilter(ContextCompat.getColor(view.getContext(), R.color.settings_icon_color), PorterDuff.Mode.SRC_IN);
            tvText = view.findViewById(R.id.tvText);
            scState = view.findViewById(R.id.scState);
            scState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (fromUser) {
                        Log.e(TAG, "pressed ");
                        // The position is read when the change happens, so the model matches the
                        // row the holder is currently bound to.
                        ListSwitchModel model = items[getAdapterPosition()];
                        listener.onCheckChanged(getAdapterPosition(), model, SwitcherViewHolder.this);
                    }
                    // Cleared after every change, so a second change with no new touch is not
                    // forwarded.
                    fromUser = false;
                }
            });
            scState.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    fromUser = true;
                    // Returning false leaves the event to the switch, so it still toggles as
                    // usual.
                    return false;
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClicked(getAdapterPosition());
                }
            });
        }
    }
}
