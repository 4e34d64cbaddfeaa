/*
 * A Serializable record of one gallery image with public fields. isSelected starts false, and only
 * sourcePath has a getter.
 */
package com.solbenix.cshcar.widget.imgpicker.entity;

import java.io.Serializable;

/**
 * 相册中的一张图片
 */
public class ImgLocalItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String imageId;// 图片id
    public String thumbnailPath;// 缩略图路径，没有时为null
    public String sourcePath;// 原图路径
    public String dateAdd;// 添加日期（秒）
    public boolean isSelected = false;

    public String getSourcePath() {
        return sourcePath;
    }
}
