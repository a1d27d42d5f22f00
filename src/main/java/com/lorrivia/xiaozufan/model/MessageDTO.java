/*
 * Serializable bean for one private message, complaint, praise or home-page message, with nested
 * replies and per-message read statuses. Every field has a plain getter and setter with no checks.
 * The static constants give the int type codes and the single-letter status codes that callers
 * compare these fields against.
 */
package com.lorrivia.xiaozufan.model;

import java.io.Serializable;
import java.util.List;

/**
 * 悄悄话，吐槽，点赞及回复
 */
public class MessageDTO implements Serializable {
    /**
     * 悄悄话
     */
    public static final int TYPE_SIXIN = 1;
    /**
     * 吐槽
     */
    public static final int TYPE_COMPLAINT = 2;
    /**
     * 点赞
     */
    public static final int TYPE_PRAISE = 3;
    /**
     * 首页消息
     */
    public static final int TYPE_HOME_PAGE = 4;

    /**
     * Code 5, after the four documented type codes; like them it is an int, while the type field
     * is a String.
     */
    public static final int TYPE_COMPLAINT_PRAISE_HOME_PAGE = 5;

    /**
     * Lower-case codes; String.equals is case-sensitive, so these never equal the upper-case read
     * codes below.
     */
    public static final String STATUS_NORMAL = "n";
    public static final String STATUS_CLOSED = "y";

    /**
     * Upper-case, unlike the status pair above, so the two pairs are not interchangeable.
     */
    public static final String STATUS_READ = "Y";
    public static final String STATUS_UNREAD = "N";

    /**
     * Same text as STATUS_NORMAL, so which meaning applies depends only on the field it is
     * compared with.
     */
    public static final String WHO_CUSTOMER_SERVICE = "n";

    /**
     * Fixed serial id; changing it stops earlier serialized instances from loading.
     */
    private static final long serialVersionUID = -7123209476027602696L;
    private long id;
    private long deal_uid;
    /**
     * Kept as text, unlike the long create_time in the order beans, so any date parsing is left to
     * callers.
     */
    private String create_time;
    private long uid;
    private long hid;
    private long bid;
    private long parent_id;
    /**
     * 吐槽或悄悄话的内容
     */
    private String content;
    /**
     * 联系方式
     */
    private String contact;
    /**
     * 己读状态
     */
    private String read;
    /**
     * 悄悄话为1
     * 吐槽为2
     */
    private String type;
    /**
     * 删除状态
     */
    private String status;
    /**
     * 是否已回复
     */
    private String sug;
    /**
     * 是否是会话列表项
     */
    private String session;

    /**
     * 回复列表
     */
    private List<MessageDTO> replyList;
    /**
     * 内容的己读状况
     */
    private List<MsgStatusDTO> statusList;
    /**
     * 是否为会员 0：不是，1：是
     */
    private int is_login;

    /**
     * 回复的内容3
     */

    private String content3;
    /**
     * 被评论人的id。为null则为首页消息
     */

    private String t_uid;

    /**
     * 被评论人的店名（仅首页消息使用）
     */
    private String shopName;
    /**
     * 未读客服消息
     */
    private int ccNotReadCount = 0;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDeal_uid() {
        return deal_uid;
    }

    public void setDeal_uid(long deal_uid) {
        this.deal_uid = deal_uid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * Holds 0 or 1 per the field's note, but nothing here enforces that range.
     */
    public int getIs_login() {
        return is_login;
    }

    public void setIs_login(int is_login) {
        this.is_login = is_login;
    }

    public long getHid() {
        return hid;
    }

    public void setHid(long hid) {
        this.hid = hid;
    }

    public long getBid() {
        return bid;
    }

    public void setBid(long bid) {
        this.bid = bid;
    }

    public long getParent_id() {
        return parent_id;
    }

    public void setParent_id(long parent_id) {
        this.parent_id = parent_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getRead() {
        return read;
    }

    public void setRead(String read) {
        this.read = read;
    }

    /**
     * Returns raw text; to test it against a TYPE_ constant, convert the int first, e.g.
     * String.valueOf(TYPE_COMPLAINT) gives "2".
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSug() {
        return sug;
    }

    public void setSug(String sug) {
        this.sug = sug;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    /**
     * eff is declared further down, below the shop-name accessors; Java lets methods use a field
     * declared after them.
     */
    public String getEff() {
        return eff;
    }

    public void setEff(String eff) {
        this.eff = eff;
    }

    public String getContent3() {
        return content3;
    }

    public void setContent3(String content3) {
        this.content3 = content3;
    }

    public String getT_uid() {
        return t_uid;
    }

    public void setT_uid(String t_uid) {
        this.t_uid = t_uid;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    /**
     * Has no note; in this class it is read and written only through getEff and setEff.
     */
    private String eff;

    /**
     * Returns the list itself, null until set; replies are MessageDTOs, so a reply can carry its
     * own replyList.
     */
    public List<MessageDTO> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<MessageDTO> replyList) {
        this.replyList = replyList;
    }

    public List<MsgStatusDTO> getStatusList() {
        return statusList;
    }

    public void setStatusList(List<MsgStatusDTO> statusList) {
        this.statusList = statusList;
    }

    /**
     * The explicit 0 matches the int default, so a message whose count is never set reads as
     * having none unread.
     */
    public int getCcNotReadCount() {
        return ccNotReadCount;
    }

    public void setCcNotReadCount(int ccNotReadCount) {
        this.ccNotReadCount = ccNotReadCount;
    }
}
