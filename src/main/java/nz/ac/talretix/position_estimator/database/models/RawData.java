/*
 * Holds one timestamped sensor sample, tagged with an optional collection id, and lets it travel
 * inside Parcels such as Intent extras. The sample covers GPS position and accuracy plus
 * three-axis velocity, gyroscope and magnetic-field readings. The private Parcel constructor reads
 * the fields in exactly the order writeToParcel writes them. CREATOR routes Android's unparcelling
 * calls to that constructor, so the two field lists must change together.
 */
package nz.ac.talretix.position_estimator.database.models;

import android.os.Parcel;
import android.os.Parcelable;

public class RawData implements Parcelable {

    /**
     * Android looks up this static field by name to rebuild instances and arrays; createFromParcel
     * and newArray only forward to fromParcel and newRawDataArray.
     */
    public static final Parcelable.Creator<RawData> CREATOR
            = new Parcelable.Creator<RawData>() {
        public RawData fromParcel(Parcel in) {
            return new RawData(in);
        }

        public RawData[] newRawDataArray(int size) {
            return new RawData[size];
        }

        @Override
        public RawData createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        @Override
        public RawData[] newArray(int size) {
            return newRawDataArray(size);
        }
    };

    public int id;
    /**
     * Boxed so that a sample can belong to no collection. Null survives parcelling because it is
     * written with writeValue rather than writeInt.
     */
    public Integer collectionId;
    public long time;
    public double gpsLatitude;
    public double gpsLongitude;
    public double gpsAltitude;
    public float gpsAccuracy;
    public float xVelocity;
    public float yVelocity;
    public float zVelocity;
    public float xGyroscope;
    public float yGyroscope;
    public float zGyroscope;
    public float xMagneticField;
    public float yMagneticField;
    public float zMagneticField;

    /**
     * Leaves every numeric field at 0 and collectionId null until the caller fills them in.
     */
    public RawData() {
    }

    private RawData(Parcel in) {
        id = in.readInt();
        // readValue pairs with writeValue in writeToParcel, which stores a type tag before the
        // number, so a null id comes back as null and a value such as 7 comes back as Integer 7.
        collectionId = (Integer) in.readValue(Integer.class.getClassLoader());
        time = in.readLong();
        gpsLatitude = in.readDouble();
        gpsLongitude = in.readDouble();
        gpsAltitude = in.readDouble();
        gpsAccuracy = in.readFloat();
        xVelocity = in.readFloat();
        yVelocity = in.readFloat();
        zVelocity = in.readFloat();
        xGyroscope = in.readFloat();
        yGyroscope = in.readFloat();
        zGyroscope = in.readFloat();
        xMagneticField = in.readFloat();
        yMagneticField = in.readFloat();
        zMagneticField = in.readFloat();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public String toString() {
        // Multi-line, tab-separated dump with id and time first, then GPS, then velocity, and
        // finally the gyroscope and magnetic values sharing the last line.
        return "id:\t" + String.valueOf(id)
                + "\ttime:\t" + String.valueOf(time) + "\n"
                + "lat:\t" + String.valueOf(gpsLatitude)
                + "\tlon:\t" + String.valueOf(gpsLongitude)
                + "\talt:\t" + String.valueOf(gpsAltitude)
                + "\tacc:\t" + String.valueOf(gpsAccuracy) + "\n"
                + "vX:\t" + String.valueOf(xVelocity)
                + "\tvY:\t" + String.valueOf(yVelocity)
                + "\tvZ:\t" + String.valueOf(zVelocity) + "\n"
                + "gX:\t" + String.valueOf(xGyroscope)
                + "\tgY:\t" + String.valueOf(yGyroscope)
                + "\tgZ:\t" + String.valueOf(zGyroscope)
                + "\tmX:\t" + String.valueOf(xMagneticField)
                + "\tmY:\t" + String.valueOf(yMagneticField)
                + "\tmZ:\t" + String.valueOf(zMagneticField);
    }

    /**
     * The flags argument is ignored. The layout is one int, the collection id as a nullable
     * value, one long, three doubles, then ten floats.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order must mirror the Parcel constructor field for field; swapping two writes would
        // shift every later value read back.
        parcel.writeInt(id);
        parcel.writeValue(collectionId);
        parcel.writeLong(time);
        parcel.writeDouble(gpsLatitude);
        parcel.writeDouble(gpsLongitude);
        parcel.writeDouble(gpsAltitude);
        parcel.writeFloat(gpsAccuracy);
        parcel.writeFloat(xVelocity);
        parcel.writeFloat(yVelocity);
        parcel.writeFloat(zVelocity);
        parcel.writeFloat(xGyroscope);
        parcel.writeFloat(yGyroscope);
        parcel.writeFloat(zGyroscope);
        parcel.writeFloat(xMagneticField);
        parcel.writeFloat(yMagneticField);
        parcel.writeFloat(zMagneticField);
    }
}
