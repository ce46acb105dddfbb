/*
 * Supplies country names to a dropdown and narrows them to those starting with the typed text. The
 * list given to the constructor is also the ArrayAdapter's backing list, so the filter's clear and
 * addAll rewrite countries and getCount follows it. allCountries is a copy taken once and is what
 * each filtering run searches. Rows reuse a ViewHolder kept in the view's tag.
 */
package elvora.com.cracknel.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CountriesDropdownAdapter extends ArrayAdapter<String> {
    private static final String TAG = "CountriesAdapter";
    private List<String> countries, suggestions, allCountries;

    private Filter filter = null;

    public CountriesDropdownAdapter(Context context, List<String> stringList) {
        super(context, android.R.layout.select_dialog_item, stringList);
        this.countries = stringList;
        // Taken before any filtering, so the full set survives the filter clearing countries.
        allCountries = new ArrayList<>(countries);
        suggestions = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();

            // ArrayAdapter inflates select_dialog_item; its text1 view is then cached in the
            // holder.
            convertView = super.getView(position, convertView, parent);
            holder.title = convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getItem reads the backing list, so after filtering it shows the matching entry for this
        // position.
        holder.title.setText(getItem(position));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            initFilter();
        }
        return filter;
    }

    private void initFilter() {
        filter = new MyFilter();
    }

    private class MyFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            Log.d(TAG, "FilterResults: " + constraint);
            // Each run fills a new suggestions list, so the one handed out as results.values is not
            // changed while the UI thread copies it.
            suggestions = new ArrayList<>();
            for(String item : allCountries) {
                // Case-insensitive prefix match: "ge" keeps "Germany" but not "Niger"; a null
                // constraint matches nothing and gives zero results.
                if(constraint != null && item.toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                    suggestions.add(item);
                }
            }

            FilterResults results = new FilterResults();
            results.values = suggestions;
            results.count = suggestions.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            clear();

            List<String> filteredList = (List<String>) results.values;
            // With no matches the list stays cleared and the dropdown is told its data is invalid;
            // otherwise the matches refill the backing list.
            if(results.count == 0) {
                notifyDataSetInvalidated();
            } else {
                addAll(filteredList);
                notifyDataSetChanged();
            }
        }
    }


    public static class ViewHolder {
        public TextView title;
    }
}
