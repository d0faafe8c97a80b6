/*
 * Carries a set of photo picker options (counts, mode flags, crop aspect, compression and a
 * request code) as a Parcelable, so it can travel inside an Intent or Bundle. Values are written
 * field by field in writeToParcel and read back by the protected constructor through CREATOR.
 */
package com.cytavio.treehole.write.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PickerPhotoPOJO implements Parcelable {
    public int maxSelectNum;
    public boolean isMultiMode;
    public boolean isShowCamera;
    public boolean enablePreview;
    public boolean enableCrop;
    public int requestCode;
    /**
     * Unless a caller changes them, the crop aspect is 1:1 and the compression ratio is 100.
     */
    public int aspectX = 1;
    public int aspectY = 1;
    public int compressRatio = 100;
    public int type;


    public PickerPhotoPOJO() {
    }


    /**
     * Fields must be read in exactly the order writeToParcel writes them, since a Parcel has no
     * field names; adding or reordering one field means changing both methods.
     */
    protected PickerPhotoPOJO(Parcel in) {
        maxSelectNum = in.readInt();
        // Each boolean travels as a single byte, 1 for true and 0 for false, and any non-zero byte
        // reads back as true.
        isMultiMode = in.readByte() != 0;
        isShowCamera = in.readByte() != 0;
        enablePreview = in.readByte() != 0;
        enableCrop = in.readByte() != 0;
        requestCode = in.readInt();
        aspectX = in.readInt();
        aspectY = in.readInt();
        compressRatio = in.readInt();
        type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(maxSelectNum);
        dest.writeByte(isMultiMode ? (byte) 1 : (byte) 0);
        dest.writeByte(isShowCamera ? (byte) 1 : (byte) 0);
        dest.writeByte(enablePreview ? (byte) 1 : (byte) 0);
        dest.writeByte(enableCrop ? (byte) 1 : (byte) 0);
        dest.writeInt(requestCode);
        dest.writeInt(aspectX);
        dest.writeInt(aspectY);
        dest.writeInt(compressRatio);
        dest.writeInt(type);
    }

    /**
     * Android finds this static field by reflection to rebuild instances and arrays from a Parcel,
     * so it must stay public, static and named CREATOR.
     */
    public static final Creator<PickerPhotoPOJO> CREATOR = new Creator<PickerPhotoPOJO>() {
        @Override
        public PickerPhotoPOJO createFromParcel(Parcel in) {
            return new PickerPhotoPOJO(in);
        }

        @Override
        public PickerPhotoPOJO[] newArray(int size) {
            return new PickerPhotoPOJO[size];
        }
    };
}
