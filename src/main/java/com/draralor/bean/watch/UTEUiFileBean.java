/*
 * Holds one watch face record with its display, resource, size and download details. It converts
 * records into the watch SDK's WatchFaceOnlineOneInfo objects, one at a time or as a list. The
 * fields are plain properties behind getters and setters. The resource field has two accessor
 * pairs, getResouce/setResouce and getResource/setResource, and both read and write the same
 * value.
 */
package com.draralor.bean.watch;

import com.yc.utesdk.watchface.bean.WatchFaceOnlineOneInfo;

import java.util.ArrayList;

/**
 * des: 自定义表盘bean
 */
public class UTEUiFileBean {


    private int id;//表盘id
    private String title;//表盘标题
    private String author;//表盘账户
    private String initable;
    private String resource;//表盘资源包
    private String preview;//表盘预览图
    /**
     * toUiFile does not copy this field, so it never reaches the SDK object.
     */
    private int maxCapacity;//最大容量
    private String dpi;//分辨率
    /**
     * Stored as a long, unlike the int maxCapacity, and passed to the SDK object by toUiFile.
     */
    private long capacity;//表盘容量;
    private int type;//表盘类型
    private int shape;//表盘形状
    private String material;//表盘材质
    private int level;//等级
    private int download_num;//下载次数
    private String description;//描述
    private String createtime;//创建时间
    /**
     * Carried through toUiFile along with the other fields.
     */
    private String customZip;//本地自定义路径
    /**
     * Marked transient, so Java serialization leaves it out and a deserialized bean starts with
     * false. toUiFile still copies it across.
     */
    public transient boolean isSelect;


    /**
     * 转换为WatchFaceOnlineOneInfo表盘
     */
    public static WatchFaceOnlineOneInfo toUiFile(UTEUiFileBean mUiFiles) {
        // Builds a new SDK object on every call and copies fields across by getter. The source
        // bean is left unchanged, and a null argument throws NullPointerException at the first
        // getter.
        WatchFaceOnlineOneInfo watchFaceOnlineOneInfo = new WatchFaceOnlineOneInfo(1);
        watchFaceOnlineOneInfo.setId(mUiFiles.getId());
        watchFaceOnlineOneInfo.setTitle(mUiFiles.getTitle());
        watchFaceOnlineOneInfo.setAuthor(mUiFiles.getAuthor());
        watchFaceOnlineOneInfo.setInitable(mUiFiles.getInitable());
        watchFaceOnlineOneInfo.setResource(mUiFiles.getResource());
        watchFaceOnlineOneInfo.setPreview(mUiFiles.getPreview());
        watchFaceOnlineOneInfo.setMaterial(mUiFiles.getMaterial());
        watchFaceOnlineOneInfo.setDpi(mUiFiles.getDpi());
        watchFaceOnlineOneInfo.setCapacity(mUiFiles.getCapacity());
        watchFaceOnlineOneInfo.setType(mUiFiles.getType());
        watchFaceOnlineOneInfo.setShape(mUiFiles.getShape());
        watchFaceOnlineOneInfo.setMaterial(mUiFiles.getMaterial());
        watchFaceOnlineOneInfo.setLevel(mUiFiles.getLevel());
        watchFaceOnlineOneInfo.setDownload_num(mUiFiles.getDownload_num());
        watchFaceOnlineOneInfo.setDescription(mUiFiles.getDescription());
        watchFaceOnlineOneInfo.setCreatetime(mUiFiles.getCreatetime());
        // Selection is copied as well, so a bean marked selected gives a selected SDK object.
        watchFaceOnlineOneInfo.setSelect(mUiFiles.isSelect());
        watchFaceOnlineOneInfo.setCustomZip(mUiFiles.getCustomZip());
        return watchFaceOnlineOneInfo;
    }

    /**
     * 批量转换为WatchFaceOnlineOneInfo表盘列表
     */
    public static ArrayList<WatchFaceOnlineOneInfo> toUiFileArrayList(ArrayList<UTEUiFileBean> mUiFiles) {
        // Keeps the input order and returns an empty list for empty input. A null list, or a null
        // element, throws NullPointerException.
        ArrayList<WatchFaceOnlineOneInfo> resut = new ArrayList<>();
        for (UTEUiFileBean oneInfo : mUiFiles) {
            // Each element goes through toUiFile, so every entry is a separate new SDK object.
            resut.add(toUiFile(oneInfo));
        }


        return resut;
    }

    public String getAuthor() {
        return author;
    }

    public long getCapacity() {
        return capacity;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getCustomZip() {
        return customZip;
    }

    public String getDescription() {
        return description;
    }

    public int getDownload_num() {
        return download_num;
    }

    public String getDpi() {
        return dpi;
    }

    public int getId() {
        return id;
    }

    public String getInitable() {
        return initable;
    }

    public int getLevel() {
        return level;
    }

    public String getMaterial() {
        return material;
    }

    public String getPreview() {
        return preview;
    }

    public String getResouce() {
        return resource;
    }

    public String getResource() {
        return resource;
    }

    public int getShape() {
        return shape;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCapacity(long capacity) {
        this.capacity = capacity;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setCustomZip(String customZip) {
        this.customZip = customZip;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownload_num(int download_num) {
        this.download_num = download_num;
    }

    public void setDpi(String dpi) {
        this.dpi = dpi;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInitable(String initable) {
        this.initable = initable;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setResouce(String resource) {
        this.resource = resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setShape(int shape) {
        this.shape = shape;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }
}
