/*
 * A named, timestamped collection record with an id that can be passed in Parcels, for instance as
 * the extra in UpdateCollectionThread's broadcasts. The Parcel constructor reads id, name and time
 * in the same order writeToParcel writes them. CREATOR hands Android's unparcelling to that
 * constructor.
 */
package nz.ac.talretix.position_estimator.database.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SampleCollection implements Parcelable {

    public static final Parcelable.Creator<SampleCollection> CREATOR
            = new Parcelable.Creator<SampleCollection>() {
        public SampleCollection fromParcel(Parcel in) {
            return new SampleCollection(in);
        }

        public SampleCollection[] newSampleCollectionArray(int size) {
            return new SampleCollection[size];
        }

        @Override
        public SampleCollection createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        @Override
        public SampleCollection[] newArray(int size) {
            return newSampleCollectionArray(size);
        }
    };

    public int id;
    public String name;
    public long time;

    /**
     * Leaves id and time at 0 and name null until the caller sets them.
     */
    public SampleCollection() {
    }

    private SampleCollection(Parcel in) {
        id = in.readInt();
        // writeString and readString carry null, so a collection without a name round-trips as
        // null rather than failing.
        name = in.readString();
        time = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "id:\t" + String.valueOf(id) +
                "\tname:\t" + name +
                "\ttime:\t" + String.valueOf(time);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeLong(time);
    }
}
