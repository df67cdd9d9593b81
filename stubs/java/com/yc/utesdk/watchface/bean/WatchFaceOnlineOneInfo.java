// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central): one online watch
// face as the app describes it (setters the app calls only).
package com.yc.utesdk.watchface.bean;

public class WatchFaceOnlineOneInfo {
    private final int source;
    private int id;
    private String title;
    private String author;
    private String initable;
    private String resource;
    private String preview;
    private String material;
    private String dpi;
    private long capacity;
    private int type;
    private int shape;
    private int level;
    private int download_num;
    private String description;
    private String createtime;
    private boolean select;
    private String customZip;

    /** {@code source}: where the face comes from, as the caller numbers it (the app passes 1). */
    public WatchFaceOnlineOneInfo(int source) {
        this.source = source;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setInitable(String initable) {
        this.initable = initable;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public void setDpi(String dpi) {
        this.dpi = dpi;
    }

    public void setCapacity(long capacity) {
        this.capacity = capacity;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setShape(int shape) {
        this.shape = shape;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setDownload_num(int download_num) {
        this.download_num = download_num;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setCustomZip(String customZip) {
        this.customZip = customZip;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPreview() {
        return preview;
    }

    public long getCapacity() {
        return capacity;
    }

    public int getShape() {
        return shape;
    }

    public int getDownload_num() {
        return download_num;
    }
}
