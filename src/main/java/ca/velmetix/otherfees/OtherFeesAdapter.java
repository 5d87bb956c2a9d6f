/*
 * Turns each OtherFee in the list into a row that shows its label, its description and its amount
 * as currency. Rows are recycled, so every bound field is set on each call, including whether the
 * description is visible.
 */
package ca.velmetix.otherfees;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ca.velmetix.R;
import ca.velmetix.rates.CurrencyFormats;

class OtherFeesAdapter extends ArrayAdapter<OtherFee> {
    OtherFeesAdapter(Context context, int layout) {
        super(context, layout);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Inflate layout if necessary
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated without a parent, which is why the lint warning is suppressed; the list
            // attaches the row itself.
            view = inflater.inflate(R.layout.other_fees_item, null);
        }

        OtherFee fee = getItem(position);

        if (fee != null) {
            TextView name = view.findViewById(R.id.fee);
            TextView description = view.findViewById(R.id.feeDescription);
            TextView cost = view.findViewById(R.id.cost);
            name.setText(fee.getLabel());

            if (fee.getDescription().equals(""))
                description.setVisibility(View.GONE);
            else {
                // Made visible again because a recycled row may have been hidden by an earlier fee
                // with an empty description.
                description.setVisibility(View.VISIBLE);
                description.setText(fee.getDescription());
            }

            cost.setText(CurrencyFormats.currencyFormat.format(fee.getAmount()));
        }

        return view;
    }
}
