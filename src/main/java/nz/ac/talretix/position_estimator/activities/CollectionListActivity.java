/*
 * Lists stored sample collections and lets the user open, rename, delete or import them, with a
 * drawer leading to other screens. onResume loads the collections on a GetCollectionsThread, and
 * onSampleCollectionsLoaded rebuilds the RecyclerView adapter from the result. Rename and delete
 * run on worker threads and report back only through broadcasts, which the receiver turns into a
 * reload or a toast. A CSV file picked in the browser or passed by an ACTION_VIEW intent is
 * imported under a name confirmed in a dialog. Drawer taps only record a screen; onUpdate starts
 * it.
 */
package nz.ac.talretix.position_estimator.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nz.ac.talretix.gpsapp.R;
import nz.ac.talretix.position_estimator.adapters.CollectionAdapter;
import nz.ac.talretix.position_estimator.callback.Callback;
import nz.ac.talretix.position_estimator.database.DatabaseManager;
import nz.ac.talretix.position_estimator.database.access_threads.DeleteCollectionThread;
import nz.ac.talretix.position_estimator.database.access_threads.GetCollectionsThread;
import nz.ac.talretix.position_estimator.database.access_threads.UpdateCollectionThread;
import nz.ac.talretix.position_estimator.database.models.SampleCollection;
import nz.ac.talretix.position_estimator.util.CollectionOptionsDialog;
import nz.ac.talretix.position_estimator.util.FileBrowserDialog;
import nz.ac.talretix.position_estimator.estimator.DialogFactory;
import nz.ac.talretix.position_estimator.estimator.DrawerListenerFactory;
import nz.ac.talretix.position_estimator.estimator.IntentFactory;
import nz.ac.talretix.position_estimator.sensor.CsvFileBuilder;
import nz.ac.talretix.position_estimator.sensor.InputUtils;

public class CollectionListActivity extends AppCompatActivity implements Callback, GetCollectionsThread.SampleCollectionsCallback, CollectionOptionsDialog.CollectionOptionsListener, FileBrowserDialog.FileSelectedListener {
    @BindString(R.string.error_no_name)
    String mNoNameStr;
    @BindString(R.string.error_collection_exists)
    String mNameExistsStr;
    @BindString(R.string.err_msg_fail_create_from_file)
    String mFailSaveMsg;
    @BindString(R.string.error_msg_fail_update_collection)
    String mFailUpdateMsg;
    @BindString(R.string.negative_btn_default)
    String mCancelBtn;
    @BindString(R.string.delete_dialog_title)
    String mDeleteDialogTitle;
    @BindString(R.string.delete_dialog_body)
    String mDeleteDialogBody;
    @BindString(R.string.delete_dialog_positive_btn)
    String mDeleteDialogOkBtn;
    @BindString(R.string.save_locations_dialog_title)
    String mSaveDialogTitle;
    @BindString(R.string.save_dialog_positive_btn)
    String mSaveDialogOkBtn;
    @BindString(R.string.edit_dialog_title)
    String mEditDialogTitle;
    @BindString(R.string.edit_dialog_positive_btn)
    String mEditDialogOkBtn;
    @BindString(R.string.collections_list_toolbar)
    String mToolbarTitle;
    @BindView(R.id.collection_list)
    RecyclerView mCollectionListView;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.navigation_view)
    NavigationView mNavigationView;
    @BindView(R.id.navigation_view_footer)
    NavigationView mNavigationViewFooter;
    @BindView(R.id.drawer)
    DrawerLayout mDrawerLayout;
    private final String logTag = "CollectionList";
    /**
     * Created once in initRecyclerView and shared with every adapter built in showCollections. It
     * must exist before the first load, which onResume starts after onCreate.
     */
    private List<SampleCollection> collections;
    /**
     * Row taps open the detail screen; long presses open the options dialog for that collection.
     */
    private final CollectionAdapter.CollectionListener collectionListener = new CollectionAdapter.CollectionListener() {
        @Override
        public void onCollectionClick(SampleCollection collection) {
            openViewActivity(collection);
        }

        @Override
        public void onCollectionLongClick(SampleCollection collection) {
            showCollectionMenu(collection);
        }
    };
    /**
     * Shared by the main and footer navigation views. It only records the choice and closes the
     * drawer, so nothing is started here; onUpdate acts on the choice. Unknown ids clear it, so a
     * later onUpdate does nothing.
     */
    private final NavigationView.OnNavigationItemSelectedListener drawerListener = new NavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.display_about_item:
                    selectedScreen = IntentFactory.ActivityType.ABOUT_ACTIVITY;
                    break;
                case R.id.display_record_item:
                    selectedScreen = IntentFactory.ActivityType.RECORD_ACTIVITY;
                    break;
                case R.id.display_measure_item:
                    selectedScreen = IntentFactory.ActivityType.CALCULATE_DISTANCE_ACTIVITY;
                    break;
                case R.id.display_settings_item:
                    selectedScreen = IntentFactory.ActivityType.SETTINGS_ACTIVITY;
                    break;
                default:
                    selectedScreen = null;
                    break;
            }
            mDrawerLayout.closeDrawers();
            return true;
        }
    };
    private IntentFilter intentFilter = new IntentFilter();
    /**
     * Pending drawer destination, or null for none. It is written by drawerListener and read and
     * cleared by onUpdate.
     */
    private IntentFactory.ActivityType selectedScreen;
    /**
     * Any OK broadcast, or a failed update, reloads the whole list. Save and update failures show
     * a toast. Other registered actions change nothing here.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("nz.ac.talretix.position_estimator.database.access_threads.DeleteCollectionThread.DELETE_COLLECTION_OK".equals(action) || "nz.ac.talretix.position_estimator.database.access_threads.SaveCollectionThread.SAVE_COLLECTION_OK".equals(action) || "nz.ac.talretix.position_estimator.database.access_threads.UpdateCollectionThread.UPDATE_COLLECTION_OK".equals(action)) {
                //update view
                loadCollections();
            } else if ("nz.ac.talretix.position_estimator.database.access_threads.SaveCollectionThread.SAVE_COLLECTION_FAIL".equals(action)) {
                //display an error
                Toast toast = Toast.makeText(CollectionListActivity.this, mFailSaveMsg, Toast.LENGTH_SHORT);
                toast.show();
            } else if ("nz.ac.talretix.position_estimator.database.access_threads.UpdateCollectionThread.UPDATE_COLLECTION_FAIL".equals(action)) {
                // reloaded so a name that was not stored is not shown
                loadCollections();
                Toast toast = Toast.makeText(CollectionListActivity.this, mFailUpdateMsg, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    };

    @OnClick(R.id.open_file_btn)
    public void onOpenFileBtnClick() {
        // The chosen file comes back through onFileSelected, since this activity is set as the
        // listener.
        FileBrowserDialog dialog = new FileBrowserDialog(this);
        dialog.setListener(this);
        dialog.setExtensionFilter("csv");
        dialog.show();
    }

    @Override
    public void onFileSelected(File file) {
        showSaveDialog(file);
    }

    /**
     * Shared by the file-browser path and the ACTION_VIEW path.
     */
    private void showSaveDialog(final File file) {
        DialogFactory factory = new DialogFactory();
        // The name field is prefilled with the file name up to its first dot. For example,
        // "walk.2.csv" gives "walk" and "track.csv" gives "track".
        String title = file.getName().split("\\.")[0];
        final AlertDialog dialog = factory.createEditTextDialog(this, title, mSaveDialogTitle, mSaveDialogOkBtn, mCancelBtn);
        dialog.setOnShowListener(createSaveDialogListener(dialog,file));
        dialog.show();
        InputUtils.hideKeyboard(this);
    }

    /**
     * Button listeners are attached in onShow because an AlertDialog creates its buttons only when
     * shown. A listener set directly on the positive button also stops the dialog from closing on
     * its own, so a validation error can stay visible.
     */
    private DialogInterface.OnShowListener createSaveDialogListener(final AlertDialog dialog, final File file) {
        return new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                EditText nameInput = (EditText) dialog.findViewById(R.id.edit_text_dialog_input);
                final TextInputLayout layout = (TextInputLayout) dialog.findViewById(R.id.edit_text_dialog_layout);
                DrawerListenerFactory listenerFactory = new DrawerListenerFactory();
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(createSaveClickListener(dialog, nameInput, layout, file));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(listenerFactory.createDismissingClickListener(getApplicationContext(), layout, dialog));
            }
        };
    }

    /**
     * The trimmed name is checked in order: first empty, then already used according to
     * DatabaseManager.findCollectionByName. Either failure sets an error on the layout and leaves
     * the dialog open. For example, "  Walk  " is checked and imported as "Walk".
     */
    private View.OnClickListener createSaveClickListener(final AlertDialog dialog, final EditText nameInput, final TextInputLayout layout, final File file) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseManager manager = DatabaseManager.getInstance();
                String name = nameInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    layout.setError(mNoNameStr);
                } else if (manager.findCollectionByName(name) != null) {
                    layout.setError(mNameExistsStr);
                } else {
                    CsvFileBuilder csvFileBuilder = new CsvFileBuilder(CollectionListActivity.this);
                    // The list is not changed here. It is reloaded only when the receiver gets
                    // SAVE_COLLECTION_OK, and SAVE_COLLECTION_FAIL shows a toast instead.
                    csvFileBuilder.importCsvFile(Uri.fromFile(file), name);
                    InputUtils.clearInputError(getApplicationContext(), layout);
                    dialog.dismiss();
                }
            }
        };
    }

    /**
     * A null array yields an empty list. A new adapter is built for every load instead of
     * notifying the old one. The list the shown adapter holds is changed on the UI thread only.
     */
    private void showCollections(final SampleCollection[] collections) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CollectionListActivity.this.collections.clear();
                if (collections != null) {
                    CollectionListActivity.this.collections.addAll(Arrays.asList(collections));
                }
                final CollectionAdapter adapter = new CollectionAdapter(CollectionListActivity.this.collections, collectionListener);
                mCollectionListView.setAdapter(adapter);
            }
        });
    }

    @Override
    public void onSampleCollectionsLoaded(SampleCollection[] collections) {
        showCollections(collections);
    }

    private void openViewActivity(SampleCollection collection) {
        Intent intent = IntentFactory.createIntent(this, IntentFactory.ActivityType.DISPLAY_COLLECTION_ACTIVITY);
        // For this putExtra overload to compile, SampleCollection must be Parcelable or
        // Serializable.
        intent.putExtra("nz.ac.talretix.position_estimator.activities.ViewCollectionActivity.ARGS_COLLECTION", collection);
        startActivity(intent);
    }

    private void showCollectionMenu(SampleCollection collection) {
        CollectionOptionsDialog dialog = new CollectionOptionsDialog();
        // This activity is passed to the dialog as its CollectionOptionsListener; the
        // onDeleteRequested and onEditRequested methods below lead to the delete and rename
        // dialogs.
        dialog.setup(this, collection);
        dialog.show();
    }

    @Override
    public void onDeleteRequested(SampleCollection collection) {
        showDeleteDialog(collection);
    }

    private void showDeleteDialog(SampleCollection collection) {
        DialogFactory factory = new DialogFactory();
        // The message joins body, a space, the name and a question mark. For example, body
        // "Delete" and name "Walk" give "Delete Walk?".
        final AlertDialog dialog = factory.createMessageDialog(this, mDeleteDialogBody + " " + collection.name + "?", mDeleteDialogTitle, mDeleteDialogOkBtn, mCancelBtn);
        dialog.setOnShowListener(createDeleteDialogListener(dialog, collection));
        dialog.show();
    }

    private DialogInterface.OnShowListener createDeleteDialogListener(final AlertDialog dialog, final SampleCollection collection) {
        return new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Only the positive button is replaced, after show for the same reason as in the
                // save dialog. The negative button keeps whatever DialogFactory gave it.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(createDeleteClickListener(dialog, collection));
            }
        };
    }

    private View.OnClickListener createDeleteClickListener(final AlertDialog dialog, final SampleCollection collection) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete runs off the UI thread and is keyed by id. The row stays until
                // DELETE_COLLECTION_OK reaches the receiver and triggers a reload, but the dialog
                // closes at once without waiting.
                DeleteCollectionThread deleteThread = new DeleteCollectionThread(collection.id, getApplicationContext());
                new Thread(deleteThread).start();
                dialog.dismiss();
            }
        };
    }


    @Override
    public void onEditRequested(final SampleCollection collection) {
        showEditDialog(collection);
    }

    private void showEditDialog(SampleCollection collection) {
        final AlertDialog dialog = new DialogFactory().createEditTextDialog(this, collection.name, mEditDialogTitle, mEditDialogOkBtn, mCancelBtn);
        dialog.setOnShowListener(createEditDialogListener(dialog, collection));
        dialog.show();
        InputUtils.hideKeyboard(this);
    }

    private DialogInterface.OnShowListener createEditDialogListener(final AlertDialog dialog, final SampleCollection collection) {
        return new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                EditText nameInput = (EditText) dialog.findViewById(R.id.edit_text_dialog_input);
                final TextInputLayout layout = (TextInputLayout) dialog.findViewById(R.id.edit_text_dialog_layout);
                DrawerListenerFactory listenerFactory = new DrawerListenerFactory();
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(createRenameClickListener(nameInput, layout, dialog, collection));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(listenerFactory.createDismissingClickListener(getApplicationContext(), nameInput, dialog));
            }
        };
    }

    /**
     * Checks run in this order: an unchanged name closes the dialog with no write, so keeping the
     * current name is not reported as taken; then empty; then a name already in use. For example,
     * "Walk" renamed to "Walk" just closes, while "" shows the no-name error.
     */
    private View.OnClickListener createRenameClickListener(final EditText nameInput, final TextInputLayout layout, final AlertDialog dialog, final SampleCollection collection) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseManager manager = DatabaseManager.getInstance();
                String name = nameInput.getText().toString().trim();
                if (name.compareTo(collection.name) == 0) {
                    InputUtils.clearInputError(getApplicationContext(), layout);
                    dialog.dismiss();
                } else if (TextUtils.isEmpty(name)) {
                    layout.setError(mNoNameStr);
                } else if (manager.findCollectionByName(name) != null) {
                    layout.setError(mNameExistsStr);
                } else {
                    // The collection object is changed in place before the update thread is
                    // started with it.
                    collection.name = name;
                    UpdateCollectionThread thread = new UpdateCollectionThread(collection, getApplicationContext());
                    new Thread(thread).start();
                    InputUtils.clearInputError(getApplicationContext(), layout);
                    dialog.dismiss();
                }
            }
        };
    }

    /**
     * Called from onStart and paired with unregisterReceiver in onStop, so broadcasts are handled
     * only while the activity is started. Ordinary broadcasts sent while it is stopped are not
     * delivered here.
     */
    private void registerReceivers() {
        intentFilter.addAction("nz.ac.talretix.position_estimator.database.access_threads.DeleteCollectionThread.DELETE_COLLECTION_OK");
        intentFilter.addAction("nz.ac.talretix.position_estimator.database.access_threads.SaveCollectionThread.SAVE_COLLECTION_OK");
        intentFilter.addAction("nz.ac.talretix.position_estimator.database.access_threads.SaveCollectionThread.START_SAVE_COLLECTION");
        intentFilter.addAction("nz.ac.talretix.position_estimator.database.access_threads.SaveCollectionThread.SAVE_COLLECTION_FAIL");
        intentFilter.addAction("nz.ac.talretix.position_estimator.database.access_threads.UpdateCollectionThread.UPDATE_COLLECTION_OK");
        intentFilter.addAction("nz.ac.talretix.position_estimator.database.access_threads.UpdateCollectionThread.UPDATE_COLLECTION_FAIL");
        registerReceiver(receiver, intentFilter);
    }

    /**
     * If the activity was opened by an ACTION_VIEW intent carrying data, the URI's path is treated
     * as a file path and goes straight to the save dialog. Other launches skip this.
     */
    private void handleViewIntent() {
        Intent intent = getIntent();
        final String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action) && intent.getData() != null) {
            Uri uri = intent.getData();
            File file = new File(uri.getPath());
            showSaveDialog(file);
        }
    }

    private void initRecyclerView() {
        collections = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        mCollectionListView.setLayoutManager(layoutManager);
        mCollectionListView.setItemAnimator(new DefaultItemAnimator());
    }

    private void initToolbar() {
        mToolbar.setTitle(mToolbarTitle);
        setSupportActionBar(mToolbar);
    }

    private void initNavigation() {
        mNavigationView.inflateMenu(R.menu.drawer_body_collections);
        mNavigationView.setNavigationItemSelectedListener(drawerListener);
        mNavigationViewFooter.setNavigationItemSelectedListener(drawerListener);
    }

    private void initDrawer() {
        // This activity is handed in as the Callback; onUpdate is where a recorded drawer choice
        // takes effect.
        DrawerLayout.DrawerListener drawerListener = new DrawerListenerFactory().createDrawerListener(this);
        mDrawerLayout.addDrawerListener(drawerListener);
        // The toggle puts the drawer icon on the toolbar, and syncState matches that icon to the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.open_drawer, R.string.close_drawer);
        toggle.setDrawerIndicatorEnabled(true);
        toggle.syncState();
    }

    /**
     * Reads all collections off the UI thread. The result comes back through
     * onSampleCollectionsLoaded rather than as a return value.
     */
    private void loadCollections() {
        GetCollectionsThread thread = new GetCollectionsThread(this);
        (new Thread(thread)).start();
    }

    /**
     * Starts the screen recorded by drawerListener, then clears it so a repeated call does
     * nothing. About and Settings open on top of this list, while Record and Calculate-distance
     * replace it because the activity finishes. For example, choosing Record starts that screen
     * and closes this one.
     */
    @Override
    public void onUpdate() {
        if (selectedScreen != null) {
            startActivity(IntentFactory.createIntent(this, selectedScreen));
            if (selectedScreen != IntentFactory.ActivityType.ABOUT_ACTIVITY && selectedScreen != IntentFactory.ActivityType.SETTINGS_ACTIVITY) {
                selectedScreen = null;
                finish();
            }
            selectedScreen = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_list_activity);
        ButterKnife.bind(this);
        initRecyclerView();
        initToolbar();
        initNavigation();
        initDrawer();
        // Runs last, after binding, because the save dialog it may open uses the bound strings.
        handleViewIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made while another screen was in front,
        // including results whose broadcasts arrived while the receiver was unregistered.
        loadCollections();
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerReceivers();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }
}
