/*
 * Serializable message ready to be sent, holding text, timing, sender, recipient, a redirect link
 * and an organisation. MessageMapper.insertMsgRecord takes it as its msgBody parameter, together
 * with channel and module strings. Accessors only store and return references.
 */
package com.dradavik.bean.sys;

import com.dradavik.bean.account.Account;

import java.io.Serializable;

/**
 * 待发送的消息，不对应数据表
 */
public class MsgBody implements Serializable {
    private static final long serialVersionUID = 1L;
    private String title;
    private String content;
    private String sendTime;
    /**
     * Holds a whole Account rather than an id, so serializing a MsgBody with a non-null account
     * needs that Account to be serializable as well.
     */
    private Account account;
    private String otherField;
    private String fromAccountId;
    /**
     * Its property name through the accessors is formUserName, so any mapping that reads it must
     * use exactly that name.
     */
    private String formUserName;
    private String redirectUrl;
    private String orgId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public String getOtherField() {
        return otherField;
    }

    public void setOtherField(String otherField) {
        this.otherField = otherField;
    }

    public String getFromAccountId() {
        return fromAccountId;
    }

    public void setFromAccountId(String fromAccountId) {
        this.fromAccountId = fromAccountId;
    }

    public String getFormUserName() {
        return formUserName;
    }

    public void setFormUserName(String formUserName) {
        this.formUserName = formUserName;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
