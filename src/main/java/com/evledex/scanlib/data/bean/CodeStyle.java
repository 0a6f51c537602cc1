/*
 * Parcelable set of QR code drawing options: width and height in pixels, background and foreground
 * colours, and an optional logo bitmap. The defaults are 500 by 500, black on white, with no logo.
 * The two size setters cap values above 1000 and log a warning. The full constructor and the
 * Parcel constructor store values as given.
 */
package com.evledex.scanlib.data.bean;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.evledex.scanlib.util.LogUtil;

public class CodeStyle implements Parcelable {

    private int width = 500;
    private int height = 500;
    private int backgroundColor = Color.WHITE;
    private int foregroundColor = Color.BLACK;

  private Bitmap logo = null;
    public CodeStyle() {
    }

    /**
     * Stores all five values as passed, so sizes above 1000 are not capped here as they are in the
     * setters; a null logo is allowed.
     */
    public CodeStyle(int width,int height,int backgroundColor,int foregroundColor,Bitmap logo){
        this.width = width;
        this.height =height;
        this.backgroundColor = backgroundColor;
        this.foregroundColor = foregroundColor;
        this.logo = logo;
    }

    public int getWidth() {
        return width;
    }

    /**
     * 二维码宽度，最大为1000
     */
    public void setWidth(int width) {
        // Only an upper bound is applied; setWidth(1200) logs the warning and stores 1000, while
        // 800 is stored unchanged.
        if (width>1000){
            LogUtil.warn("CodeStyle maxWidth is 1000");
            width=1000;
        }
        this.width = width;
    }

    public void setLogo(Bitmap logo) {
        this.logo = logo;
    }

    public int getHeight() {
        return height;
    }

    /**
     * 二维码高度，最大为1000
     */
    public void setHeight(int height) {
        // Same cap as setWidth: setHeight(1500) stores 1000 after the warning.
        if (height>1000){
            LogUtil.warn("CodeStyle maxHeight is 1000");
            height=1000;

        }
        this.height = height;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }


    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getForegroundColor() {
        return foregroundColor;
    }

    public void setForegroundColor(int foregroundColor) {
        this.foregroundColor = foregroundColor;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    public Bitmap getLogo() {
        return logo;
    }

    /**
     * The four ints and the logo are written in the order the Parcel constructor reads them back;
     * a change to one needs the same change to the other.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.backgroundColor);
        dest.writeInt(this.foregroundColor);
        // writeParcelable accepts a null logo, and readParcelable then returns null, so a style
        // without a logo round-trips as null.
        dest.writeParcelable(this.logo, flags);
    }

    protected CodeStyle(Parcel in) {
        this.width = in.readInt();
        this.height = in.readInt();
        this.backgroundColor = in.readInt();
        this.foregroundColor = in.readInt();
        // Bitmap's class loader is passed so the logo can be rebuilt on the receiving side.
        this.logo = in.readParcelable(Bitmap.class.getClassLoader());
    }

    /**
     * Required by the Parcelable contract; getParcelableExtra uses it to rebuild a CodeStyle from
     * an Intent.
     */
    public static final Creator<CodeStyle> CREATOR = new Creator<CodeStyle>() {
        @Override
        public CodeStyle createFromParcel(Parcel source) {
            return new CodeStyle(source);
        }

        @Override
        public CodeStyle[] newArray(int size) {
            return new CodeStyle[size];
        }
    };
}
