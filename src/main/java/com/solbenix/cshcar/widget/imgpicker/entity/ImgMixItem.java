/*
 * Serializable holder for one picked picture: its path or address, the local flag, the index it
 * was added at and whether it is the main picture. Every field is a plain value with a getter and
 * setter and no checks, and the three public fields can also be read or set directly.
 */
package com.solbenix.cshcar.widget.imgpicker.entity;

import java.io.Serializable;

/**
 * 本地或网络图片：isLocalImage=0是本地图片（imageUrl为文件路径），否则imageUrl为网络地址
 */
public class ImgMixItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String imageUrl;
    /**
     * Only 0 means local, so any other value, including a value that was never set, counts as a
     * network address.
     */
    public int isLocalImage;
    /** 加入时的位置，删除时作为标识 */
    public int imageIndex;
    /** 是否为主图 */
    private boolean selected;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getIsLocalImage() {
        return isLocalImage;
    }

    public void setIsLocalImage(int isLocalImage) {
        this.isLocalImage = isLocalImage;
    }

    public int getImageIndex() {
        return imageIndex;
    }

    public void setImageIndex(int imageIndex) {
        this.imageIndex = imageIndex;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
