/*
 * Adapts collections to a spinner, showing each collection's name in both the closed view and the
 * drop-down list. Both paths share createView. It inflates a row only when no view is offered for
 * reuse and keeps that row's holder in the view's tag.
 */
package nz.ac.talretix.position_estimator.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import nz.ac.talretix.gpsapp.R;
import nz.ac.talretix.position_estimator.database.models.SampleCollection;

public class SampleCollectionAdapter extends ArrayAdapter<SampleCollection> {
    public SampleCollectionAdapter(Context context, List<SampleCollection> objects) {
        super(context, R.layout.spinner_item, objects);
    }
    private View createView(int position, View convertView, ViewGroup parent) {
        // getContext() must be an Activity; any other Context, such as the application context,
        // makes this cast fail.
        LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
        SpinnerViewHolder holder;
        if(convertView == null) {
            View view = inflater.inflate(R.layout.spinner_item, parent, false);
            holder = new SpinnerViewHolder(view);
            view.setTag(holder);
            convertView = view;
        } else {
            // A reused view was created by this method, so its tag holds a SpinnerViewHolder.
            holder = (SpinnerViewHolder) convertView.getTag();
        }
        SampleCollection collection = getItem(position);
        holder.getTextView().setText(collection.name);
        return convertView;
    }
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent);
    }
    private class SpinnerViewHolder {
        private View rootView;
        private TextView textView;
        public SpinnerViewHolder(View rootView) {
            this.rootView = rootView;
        }
        public TextView getTextView() {
            // The TextView is looked up on first use and cached for later binds of the same row.
            if(textView == null) {
                textView = (TextView) rootView.findViewById(R.id.spinner_textView);
            }
            return textView;
        }
    }
}
