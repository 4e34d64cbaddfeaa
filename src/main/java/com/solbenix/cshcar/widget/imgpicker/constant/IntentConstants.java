/*
 * String keys for Intent extras that pass image picker state between screens, covering the bucket
 * name, selection counts and limits, the calling class, the chosen image list, preview mode and
 * position, deleted ids, and single image paths. Sender and receiver must use the same constant,
 * or the extra reads back as absent.
 */
package com.solbenix.cshcar.widget.imgpicker.constant;

/**
 * 跳转常量类
 */
public class IntentConstants {

    public static final String EXTRA_BUCKET_NAME_STRING = "extra_bucket_name_string";//文件夹名称

    public static final String EXTRA_HAS_SELECTED_COUNT_INT = "extra_has_selected_count_int";//已选照片数量

    public static final String EXTRA_IMAGE_NUM_INT = "extra_image_num_int";//图片最大数量

    public static final String EXTRA_PRE_CLASS_STRING = "extra_pre_class_string";//之前跳转界面的类名

    public static final String EXTRA_IMAGE_LIST = "extra_image_list";//选择后的图片列表

    public static final String EXTRA_IS_PREVIEW_BOOLEAN = "extra_is_preview_boolean";//是否是预览图片

    public static final String EXTRA_IMG_POSITION_INT = "extra_img_position_int";//图片position

    public static final String DELETE_ID_LIST_INT = "delete_id_list_int";//删除id集合

    public static final String EXTRA_IMG_PATH_STRING = "extra_img_path_string";//图片path

    public static final String EXTRA_IMG_SELL_HOWROOM = "extra_img_sell_howroom";

    public static final String EXTRA_IMG_SELL_FIELD = "extra_img_sell_field";
    //实名认证
    public static final String EXTRA_IMG_ID_CARD_FRONT = "extra_img_id_card_front";

    public static final String EXTRA_IMG_ID_CARD_NEGATIVE = "extra_img_id_card_negative";

    public static final String EXTRA_IMG_ID_CARD_USER = "extra_img_id_card_user";

    public static final String EXTRA_IMG_BUSINESS_LICENSE = "extra_img_business_license";
}
