/*
 * Keeps a live list of the children under one Realtime Database reference and shows each as a
 * single text row. The constructor reads the element class from the subclass's generic superclass.
 * It then registers a value listener that rebuilds items from each full snapshot and asks the list
 * to redraw. cleanup removes that same listener, so call it before the adapter is dropped.
 */
package adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;

/**
 * List adapter over the children of a Realtime Database reference, read as the subclass's type
 * argument and shown one text row each.
 */
public abstract class DatabaseListAdapter<T> extends BaseAdapter {
    public final Activity activity;
    public final ArrayList<T> items = new ArrayList<>();
    private final DatabaseReference ref;
    private final ValueEventListener listener;

    @SuppressWarnings("unchecked")
    public DatabaseListAdapter(Activity activity, DatabaseReference ref) {
        this.activity = activity;
        this.ref = ref;
        // Needs a direct subclass that names a concrete type argument, such as one declared with
        // ChatMessage. Otherwise one of the casts fails while the adapter is being built.
        final Class<T> modelClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        listener = new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) {
                // Every change delivers the whole node, so the list is cleared and rebuilt in the
                // database's child order rather than patched.
                items.clear();
                for (DataSnapshot child : snapshot.getChildren()) items.add(child.getValue(modelClass));
                notifyDataSetChanged();
            }
            // A cancelled listener leaves the last loaded items and the list as they were.
            @Override public void onCancelled(DatabaseError error) { }
        };
        ref.addValueEventListener(listener);
    }

    /** Stops the updates; the owning screen calls it when it is destroyed. */
    public void cleanup() {
        ref.removeEventListener(listener);
    }

    @Override public int getCount() { return items.size(); }
    @Override public T getItem(int position) { return items.get(position); }
    @Override public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is passed in, and the platform one-line layout is
        // inflated only otherwise. The row text comes from String.valueOf of the item; a
        // ChatMessage shows as "sender: message" and a null item as "null".
        if (convertView == null) convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(String.valueOf(getItem(position)));
        return convertView;
    }
}
