/*
 * Lets the user walk the external storage tree in a full-screen dialog and pick one readable file.
 * One ListView is reused throughout, and populateList refills it for a directory. The list shows a
 * ".." entry except at the root, then the sorted subdirectories, then the sorted matching files. A
 * tap on a directory descends through resolveFile and populateList; a tap on a file reports it to
 * the listener and closes the dialog. currentDir is the shared state that turns list names back
 * into files. The extension filter hides only files, never directories.
 */
package nz.ac.talretix.position_estimator.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

public class FileBrowserDialog {

    /**************************************************************************
     * Interfaces
     *************************************************************************/
    public interface FileSelectedListener {
        void onFileSelected(File file);
    }



    /**************************************************************************
     * Variables
     *************************************************************************/
    private FileSelectedListener listener;
    /**
     * A plain Dialog whose whole content is the ListView, sized to fill the window in the
     * constructor.
     */
    private Dialog dialog;
    private File currentDir;
    private ListView listView;
    private final Activity activity;
    /**
     * Lower-cased suffix that file names must end with; null shows every readable file.
     */
    private String extensionFilter = null;


    /**************************************************************************
     * Constructor
     *************************************************************************/
    public FileBrowserDialog(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity);
        listView = new ListView(activity);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                // Entries are plain names, so they are turned back into Files against currentDir,
                // which must still be the directory the list was built from.
                String fileName = (String)listView.getItemAtPosition(position);
                File f = resolveFile(fileName);
                if(f.isDirectory()) {
                    populateList(f);
                }
                else {
                    // With no listener set, a file tap still closes the dialog, but the choice
                    // goes nowhere.
                    if(listener != null) {
                        listener.onFileSelected(f);
                    }
                    dialog.dismiss();
                }
            }
        });

        dialog.setContentView(listView);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // Starts at the external storage root; a filter set later lists whatever directory is
        // current again.
        populateList(Environment.getExternalStorageDirectory());
    }


    /**
     * currentDir is updated even when the directory does not exist or cannot be listed. In that
     * case the title and list stay as they were.
     */
    private void populateList(File directory) {
        currentDir = directory;
        if(!directory.exists()) {
            return;
        }

        // Two separate listings keep directories apart from files so each can be ordered on its
        // own; unreadable entries are left out of both.
        File[] dirs = directory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory() && pathname.canRead();
            }
        });
        File[] files = directory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if(pathname.isDirectory() || !pathname.canRead()) {
                    return false;
                }
                if(extensionFilter == null) {
                    return true;
                }
                String currentExt = pathname.getName().toLowerCase();
                // The whole lower-cased name is tested, so a filter of "csv" matches both
                // "data.CSV" and "mycsv"; include the dot to require a real extension.
                return currentExt.endsWith(extensionFilter);
            }
        });
        // listFiles returns null when the directory cannot be listed, and the previous list then
        // stays on screen.
        if(dirs == null || files == null) {
            return;
        }
        String[] fileList = buildEntryNames(dirs, files);

        dialog.setTitle(currentDir.getPath());
        listView.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_expandable_list_item_1, fileList) {
            // this makes the listview text (file/directory/..) one line only
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView)super.getView(position, convertView, parent);
                view.setSingleLine(true);
                return view;
            }
        });
    }

    private String[] buildEntryNames(File[] dirs, File[] files) {
        String[] fileList;
        int i = 0;
        // The root has no parent, so it gets no ".." entry; elsewhere the array has one extra
        // slot, at index 0, for it.
        if(currentDir.getParentFile() == null) {
            fileList = new String[dirs.length + files.length];
        }
        else {
            fileList = new String[dirs.length + files.length + 1];
            fileList[i++] = "..";
        }
        // Directories and files are sorted separately, so every directory comes before every file.
        Arrays.sort(dirs);
        Arrays.sort(files);
        for(File dir : dirs) {
            fileList[i++] = dir.getName();
        }
        for(File file : files) {
            fileList[i++] = file.getName();
        }
        return fileList;
    }


    private File resolveFile(String name) {
        // ".." maps to the parent and any other name to a child of currentDir; ".." is listed only
        // where a parent exists, so the parent is non-null here.
        return name.equals("..") ? currentDir.getParentFile() : new File(currentDir, name);
    }


    /**************************************************************************
     * Public functions
     *************************************************************************/
    public FileBrowserDialog setListener(FileSelectedListener listener) {
        this.listener = listener;
        // Returning this allows chaining, as in new FileBrowserDialog(a).setListener(l).show().
        return this;
    }


    public void show() {
        dialog.show();
    }


    public void setExtensionFilter(String extension) {
        // Lower-casing here matches the lower-cased names tested in populateList, and listing the
        // current directory again applies the filter at once.
        extensionFilter = extension == null ? null : extension.toLowerCase();
        populateList(currentDir);
    }
}
