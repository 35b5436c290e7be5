/*
 * Converts recorded RawData samples to and from CSV text on external storage. Export writes a
 * quoted device-description line, then a column-heading line taken from string resources, then one
 * row of thirteen comma-separated fields per sample. Import reads that layout back: it skips the
 * two header lines and parses each row by column position. It then hands the rows to a
 * SaveCollectionThread started on a new thread. The Context given at construction serves both the
 * heading resource and that save thread.
 */
package nz.ac.talretix.position_estimator.sensor;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nz.ac.talretix.gpsapp.R;
import nz.ac.talretix.position_estimator.database.access_threads.SaveCollectionThread;
import nz.ac.talretix.position_estimator.database.models.RawData;
import nz.ac.talretix.position_estimator.database.models.SampleCollection;

public class CsvFileBuilder {


    private final String TAG                = "FileBuilder";

    private final String CSV_HEADER         = "time,latitude,longitude,altitude,x velocity,y velocity,z velocity,x gyroscope,y gyroscope,z gyroscope,magnetic field x,magnetic field y,magnetic field z\n";
    private final String DATE_FORMAT        = "yyyy-MM-dd'T'HH:mmZ";

    /**
     * These indexes follow the order in which toCsvText writes fields, so a change to either must
     * be copied to the other and to the heading resource.
     */
    private final int COLUMN_TIME              = 0;
    private final int COLUMN_LATITUDE          = 1;
    private final int COLUMN_LONGITUDE         = 2;
    private final int COLUMN_ALTITUDE          = 3;
    private final int COLUMN_X_VELOCITY        = 4;
    private final int COLUMN_Y_VELOCITY        = 5;
    private final int COLUMN_Z_VELOCITY        = 6;
    private final int COLUMN_X_GYROSCOPE       = 7;
    private final int COLUMN_Y_GYROSCOPE       = 8;
    private final int COLUMN_Z_GYROSCOPE       = 9;
    private final int COLUMN_X_MAGNETIC_FIELD  = 10;
    private final int COLUMN_Y_MAGNETIC_FIELD  = 11;
    private final int COLUMN_Z_MAGNETIC_FIELD  = 12;
    /**
     * Used to read the heading string resource on export and handed on to the save thread on
     * import.
     */
    private Context context;


    public CsvFileBuilder(Context context) {
        this.context = context;
    }

    /**
     * Builds the first line: a JSON-like object of build properties wrapped in double quotes and
     * followed by a comma, so a CSV reader sees it as one quoted field.
     */
    private String buildDeviceInfoHeader() {
        StringBuilder infoHeader = new StringBuilder();
        infoHeader.append("\"{manufacturer:'").append(Build.MANUFACTURER)
                .append("' , model:'").append(Build.MODEL)
                .append("' , device:'").append(Build.DEVICE)
                .append("' , release:'").append(Build.VERSION.RELEASE)
                .append("' , sdk_int:").append(Build.VERSION.SDK_INT)
                .append("}\",\n");
        return infoHeader.toString();
    }


    private String toCsvText(RawData[] rawData) {
        StringBuilder builder = new StringBuilder();
        // importCsvFile discards exactly two lines before the data, which assumes
        // R.string.file_header is a single line; adding a header line here means skipping one more
        // there.
        builder.append(buildDeviceInfoHeader());
        builder.append(context.getString(R.string.file_header));
        for(RawData rawDataItem : rawData) {
            // Fields are written with String.valueOf, so a small double such as 0.0001 becomes
            // "1.0E-4", which Double.parseDouble and Float.parseFloat read back on import.
            // gpsAccuracy is not written, so it is not restored on import.
            builder.append(String.valueOf(rawDataItem.time))
                    .append(',')
                    .append(String.valueOf(rawDataItem.gpsLatitude))
                    .append(',')
                    .append(String.valueOf(rawDataItem.gpsLongitude))
                    .append(',')
                    .append(String.valueOf(rawDataItem.gpsAltitude))
                    .append(',')
                    .append(String.valueOf(rawDataItem.xVelocity))
                    .append(',')
                    .append(String.valueOf(rawDataItem.yVelocity))
                    .append(',')
                    .append(String.valueOf(rawDataItem.zVelocity))
                    .append(',')
                    .append(String.valueOf(rawDataItem.xGyroscope))
                    .append(',')
                    .append(String.valueOf(rawDataItem.yGyroscope))
                    .append(',')
                    .append(String.valueOf(rawDataItem.zGyroscope))
                    .append(',')
                    .append(String.valueOf(rawDataItem.xMagneticField))
                    .append(',')
                    .append(String.valueOf(rawDataItem.yMagneticField))
                    .append(',')
                    .append(String.valueOf(rawDataItem.zMagneticField))
                    .append('\n');
        }
        return builder.toString();
    }



    /**
     * Maps fields to RawData by position, counting every field including those that fail to parse.
     * A field that fails to parse is logged and leaves that member at RawData's default. Fields
     * past the thirteenth match no case and are ignored, and a short row leaves the rest unset.
     * Example: "5,abc,1.5" gives time 5, default latitude and longitude 1.5.
     */
    private RawData parseRawData(String[] rawDataString) {
        RawData data = new RawData();

        int i = 0;
        for(String part : rawDataString) {
            switch (i) {
                case COLUMN_TIME:
                    try {
                        // Time is parsed as a long, so a fractional value such as "12.5" fails
                        // here and time keeps its default.
                        data.time = Long.parseLong(part);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    break;
                case COLUMN_LATITUDE:
                    try {
                        data.gpsLatitude = Double.parseDouble(part);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    break;
                case COLUMN_LONGITUDE:
                    try {
                        data.gpsLongitude = Double.parseDouble(part);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    break;
                case COLUMN_ALTITUDE:
                    try {
                        data.gpsAltitude = Double.parseDouble(part);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    break;
                case COLUMN_X_VELOCITY:
                    try {
                        data.xVelocity = Float.parseFloat(part);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    break;
                case COLUMN_Y_VELOCITY:
                    try {
                        data.yVelocity = Float.parseFloat(part);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    break;
                case COLUMN_Z_VELOCITY:
                    try {
                        data.zVelocity = Float.parseFloat(part);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    break;
                case COLUMN_X_GYROSCOPE:
                    try {
                        data.xGyroscope = Float.parseFloat(part);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    break;
                case COLUMN_Y_GYROSCOPE:
                    try {
                        data.yGyroscope = Float.parseFloat(part);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    break;
                case COLUMN_Z_GYROSCOPE:
                    try {
                        data.zGyroscope = Float.parseFloat(part);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    break;
                case COLUMN_X_MAGNETIC_FIELD:
                    try {
                        data.xMagneticField = Float.parseFloat(part);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    break;
                case COLUMN_Y_MAGNETIC_FIELD:
                    try {
                        data.yMagneticField = Float.parseFloat(part);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    break;
                case COLUMN_Z_MAGNETIC_FIELD:
                    try {
                        data.zMagneticField = Float.parseFloat(part);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            i++;
        }
        return data;
    }



    public File writeCsvFile(RawData[] rawData, String fileName) {
        String csvText = toCsvText(rawData);
        // The name gets ".csv" appended and the file sits directly in the external storage root;
        // an existing file of that name is overwritten because the writer opens with append set to
        // false.
        File file = new File(Environment.getExternalStorageDirectory(), fileName + ".csv");
        // try-with-resources closes the writer even when writing throws; an IOException is only
        // logged, and the File object is returned in either case.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file, false))) {
            writer.write(csvText);
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }



    /**
     * Reads a file laid out as writeCsvFile writes it and saves its rows as a new collection under
     * the given name. uri.getPath() is opened as a plain file, so the URI must carry a file-system
     * path. Read errors are logged and nothing is saved. Saving runs on a background thread, so
     * this method returns before the data is stored.
     */
    public void importCsvFile(Uri uri, String name) {

        List<RawData> rawDataList = new ArrayList<>();

        File file = new File(uri.getPath());
        try {
            String line;
            BufferedReader reader = new BufferedReader(new FileReader(file));
            // skip the json header describing the device recording the sample data
            reader.readLine();
            // skip the data column headings (eg; time, latitude, longitude ...)
            reader.readLine();
            // With fewer than three lines in the file, line is null here, the loop never runs and
            // the empty check returns.
            line = reader.readLine();

            while (line != null) {
                // split(",") drops trailing empty strings, so "1,2,,," yields two fields and every
                // later member keeps its default.
                String[] rawDataString = line.split(",");
                rawDataList.add(parseRawData(rawDataString));
                line = reader.readLine();
            }
            reader.close();
            // A file with no data rows has nothing to save.
            if (rawDataList.isEmpty()) {
                return;
            }

            SampleCollection collection = new SampleCollection();
            collection.name = name;
            // The collection takes the time of the last row.
            collection.time = rawDataList.get(rawDataList.size() - 1).time;

            // The save thread gets the rows as an array, the collection and the Context; no result
            // or completion is reported back to this method.
            SaveCollectionThread saveCollectionThread = new SaveCollectionThread(rawDataList.toArray(new RawData[rawDataList.size()]), collection, context);
            new Thread(saveCollectionThread).start();


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
