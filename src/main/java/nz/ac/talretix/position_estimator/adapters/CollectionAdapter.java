/*
 * Binds a list of collections to RecyclerView rows that show each collection's name, and forwards
 * row taps and long presses to a CollectionListener. The list is kept as the same reference the
 * caller passed, so the item count and rows follow whatever the caller puts in it.
 */
package nz.ac.talretix.position_estimator.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import nz.ac.talretix.gpsapp.R;
import nz.ac.talretix.position_estimator.database.models.SampleCollection;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.CollectionViewHolder> {
    public interface CollectionListener {
        void onCollectionClick(SampleCollection collection);
        void onCollectionLongClick( SampleCollection collection);
    }
    private List<SampleCollection> collections;
    private CollectionListener listener;
    public CollectionAdapter(List<SampleCollection> collections, CollectionListener listener) {
        this.collections = collections;
        this.listener = listener;
    }
    @Override
    public int getItemCount() {
        return collections.size();
    }

    @Override
    public CollectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView adds the row to its parent itself.
        final View view = inflater.inflate(R.layout.collection_list_row, parent, false);
        CollectionViewHolder holder = new CollectionViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(CollectionViewHolder holder, int position) {
        final SampleCollection collection = collections.get(position);
        holder.nameView.setText(collection.name);
        holder.collectionId = collection.id;
        // Listeners are set on every bind, so a recycled holder reports the collection now at its
        // position, not the one it was first bound to.
        holder.bindListeners(collections.get(position), listener);
    }

    public class CollectionViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public int collectionId;
        public CollectionViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.collection_name);
        }
        public void bindListeners(final SampleCollection collection, final CollectionListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCollectionClick(collection);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onCollectionLongClick(collection);
                    // Returning true consumes the long press, so a click is not also delivered to
                    // the listener above.
                    return true;
                }
            });
        }
    }
}
