/*
 * Builds every server endpoint as a string constant by appending a fixed "/api/..." path to one
 * base address. The base comes from the system property xzf.api when it is set, and from the
 * default in BASE_URL otherwise. BASE_URL is read from a system property, so none of these fields
 * are compile-time constants. All of them are computed once when the class initializes and are not
 * inlined into calling classes.
 */
package com.lorrivia.xiaozufan.common;

/**
 * 服务器接口地址. 全部由同一个基础地址拼出, 基础地址取系统属性 xzf.api.
 */
public class ApiUrls {
    /**
     * Read once at class initialization, so xzf.api must be set before any field here is first
     * touched, and a later change to the property is ignored. A value with a trailing slash yields
     * a double slash, e.g. "base/" gives "base//api/user_login".
     */
    public static final String BASE_URL = System.getProperty("xzf.api", "http://localhost:8686");

    public static final String USER_LOGIN_URL = BASE_URL + "/api/user_login";
    public static final String USER_INFO = BASE_URL + "/api/user_info";
    public static final String REGISTER = BASE_URL + "/api/register";
    public static final String CHANGE_USER_INFO = BASE_URL + "/api/change_user_info";
    public static final String CHANGE_USER_PHONE = BASE_URL + "/api/change_user_phone";
    public static final String PASSWORD_URL = BASE_URL + "/api/password";
    public static final String CHECK_CODE = BASE_URL + "/api/check_code";
    /**
     * Lower-case names such as tempUserId, shopList, shopTime, orderStatus and userBalance follow
     * the same BASE_URL plus path pattern as the upper-case ones.
     */
    public static final String tempUserId = BASE_URL + "/api/temp_user_id";
    public static final String GROUP_INFO_URL = BASE_URL + "/api/group_info";
    public static final String GROUP_SHOP_INFO_URL = BASE_URL + "/api/group_shop_info";
    public static final String shopList = BASE_URL + "/api/shop_list";
    public static final String FOOD_CATEGORY_URL = BASE_URL + "/api/food_category";
    public static final String FOOD_IN_SHOP_URL = BASE_URL + "/api/food_in_shop";
    public static final String shopTime = BASE_URL + "/api/shop_time";
    public static final String BANNER_INFO = BASE_URL + "/api/banner_info";
    public static final String HOME_MESSAGE = BASE_URL + "/api/home_message";
    public static final String CART_URL = BASE_URL + "/api/cart";
    public static final String QUERY_CART = BASE_URL + "/api/query_cart";
    public static final String CREATE_ORDER = BASE_URL + "/api/create_order";
    public static final String orderStatus = BASE_URL + "/api/order_status";
    public static final String ORDER_INFO = BASE_URL + "/api/order_info";
    public static final String ORDER_URL = BASE_URL + "/api/order";
    public static final String CHARGE = BASE_URL + "/api/charge";
    public static final String PAY_BACK = BASE_URL + "/api/pay_back";
    public static final String USER_FANPIAO = BASE_URL + "/api/user_fanpiao";
    public static final String READ_FANPIAO = BASE_URL + "/api/read_fanpiao";
    public static final String USER_JIFEN = BASE_URL + "/api/user_jifen";
    public static final String JIFEN_PRIZE = BASE_URL + "/api/jifen_prize";
    public static final String USER_VALUE = BASE_URL + "/api/user_value";
    public static final String userBalance = BASE_URL + "/api/user_balance";
    public static final String USER_INVITE = BASE_URL + "/api/user_invite";
    public static final String FEEDBACK = BASE_URL + "/api/feedback";
    public static final String MESSAGE_RECORD = BASE_URL + "/api/message_record";
    public static final String MESSAGE_URL = BASE_URL + "/api/message";
    public static final String FOOD_COMMENT = BASE_URL + "/api/food_comment";
    /**
     * Holds the same string as FOOD_COMMENT, so the two names reach one endpoint.
     */
    public static final String FOOD_COMMENT_URL = BASE_URL + "/api/food_comment";
    public static final String FOOD_PRAISE = BASE_URL + "/api/food_praise";
    public static final String RECOMMEND_RESTAURANT = BASE_URL + "/api/recommend_restaurant";
    public static final String MORE_HTML = BASE_URL + "/api/more_html";
    public static final String SERVER_TIME_URL = BASE_URL + "/api/server_time";
    public static final String CONFIG_URL = BASE_URL + "/api/config";
}
