package com.solbenix.cshcar.widget.imgpicker.constant;

/**
 * 自定义常量类
 */
public class CustomConstants {
    // 支持选择的图片数量
    public static final int EXTRA_IMAGE_MAX_NUM_INT = 9;

}
