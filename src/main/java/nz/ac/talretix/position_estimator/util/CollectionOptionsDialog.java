/*
 * Shows a dialog titled with a collection's name that offers edit and delete actions, each
 * reachable from an icon and a label, and passes the choice to the activity before closing. setup
 * must run before show. It stores the listener and the collection and builds the dialog that the
 * click handlers and show depend on.
 */
package nz.ac.talretix.position_estimator.util;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import nz.ac.talretix.gpsapp.R;
import nz.ac.talretix.position_estimator.database.models.SampleCollection;

public class CollectionOptionsDialog {


    public interface CollectionOptionsListener {
        void onEditRequested(SampleCollection collection);

        void onDeleteRequested(SampleCollection collection);
    }

    private CollectionOptionsListener listener;
    private AlertDialog dialog;
    private SampleCollection collection;
    /**
     * Both listeners read the fields at click time, so they act on the collection stored by the
     * latest setup.
     */
    private final View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onDeleteRequested(collection);
            dialog.dismiss();
        }
    };
    private final View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onEditRequested(collection);
            dialog.dismiss();
        }
    };


    /**
     * The views are looked up on the dialog itself, which contains the inflated layout only once
     * it has been shown; that is why show binds them after dialog.show().
     */
    private void bindClickListeners() {
        ((ImageView)dialog.findViewById(R.id.edit_img)).setOnClickListener(editClickListener);
        ((TextView)dialog.findViewById(R.id.edit_text)).setOnClickListener(editClickListener);
        ((ImageView)dialog.findViewById(R.id.delete_img)).setOnClickListener(deleteClickListener);
        ((TextView)dialog.findViewById(R.id.delete_text)).setOnClickListener(deleteClickListener);
    }


    public void show() {
        dialog.show();
        bindClickListeners();
    }


    public void setup(Activity activity, SampleCollection collection) {
        // The activity must implement CollectionOptionsListener, or this cast throws
        // ClassCastException.
        this.listener = (CollectionOptionsListener)activity;
        this.collection = collection;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(collection.name);
        builder.setView(activity.getLayoutInflater().inflate(R.layout.collection_interaction_dialog, null));
        dialog = builder.create();

    }
}
