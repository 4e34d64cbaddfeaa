/*
 * Holds, as public static final strings, the addresses of every server endpoint the app calls,
 * grouped by module in Chinese banner comments: users, quotes, car sources, orders, logistics,
 * comments, guides, messages, favourites, wallet and more. Most endpoints are built by adding a
 * path to OFFLINE_DOMAIN. Image uploads and URL_INDEX_DETAILS are built from IMG_OFFLINE_DOMAIN
 * instead. The agreement pages at the end are full addresses that depend on neither base. Each
 * field is a concatenation of constant strings, so Java treats it as a compile-time constant and
 * inlines it into every class that reads it. After a base or path changes, those callers must be
 * recompiled too, or they keep the old text.
 */
package com.solbenix.cshcar.constants;

/**
 * Has no instance state or methods; callers read the fields statically.
 */
public class URLConstants {
    /*
     * URL常量管理类
     */

    public static final String USE_DOMAIN = "http://" + "https://if.autotrade.example:7777/csi/" + "/";

    /**
     * Base for most endpoints below. It ends with a slash and each appended path starts without
     * one, so OFFLINE_DOMAIN + "auth/postLogin.shtml" gives a single separator. Changing this
     * value moves every derived endpoint at once.
     */
    public static final String OFFLINE_DOMAIN = "https://if.autotrade.example:7777/csi/";

    /**
     * Second base, on a different port, used only by URL_UPLOAD_CAR_PIC, URL_postUploadPersonalPic
     * and URL_INDEX_DETAILS. Changing OFFLINE_DOMAIN leaves those three untouched.
     */
    public static final String IMG_OFFLINE_DOMAIN = "http://if.autotrade.example:7778/csi/";

    //======================================== 用户模块接口开始 ========================================
    /**
     * 登录接口
     */
    public static final String URL_users_Login = OFFLINE_DOMAIN
            + "auth/postLogin.shtml";

    /**
     * 注册验证码接口
     */
    public static final String URL_getCode = OFFLINE_DOMAIN
            + "auth/getRegcode.shtml";

    /**
     * 忘记密码验证码接口
     */
    public static final String URL_getForgetcode = OFFLINE_DOMAIN
            + "auth/getForgetcode.shtml";

    /**
     * 重置密码接口
     */
    public static final String URL_ResetPwd = OFFLINE_DOMAIN
            + "auth/postResetPwd.shtml";

    /**
     * 验证验证码是否正确
     */
    public static final String URL_verCode = OFFLINE_DOMAIN
            + "auth/postCheckRegcode.shtml";

    /**
     * Sits in the auth path group next to URL_getForgetcode and uses the same OFFLINE_DOMAIN
     * prefix. It has no Javadoc line, unlike its neighbours.
     */
    public static final String URL_postCheckForgetcode = OFFLINE_DOMAIN
            + "auth/postCheckForgetcode.shtml";
    /**
     * 完成注册
     */
    public static final String URL_users_AddOrChangePWS = OFFLINE_DOMAIN
            + "auth/postReg.shtml";

    /**
     * 修改密码接口
     */
    public static final String URL_users_ChangePWS = OFFLINE_DOMAIN
            + "auth/postUpdatePwd.shtml";

    /**
     * 退出登录接口
     */
    public static final String URL_exit = OFFLINE_DOMAIN
            + "auth/getExit.shtml";

    /**
     * 个人资料修改接口
     */
    public static final String URL_users_updateUserInfo = OFFLINE_DOMAIN
            + "personal/updatePersonalinfo.shtml";

    /**
     * 业务信息
     */
    public static final String URL_users_getSellerInfo = OFFLINE_DOMAIN
            + "common/getBusinessinfo.shtml";
    //======================================== 用户模块接口结束 ========================================

    //======================================== 报价模块接口开始 ========================================
    /**
     * 报价接口
     */
    public static final String URL_quote_add = OFFLINE_DOMAIN
            + "find/postPrice2.shtml";

    /**
     * 报价接口
     */
    public static final String URL_quote_postPrice3 = OFFLINE_DOMAIN
            + "find/postPrice3bympwd.shtml";

    /**
     * 报价的报价列表接口
     */
    public static final String URL_quote_myquery = OFFLINE_DOMAIN
            + "personal/getMyPricelist2.shtml";

    /**
     * 求购的报价列表接口
     */
    public static final String URL_quote_myquery2 = OFFLINE_DOMAIN
            + "personal/getMyPricelist3.shtml";

    /**
     * 报价详情接口
     */
    public static final String URL_quote_myquery_detail = OFFLINE_DOMAIN
            + "find/getPriceinfo2.shtml";

    /**
     * 报价详情接口
     */
    public static final String URL_car_getPriceinfo3 = OFFLINE_DOMAIN
            + "find/getPriceinfo3.shtml";
    /**
     * 购车接口
     */
    public static final String URL_userorder_add = OFFLINE_DOMAIN
            + "sales/postBuycarbympwd.shtml";

    /**
     * 我的求购
     */
    public static final String URL_car_GetMyfindList3 = OFFLINE_DOMAIN
            + "personal/GetMyfindList3.shtml";

    /**
     * 车源订单详情
     */
    public static final String URL_GetOrderinfobysales = OFFLINE_DOMAIN
            + "order/GetOrderinfobysales.shtml";

    /**
     * Shares the order/GetOrderinfoby stem with URL_GetOrderinfobysales and differs only in the
     * final suffix, so the caller picks the variant by which constant it reads.
     */
    public static final String URL_GetOrderinfobytmh = OFFLINE_DOMAIN
            + "order/GetOrderinfobytmh.shtml";
    //======================================== 报价模块接口结束 ========================================

    //======================================== 车源模块接口开始 ========================================
    /**
     * 搜车接口
     */
    public static final String URL_car_query = OFFLINE_DOMAIN
            + "tmh/getTmhlist.shtml";


    /**
     * 发布车源
     */
    public static final String URL_car_add = OFFLINE_DOMAIN
            + "sales/postSales.shtml";

    /**
     * 求购
     */
    public static final String URL_car_find = OFFLINE_DOMAIN
            + "find/getFindlist.shtml";

    /**
     * Same personal/GetMyfindList stem as URL_car_GetMyfindList3 in the quote group; the two
     * differ only in their trailing digit.
     */
    public static final String URL_car_GetMyfindList2 = OFFLINE_DOMAIN
            + "personal/GetMyfindList2.shtml";

    /**
     * 上传车源图片
     */
    public static final String URL_UPLOAD_CAR_PIC = IMG_OFFLINE_DOMAIN
            + "common/postUploadCarimg.shtml";

    /**
     * 上传个人头像图片
     */
    public static final String URL_postUploadPersonalPic = IMG_OFFLINE_DOMAIN
            + "common/postUploadPersonalimg.shtml";

    /**
     * 车源列表接口
     */
    public static final String URL_car_getSaleslist = OFFLINE_DOMAIN
            + "sales/getSaleslist.shtml";


    /**
     * 车源详情接口
     */
    public static final String URL_car_getSalesinfo = OFFLINE_DOMAIN
            + "sales/getSalesinfo.shtml";

    /**
     * 我的出售车源列表接口
     */
    public static final String URL_car_getSalesCarList = OFFLINE_DOMAIN
            + "personal/getSalesCarList.shtml";

    /**
     * 求购详情接口（类型2）
     */
    public static final String URL_car_getFindinfobydatatype2 = OFFLINE_DOMAIN
            + "find/getFindinfobydatatype2.shtml";

    /**
     * 求购详情接口（类型3）
     */
    public static final String URL_car_getFindinfobydatatype3 = OFFLINE_DOMAIN
            + "find/getFindinfobydatatype3.shtml";

    /**
     * 出车编辑接口
     */
    public static final String URL_postSalesbyedit = OFFLINE_DOMAIN
            + "sales/postSalesbyedit.shtml";

    /**
     * 出车更新接口
     */
    public static final String URL_postSalesbyupdate = OFFLINE_DOMAIN
            + "sales/postSalesbyupdate.shtml";

    /**
     * 求购编辑接口
     */
    public static final String URL_postFind2byedit = OFFLINE_DOMAIN
            + "find/postFind2byedit.shtml";
    /**
     * 求购更新接口
     */
    public static final String URL_postFind2byupdate = OFFLINE_DOMAIN
            + "find/postFind2byupdate.shtml";
    /**
     * 车价编辑接口
     */
    public static final String URL_postFind3byedit = OFFLINE_DOMAIN
            + "find/postFind3byedit.shtml";
    /**
     * 求购更新接口
     */
    public static final String URL_postFind3byupdate = OFFLINE_DOMAIN
            + "find/postFind3byupdate.shtml";

    /**
     * 发布求购接口
     */
    public static final String URL_postFind2 = OFFLINE_DOMAIN
            + "find/postFind2.shtml";
    //=======================================车源模块结束==========================================

    /**
     * 报价列表
     */
    public static final String URL_GET_PT_LIST = OFFLINE_DOMAIN
            + "find/getPricelist2.shtml";

    //=======================================我的订单模块==========================================

    /**
     * 购买接口
     */
    public static final String URL_myorder_add = OFFLINE_DOMAIN
            + "tmh/postBuytmhbympwd.shtml";

    /**
     * 买车订单
     */
    public static final String URL_userorder_buyorderlist = OFFLINE_DOMAIN
            + "order/GetPurchaseorderList.shtml";
    /**
     * 卖车订单
     */
    public static final String URL_userorder_sellorderlist = OFFLINE_DOMAIN
            + "order/GetSellorderList.shtml";

    /**
     * 我的订单买车付款发货
     */
    public static final String URL_userorder_setorder = OFFLINE_DOMAIN
            + "order/postPayment.shtml";

    //=======================================物流模块==========================================
    /**
     * 获取物流报价
     */
    public static final String URL_getPricesearch = OFFLINE_DOMAIN
            + "logistics/getPricesearch.shtml";

    /**
     * 发布物流单
     */
    public static final String URL_postOrder = OFFLINE_DOMAIN
            + "logistics/postOrder.shtml";


    /**
     * 物流列表
     */
    public static final String URL_getOrderlist = OFFLINE_DOMAIN
            + "logistics/getOrderlist.shtml";

    /**
     * Lives under the logistics/ path, not the order/ path that the similarly named order-detail
     * constants use, so the two families reach different server paths.
     */
    public static final String URL_getOrderinfo = OFFLINE_DOMAIN
            + "logistics/getOrderinfo.shtml";

    /**
     * 订单确认接口
     */
    public static final String URL_postOrderConfirm = OFFLINE_DOMAIN
            + "order/postOrderConfirm.shtml";

    /**
     * 物流订单修改接口
     */
    public static final String URL_getChangeorder = OFFLINE_DOMAIN
            + "logistics/getChangeorder.shtml";

    //======================================= 评论模块 ====================================================
    /**
     * 评论发布接口
     */
    public static final String URL_postMyIdea = OFFLINE_DOMAIN
            + "order/postMyIdea.shtml";

    /**
     * 评论列表获取
     */
    public static final String URL_getCommentlistbyuserID = OFFLINE_DOMAIN
            + "common/getCommentlistbyuserID.shtml";

    //======================================= APP 指南模块 ====================================================

    /**
     * 获取玩法指南
     */
    public static final String URL_getPlayguide = OFFLINE_DOMAIN
            + "index/getPlayguide.shtml";

    //=======================================首页banner查询==========================================
    /**
     * 首页广告位查询接口
     */
    public static final String URL_bander_query = OFFLINE_DOMAIN
            + "index/getIndexAD.shtml";

    //=======================================个人求购报价综合查询接口==========================================
    /**
     * 个人求购报价综合接口
     */
    public static final String URL_getFindlistbyuserID = OFFLINE_DOMAIN
            + "common/getFindlistbyuserID.shtml";

    /**
     * 个人出售综合接口
     */
    public static final String URL_getSaleslistbyuserID = OFFLINE_DOMAIN
            + "common/getSaleslistbyuserID.shtml";

    //========================================app更新接口===================================
    /**
     * app更新接口
     */
    public static final String URL_app_getApp = OFFLINE_DOMAIN
            + "index/getCheckversion.shtml";


    //========================================意见投诉接口===================================
    /**
     * 添加投诉、意见接口
     */
    public static final String URL_cc_add = OFFLINE_DOMAIN
            + "personal/postMyIdea.shtml";
    /**
     * Same personal/ prefix as URL_cc_add just above; the complaint-submission path uses
     * postMyIdea, as does URL_postMyIdea under order/, but the prefixes differ.
     */
    public static final String URL_cc_complaintsInfo = OFFLINE_DOMAIN
            + "personal/complaintsInfo.shtml";
    //========================================消息列表接口===================================
    /**
     * 消息列表
     */
    public static final String URL_news_Query = OFFLINE_DOMAIN
            + "personal/getMyMessage.shtml";

    /**
     * 新闻列表
     */
    public static final String URL_app_tran = OFFLINE_DOMAIN
            + "index/getIndexNews.shtml";
    /**
     * 新增收藏
     */
    public static final String URL_collect_add = OFFLINE_DOMAIN
            + "favourite/postFavourite.shtml";
    /**
     * 删除收藏
     */
    public static final String URL_collect_del = OFFLINE_DOMAIN
            + "favourite/delFavourite.shtml";
    //========================================资金模块接口===================================
    /**
     * 添加提现
     */
    public static final String URL_walletlog_add = OFFLINE_DOMAIN
            + "money/postWallet.shtml";
    /**
     * 申请提现
     */
    public static final String URL_walletlog_get = OFFLINE_DOMAIN
            + "personal/PostWithdrawals.shtml";
    /**
     * 冻结明细查询
     */
    public static final String URL_walletlog_query = OFFLINE_DOMAIN
            + "money/getFrozenWalletlog.shtml";
    /**
     * 获取钱包信息
     */
    public static final String URL_wallet_getWallet = OFFLINE_DOMAIN
            + "money/getWallet.shtml";
    /**
     * 修改钱包密码
     */
    public static final String URL_wallet_changePWS = OFFLINE_DOMAIN
            + "personal/PostWalletPasswd.shtml";

    /**
     * 获取提现记录
     */
    public static final String URL_GetWithdrawalslog = OFFLINE_DOMAIN
            + "personal/GetWithdrawalslog.shtml";

    /**
     * 获取资产记录
     */
    public static final String URL_getWalletlog = OFFLINE_DOMAIN
            + "money/getWalletlog.shtml";

    //=========================================钱包记录接口===============================

    public static final String URL_verifyWalletRecord = "money/verifyWalletRecord.shtml";

    /**
     * Prefixed with OFFLINE_DOMAIN, whereas URL_verifyWalletRecord just above holds only the
     * relative money/ path. A caller reading that constant gets no scheme or host from this class.
     */
    public static final String URL_walletRecord = OFFLINE_DOMAIN
            + "money/walletRecord.shtml";

    //=========================================车辆详情接口===============================
    public static final String URL_car_getCarInfo = OFFLINE_DOMAIN
            + "tmh/getTmhinfo.shtml";

    /**
     * 报价列表
     */
    public static final String URL_GET_AUCTION_LIST = OFFLINE_DOMAIN
            + "find/getPricelist3.shtml";

    //=========================================支付宝支付接口===============================
    public static final String URL_postAlipay = OFFLINE_DOMAIN + "alipay/postAlipay.shtml";

    //=========================================我的个人模块===============================
    public static final String URL_GET_USER_INFO = OFFLINE_DOMAIN + "personal/getPersonalinfo.shtml";

    /**
     * Under the order/ path with the other order actions, built from OFFLINE_DOMAIN like them.
     */
    public static final String URL_postCancelOrder = OFFLINE_DOMAIN + "order/postCancelOrder.shtml";

    //=========================================个人认证模块===============================
    public static final String URL_VERIFIED_INFO = OFFLINE_DOMAIN
            + "personal/getNameAuth.shtml";

    /**
     * Same personal/ path stem as URL_VERIFIED_INFO, with the post prefix in place of get.
     */
    public static final String URL_verified_add = OFFLINE_DOMAIN
            + "personal/postNameAuth.shtml";

    //=========================================我要报价模块===============================
    public static final String URL_postBid = OFFLINE_DOMAIN
            + "find/postBid.shtml";

    /**
     * Its path ends in bympwd, like URL_quote_postPrice3, URL_userorder_add and URL_myorder_add,
     * and it sits under find/ next to URL_postBid.
     */
    public static final String URL_postFind3 = OFFLINE_DOMAIN
            + "find/postFind3bympwd.shtml";

    //=========================================收藏夹模块===============================

    public static final String URL_getFindFavorite = OFFLINE_DOMAIN
            + "favourite/getFindFavorite.shtml";

    /**
     * The field names spell Favorite or favourite in different ways, but every path in this group
     * uses the favourite/ prefix, and the path text is what reaches the server.
     */
    public static final String URL_getSalesFavorite = OFFLINE_DOMAIN
            + "favourite/getSalesFavorite.shtml";

    /**
     * Same favourite/ prefix and OFFLINE_DOMAIN base as the two entries above.
     */
    public static final String URL_getBusinessfavourite = OFFLINE_DOMAIN
            + "favourite/getBusinessfavourite.shtml";

    /**
     * The last of the favourite list paths; all four list entries here use get in the path, while
     * adding and removing use URL_collect_add and URL_collect_del.
     */
    public static final String URL_getTmhfavourite = OFFLINE_DOMAIN
            + "favourite/getTmhfavourite.shtml";

    //=========================================预估车价模块===============================

    public static final String URL_getAdvancesinfo = OFFLINE_DOMAIN
            + "advances/getAdvancesinfo.shtml";

    /**
     * Pairs with URL_getAdvancesinfo above under the advances/ path; the two differ only in the
     * info or list suffix.
     */
    public static final String URL_getAdvanceslist = OFFLINE_DOMAIN
            + "advances/getAdvanceslist.shtml";

    //=========================================首页详情===============================

    public static final String URL_INDEX_DETAILS = IMG_OFFLINE_DOMAIN
            + "index/getIndexADdetails.shtml";
    //=========================================新闻详情===============================

    public static final String URL_GET_INDEX_DETAILS = OFFLINE_DOMAIN
            + "index/getIndexNewsdetails.shtml";

    //=========================================协议页面===============================

    public static final String _Web_Problem_ = "http://docs.autotrade.example/agreement/ruledescription_agreement.html";

    /**
     * From here on each value is a complete address on hosts separate from both API bases, so
     * changing OFFLINE_DOMAIN or IMG_OFFLINE_DOMAIN does not affect these pages.
     */
    public static final String _Web_share_ = "http://dl.autotrade.example/download.html";

    /**
     * Its page name is spelled agremment, as are several below, and that exact text is what gets
     * requested.
     */
    public static final String _Web_Score_URL = "http://docs.autotrade.example/agreement/points_agremment.html";

    /**
     * Holds the same string as _Web_User_buy_Protocol_; each is a separate constant, so editing
     * one leaves the other unchanged.
     */
    public static final String _Web_Order_ = "http://docs.autotrade.example/agreement/order_agreement.html";

    /**
     * Full address of a page in the agreement folder; its name in the path is also spelled
     * agremment.
     */
    public static final String _Web_Play_URL_ = "http://docs.autotrade.example/agreement/play_agremment.html";

    /**
     * A fixed page address, inlined into callers like every constant in this class.
     */
    public static final String _Web_User_Security_ = "http://docs.autotrade.example/agreement/security_agremment.html";

    /**
     * Ends in agreement, spelled the usual way, like _Web_Order_ and _Web_User_Protocol_.
     */
    public static final String _Web_User_About = "http://docs.autotrade.example/agreement/about_agreement.html";

    /**
     * A fixed page address; it is separate from the advances/ API paths above, which are built
     * from OFFLINE_DOMAIN.
     */
    public static final String _Web_advances = "http://docs.autotrade.example/agreement/advances_agremment.html";

    /**
     * Not the same string as _Web_Problem_, which points to ruledescription_agreement; this one
     * points to problem_agremment.
     */
    public static final String _Web_User_problem_ = "http://docs.autotrade.example/agreement/problem_agremment.html";

    /**
     * A fixed page address, separate from the logistics/ API paths built from OFFLINE_DOMAIN.
     */
    public static final String _Web_Logistics = "http://docs.autotrade.example/agreement/logistics_agremment.html";

    /**
     * A fixed page address in the same folder as the other agreement pages.
     */
    public static final String _Web_User_Protocol_ = "http://docs.autotrade.example/agreement/register_agreement.html";

    /**
     * Holds the same string as _Web_Order_, so both open one page, yet they must be edited
     * separately.
     */
    public static final String _Web_User_buy_Protocol_ = "http://docs.autotrade.example/agreement/order_agreement.html";

    /**
     * Holds the same string as _Web_Problem_; as with the order pair, changing one constant does
     * not change the other.
     */
    public static final String _Web_User_fc_Protocol_ = "http://docs.autotrade.example/agreement/ruledescription_agreement.html";

    /**
     * Last agreement page; like the rest it is a plain constant with no derived parts.
     */
    public static final String _Web_Wallet_problem_ = "http://docs.autotrade.example/agreement/wallet_agreement.html";
}
