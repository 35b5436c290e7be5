/*
 * Exports recorded samples as a CSV file and offers it through the system share chooser.
 */
package nz.ac.talretix.position_estimator.sensor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import nz.ac.talretix.position_estimator.database.models.RawData;

public class ShareHelper {
    private final String title = "Share";

    public ShareHelper(){

    }
    /**
     * Without storage permission it only requests that permission with requestCode and shares
     * nothing, so the caller must call again once permission is granted. Null or empty records, or
     * a null filename, also do nothing. The CSV file is attached as a file URI with type text/csv.
     */
    public void share(Activity context, String filename, RawData[] records, int requestCode){
        if(!PermissionHelper.hasStoragePermission(context)){
            PermissionHelper.requestStoragePermission(context,requestCode);
        }else if(records != null && records.length != 0 && filename != null) {
            CsvFileBuilder builder = new CsvFileBuilder(context);
            File file = builder.writeCsvFile(records,filename);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            sendIntent.setType("text/csv");
            context.startActivity(Intent.createChooser(sendIntent, title));
        }
    }
}
