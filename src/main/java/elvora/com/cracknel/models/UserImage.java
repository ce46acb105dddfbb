/*
 * Describes one profile image (id, thumbnail and full paths, private and main markers, placeholder
 * flag) and can travel both through Java serialization and as an Android Parcel. Gson maps the
 * JSON key "private" onto isPrivate, and the Parcel methods write and read the same six fields in
 * one fixed order.
 */
package elvora.com.cracknel.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserImage implements Serializable, Parcelable {
    private int id;
    private String thumb;
    private String path;
    /**
     * private is a Java keyword, so the annotation binds that JSON key to this field.
     */
    @SerializedName("private")
    private int isPrivate;
    private int main;

    /**
     * Set only through the boolean constructor; every other field of such an image stays 0 or
     * null.
     */
    private boolean placeholder;

    public UserImage(boolean placeholder) {
        this.placeholder = placeholder;
    }

    public UserImage() {
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(int isPrivate) {
        this.isPrivate = isPrivate;
    }

    public int getMain() {
        return main;
    }

    public void setMain(int main) {
        this.main = main;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor exactly; a new field has to go in at the
        // same position in both. The boolean is written as byte 1 or 0, and any non-zero byte
        // reads back as true.
        dest.writeInt(this.id);
        dest.writeString(this.thumb);
        dest.writeString(this.path);
        dest.writeInt(this.isPrivate);
        dest.writeInt(this.main);
        dest.writeByte(this.placeholder ? (byte) 1 : (byte) 0);
    }

    protected UserImage(Parcel in) {
        this.id = in.readInt();
        this.thumb = in.readString();
        this.path = in.readString();
        this.isPrivate = in.readInt();
        this.main = in.readInt();
        this.placeholder = in.readByte() != 0;
    }

    public static final Parcelable.Creator<UserImage> CREATOR = new Parcelable.Creator<UserImage>() {
        @Override
        public UserImage createFromParcel(Parcel source) {
            return new UserImage(source);
        }

        @Override
        public UserImage[] newArray(int size) {
            return new UserImage[size];
        }
    };
}
