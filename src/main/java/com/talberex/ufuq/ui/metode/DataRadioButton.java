/*
 * Holds the values for one radio row through plain getters and setters. Nothing here checks or
 * links the fields, so a row can carry both an image and a font.
 */
package com.talberex.ufuq.ui.metode;

/**
 * One row of a radio list (language, font, font size): a title with either a flag image or a
 * font name and size to preview.
 */
public class DataRadioButton {
    private int id;
    /**
     * Title and font start as empty strings rather than null, and image and size start at 0.
     */
    private String mTitle = "";
    private int mImage;
    private String mFont = "";
    private int mSize;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getmTitle() { return mTitle; }
    public void setmTitle(String mTitle) { this.mTitle = mTitle; }
    public int getmImage() { return mImage; }
    public void setmImage(int mImage) { this.mImage = mImage; }
    public String getmFont() { return mFont; }
    public void setmFont(String mFont) { this.mFont = mFont; }
    public int getmSize() { return mSize; }
    public void setmSize(int mSize) { this.mSize = mSize; }
}
