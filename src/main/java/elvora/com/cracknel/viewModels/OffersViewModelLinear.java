/*
 * Shows an OffersModel as one line of text with a coins drawable, inside the shared linear row
 * from SimpleItemViewModel. The offer_string resource is formatted with the coins, the cost and
 * the currency, parsed as HTML, then turned back into plain text with toString. Entities become
 * characters, but any styling in the string is dropped.
 */
package elvora.com.cracknel.viewModels;

import android.os.Build;
import android.text.Html;

import androidx.core.content.ContextCompat;

import elvora.com.cracknel.R;
import elvora.com.cracknel.models.OffersModel;

public class OffersViewModelLinear extends SimpleItemViewModel<OffersModel> {

    public OffersViewModelLinear(OffersModel offer) {
        super(offer);
    }

    @Override
    public void initViewHolder(SimpleItemViewHolder viewHolder) {
        // A null or empty currency falls back to the euro HTML entity, which becomes the euro sign
        // once Html.fromHtml parses it.
        String currency = (item.getCurrency() != null && !item.getCurrency().isEmpty()) ? item.getCurrency() : "&euro;";
        // The Html.fromHtml overload that takes a flags argument exists only from API 24 (N).
        // Older versions use the one-argument form, and both branches format the same text.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            viewHolder.getItemView().setText(
                    Html.fromHtml(
                            viewHolder.getContext().getString(
                                    R.string.offer_string,
                                    item.getCoins(),
                                    item.getCost(),
                                    currency
                            ),
                            Html.FROM_HTML_MODE_LEGACY
                    ).toString()
            );
        } else {
            viewHolder.getItemView().setText(
                    Html.fromHtml(
                            viewHolder.getContext().getString(
                                    R.string.offer_string,
                                    item.getCoins(),
                                    item.getCost(),
                                    currency
                            )
                    ).toString()
            );
        }
        // The drawable is the same for every offer and is set again on each bind.
        viewHolder.getItemView().setDrawable(ContextCompat.getDrawable(viewHolder.getContext(), R.drawable.payment_coins));
    }
}
