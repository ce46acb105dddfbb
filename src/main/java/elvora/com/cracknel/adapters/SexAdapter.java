/*
 * Supplies gender choices to a dropdown from a Gender array instead of the ArrayAdapter's own
 * list: getCount is the array length, and getItem resolves each entry's label text through the
 * stored context on every call.
 */
package elvora.com.cracknel.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import elvora.com.cracknel.R;
import elvora.com.cracknel.enums.Gender;

public class SexAdapter extends ArrayAdapter<String> {

    private Gender[] items;
    private Context context;

    public SexAdapter(Context context, Gender[] items) {
        super(context, R.layout.item_dropdown_simple);

        this.items = items;
        this.context = context;
    }

    @Override
    public String getItem(int position) {
        return items[position].label.getText(context);
    }

    @Override
    public int getCount() {
        return items.length;
    }

}
