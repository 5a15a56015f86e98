/*
 * Error value with a numeric code and a text. As a Parcelable it can be sent across Android
 * components; the codes in use come from AuthErrors.
 */
package ru.pelraro.mrgservice;

import android.os.Parcel;
import android.os.Parcelable;

public final class MRGSError implements Parcelable {
    public static final Creator<MRGSError> CREATOR = new Creator<MRGSError>() {
        @Override
        public MRGSError createFromParcel(Parcel in) {
            // Reads the code and then the text, the order writeToParcel writes them; changing only
            // one side would misread the parcel.
            return new MRGSError(in.readInt(), in.readString());
        }

        @Override
        public MRGSError[] newArray(int size) {
            return new MRGSError[size];
        }
    };

    private final int code;
    private final String text;

    public MRGSError(int code, String text) {
        this.code = code;
        this.text = text;
    }

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(text);
    }
}
