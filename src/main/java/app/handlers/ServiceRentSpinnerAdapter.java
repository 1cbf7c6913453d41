/*
 * Spinner adapter for the rent screen that shows only the first count strings of its list. The row
 * whose position equals the number of variant options is the header entry and gets grey text.
 */
package app.handlers;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lordedor.indojek.R;
import com.lordedor.indojek.ServiceRent;

import java.util.ArrayList;

public final class ServiceRentSpinnerAdapter extends ArrayAdapter<String> {

    public final int count;
    public final ServiceRent rent;

    public ServiceRentSpinnerAdapter(ServiceRent rent, ServiceRent context, ArrayList<String> list, int count) {
        super(context, R.layout.inc_spinner_service_variant, list);
        this.rent = rent;
        this.count = count;
    }

    @Override
    public int getCount() {
        // Returning count instead of the list size hides any entries beyond it, so count must not
        // exceed the list size.
        return this.count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows keep the default styling, except for the one at index variantOptions.length.
        View view = super.getView(position, convertView, parent);

        //txt header
        if (position == this.rent.variantOptions.length) {
            ((TextView) view).setTextColor(Color.parseColor("#999999"));
        }

        return view;
    }
}
