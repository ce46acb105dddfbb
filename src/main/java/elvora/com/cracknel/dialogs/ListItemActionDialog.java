/*
 * Dialog listing action rows, each an icon and a label, built through the nested Builder. Builder
 * turns DialogItem descriptions into LinearVerticalListItem views using its own context, and build
 * hands those views and the click listener straight into the dialog's fields rather than its
 * arguments. When the root view is created, fillItemsContainer adds the rows with separators
 * between them, and a row click reports the view id and the position from setPosition to the
 * listener.
 */
package elvora.com.cracknel.dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import elvora.com.cracknel.R;
import elvora.com.cracknel.custom.views.LinearVerticalListItem;

public class ListItemActionDialog extends AppBasePickerDialogFragment implements View.OnClickListener{

    /**
     * Views made by Builder and reused each time the dialog's view is created.
     */
    private LinearVerticalListItem[] linearVerticalListItems;
    private LinearLayout itemsContainer = null;
    /**
     * Stays 0 unless setPosition is called before a row is clicked.
     */
    private int position;

    public interface ListItemActionClickedListener{
        boolean onActionItemClicked(int id, int pos, ListItemActionDialog listActionDialog );
    }

    private ListItemActionClickedListener listener = null;

    @Override
    protected void onRootViewCreated(Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        this.itemsContainer= findViewById(R.id.itemsContainer);
        fillItemsContainer();
    }

    private void fillItemsContainer(){
        // With no items, whether from a build without setItems or from an empty setItems, the
        // container stays empty.
        if(linearVerticalListItems==null || linearVerticalListItems.length<=0){
            return;
        }
        // Rows are added in order with a separator after all but the last; for 3 items the
        // container gets item, separator, item, separator, item.
        for(int i=0; i<linearVerticalListItems.length-1; i++){
            LinearVerticalListItem item = linearVerticalListItems[i];
            // Rows get a click listener only when one was set, so without a listener clicks do
            // nothing.
            if(this.listener!=null)
                item.setOnClickListener(this);

            itemsContainer.addView(item);
            View separator = LayoutInflater.from(getContext())
                    .inflate(R.layout.layout_separator_view, itemsContainer, false);
            itemsContainer.addView(separator);
        }
        LinearVerticalListItem lastItem = linearVerticalListItems[linearVerticalListItems.length-1];
        if(this.listener!=null)
            lastItem.setOnClickListener(this);

        itemsContainer.addView(lastItem);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_list_item_action;
    }

    @Override
    public void onDetach() {
        // Removing the rows frees them from this parent, since the same view instances cannot be
        // added to a new container while still attached to an old one.
        itemsContainer.removeAllViews();
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // The listener's boolean result is ignored; only rows given this click listener reach
        // here, so listener is non-null.
        listener.onActionItemClicked(v.getId(),position,this);
    }

    /**
     * Describes one row either by a drawable and text or by resource ids; fields not given stay
     * null or 0, and coinsKey is set only by the four-argument form.
     */
    public static class DialogItem {
        private int id;
        private Drawable drawable;
        private int drawableId;
        private int textId;
        private String text;
        private String coinsKey;

        private DialogItem(int id, Drawable drawable, String text) {
            this.id = id;
            this.drawable = drawable;
            this.text = text;
        }

        public DialogItem(int id, int drawableId, int textId) {
            this.id = id;
            this.drawableId = drawableId;
            this.textId = textId;
        }

        public DialogItem(int id, int drawableId, int textId, String coinsKey) {
            this.id = id;
            this.drawableId = drawableId;
            this.textId = textId;
            this.coinsKey = coinsKey;
        }

        public static DialogItem newInstance(int id, Drawable drawable, String text){
            return new DialogItem(id,drawable, text);
        }
        public static DialogItem newInstance(int id, int drawableId, int textId){
            return new DialogItem(id,drawableId, textId);
        }

        public static DialogItem newInstance(int id, int drawableId, int textId, String coinsKey){
            return new DialogItem(id,drawableId, textId,coinsKey);
        }
    }

    public static class Builder{

        private ListItemActionClickedListener listener;
        private Context context;
        private LinearVerticalListItem[] linearVerticalListItems;
        @ColorInt private int iconBackgroundColor;


        public Builder(Context context){
            this.context=context;
        }

        public Builder setItems( DialogItem... items){
            this.linearVerticalListItems = new LinearVerticalListItem[items.length];

             for(int i=0; i<items.length; i++){
                 DialogItem it = items[i];
                 // A given drawable or text wins; otherwise the resource ids are resolved with the
                 // Builder's context.
                 LinearVerticalListItem item = new LinearVerticalListItem.Builder(context)
                                 .setId(it.id)
                                 .setCoinsKey(it.coinsKey)
                                 .setDrawable((it.drawable!=null)? it.drawable:ContextCompat.getDrawable(context,it.drawableId))
                                 .setText((it.text!=null)?it.text:context.getString(it.textId))
                                 .build();
                linearVerticalListItems[i]=item;
             }
             return this;
        }


        public Builder setListener(ListItemActionClickedListener listener){
            this.listener=listener;
            return this;
        }

        /**
         * Nothing goes into the arguments, so the items and listener live only in the fields of
         * this instance.
         */
        public ListItemActionDialog build(){
            ListItemActionDialog dialog = new ListItemActionDialog();
            dialog.linearVerticalListItems = this.linearVerticalListItems;
            dialog.listener=this.listener;
            return dialog;
        }

        public Builder setIconBackgroundColor(@ColorInt int iconBackgroundColor){
            this.iconBackgroundColor=iconBackgroundColor;
            return this;
        }

    }


    public void setPosition(int position) {
        this.position = position;
    }
}
