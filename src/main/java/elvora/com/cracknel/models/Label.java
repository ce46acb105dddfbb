package elvora.com.cracknel.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.StringRes;

import java.io.Serializable;

/**
 * A value sent to the server (label) with its display text. Labels from the server carry the text;
 * labels built in the app carry a string resource instead.
 */
public class Label implements Serializable, Parcelable {
    private String label;
    private String text;
    @StringRes
    private int textRes;

    public Label() {
    }

    public Label(String label, @StringRes int textRes) {
        this.label = label;
        this.textRes = textRes;
    }

    public String getLabel() {
        return label;
    }

    public String getText() {
        return text;
    }

    public String getText(Context context) {
        return text != null ? text : context.getString(textRes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in Label(Parcel).
        dest.writeString(this.label);
        dest.writeString(this.text);
        dest.writeInt(this.textRes);
    }

    protected Label(Parcel in) {
        this.label = in.readString();
        this.text = in.readString();
        this.textRes = in.readInt();
    }

    public static final Parcelable.Creator<Label> CREATOR = new Parcelable.Creator<Label>() {
        @Override
        public Label createFromParcel(Parcel source) {
            return new Label(source);
        }

        @Override
        public Label[] newArray(int size) {
            return new Label[size];
        }
    };
}
