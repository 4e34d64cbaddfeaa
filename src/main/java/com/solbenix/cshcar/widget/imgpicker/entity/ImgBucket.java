/*
 * Holds one media store folder: its display name, its images and their count, plus a selection
 * flag that the bucket popup toggles.
 */
package com.solbenix.cshcar.widget.imgpicker.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体库扫描出来的图片类
 */
public class ImgBucket {

    public int count = 0;// 图片数量
    public String bucketName;// 图片目录名称
    public boolean isSelected = false;
    public List<ImgLocalItem> imageList;

    public ImgBucket() {
        count = 0;
        imageList = new ArrayList<ImgLocalItem>();
    }
}
