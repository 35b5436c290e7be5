/*
 * Looks up CollectionListActivity's layout views and string resources once, in the constructor,
 * and writes them into the activity's fields. It also routes clicks on the open-file button to
 * onOpenFileBtnClick. Required lookups raise an error when an id is missing or has the wrong type.
 * unbind may run only once: it clears the view fields and the click listener, and leaves the
 * string fields as they are.
 */
package nz.ac.talretix.position_estimator.activities;

import android.content.Context;
import android.content.res.Resources;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import nz.ac.talretix.gpsapp.R;

public class CollectionListActivity_ViewBinding implements Unbinder {
  private CollectionListActivity target;

  /**
   * Kept so that unbind can detach the click listener, because the activity has no field for this
   * button.
   */
  private View openFileBtn;

  public CollectionListActivity_ViewBinding(final CollectionListActivity target, View source) {
    this.target = target;

    View view;
    target.mCollectionListView = Utils.findRequiredViewAsType(source, R.id.collection_list, "field 'mCollectionListView'", RecyclerView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mNavigationView = Utils.findRequiredViewAsType(source, R.id.navigation_view, "field 'mNavigationView'", NavigationView.class);
    target.mNavigationViewFooter = Utils.findRequiredViewAsType(source, R.id.navigation_view_footer, "field 'mNavigationViewFooter'", NavigationView.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer, "field 'mDrawerLayout'", DrawerLayout.class);
    // The quoted text names the bound method, so an error about a missing open_file_btn view
    // points to onOpenFileBtnClick.
    view = Utils.findRequiredView(source, R.id.open_file_btn, "method 'onOpenFileBtnClick'");
    openFileBtn = view;
    // The debouncing listener drops clicks that arrive before an earlier click has been
    // dispatched, so a quick double tap calls onOpenFileBtnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onOpenFileBtnClick();
      }
    });
    // Strings are resolved through the source view's context, so they match that context's current
    // locale.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.mToolbarTitle = res.getString(R.string.collections_list_toolbar);
    target.mNameExistsStr = res.getString(R.string.error_collection_exists);
    target.mNoNameStr = res.getString(R.string.error_no_name);
    target.mSaveDialogTitle = res.getString(R.string.save_locations_dialog_title);
    target.mSaveDialogOkBtn = res.getString(R.string.save_dialog_positive_btn);
    target.mCancelBtn = res.getString(R.string.negative_btn_default);
    target.mFailSaveMsg = res.getString(R.string.err_msg_fail_create_from_file);
    target.mFailUpdateMsg = res.getString(R.string.error_msg_fail_update_collection);
    target.mEditDialogTitle = res.getString(R.string.edit_dialog_title);
    target.mDeleteDialogTitle = res.getString(R.string.delete_dialog_title);
    target.mDeleteDialogBody = res.getString(R.string.delete_dialog_body);
    target.mDeleteDialogOkBtn = res.getString(R.string.delete_dialog_positive_btn);
    target.mEditDialogOkBtn = res.getString(R.string.edit_dialog_positive_btn);
  }

  @Override
  public void unbind() {
    CollectionListActivity target = this.target;
    // Clearing target before the fields means a second unbind throws instead of quietly clearing
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCollectionListView = null;
    target.mToolbar = null;
    target.mNavigationView = null;
    target.mNavigationViewFooter = null;
    target.mDrawerLayout = null;

    // The anonymous listener captures target, so removing it stops the button from keeping the
    // activity reachable.
    openFileBtn.setOnClickListener(null);
    openFileBtn = null;
  }
}
