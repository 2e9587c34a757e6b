/*
 * A mutable record for one tag field: its type code from AbsData, its text and raw bytes, the file
 * path, a position, three sizes and three state flags. It has no logic of its own; the type code
 * is what AbsDataMap uses as the key when entries are stored. A new instance starts out marked as
 * new, not old and to be written, and the setters accept any value without checks. The byte array
 * is stored and returned as the same reference, so changes to it through either side are visible
 * to both.
 */
package com.almero.audiotag.data;

public class Data extends AbsData{
    private String path;
    private int type;
    private String text;
    private byte[] textByte;
    private int pos;
    private boolean isNew = true;
    private boolean isOld = false;
    private boolean isWrite = true;
    private int fullSize;
    private int frameSize;
    private int dataSize;


    public String getPath() {
        return path;
    }
    public void setPath(String path) {
        this.path = path;
    }
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
    }
    public byte[] getTextByte() {
        return textByte;
    }
    public void setTextByte(byte[] textByte) {
        this.textByte = textByte;
    }
    public int getPos() {
        return pos;
    }
    public void setPos(int pos) {
        this.pos = pos;
    }
    public boolean isNew() {
        return isNew;
    }
    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }
    public boolean isOld() {
        return isOld;
    }
    public void setOld(boolean isOld) {
        this.isOld = isOld;
    }
    public boolean isWrite() {
        return isWrite;
    }
    public void setWrite(boolean isWrite) {
        this.isWrite = isWrite;
    }
    public int getFrameSize() {
        return frameSize;
    }
    public void setFrameSize(int frameSize) {
        this.frameSize = frameSize;
    }
    public int getFullSize() {
        return fullSize;
    }
    public void setFullSize(int fullSize) {
        this.fullSize = fullSize;
    }
    public int getDataSize() {
        return dataSize;
    }
    public void setDataSize(int dataSize) {
        this.dataSize = dataSize;
    }

}
