package com.youdao.sdk.chdict;

import com.youdao.sdk.app.YouDaoApplication;

import java.io.Serializable;
import java.util.List;

/**
 * Result of one offline dictionary entry; a lookup yields one of these per word entry found under
 * the "hh" key.
 */
public class ChDictTranslate implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 访问结果状态码 0:正常
     */
    private int errorCode;

    /**
     * 汉语词典发音（原文）
     */
    private String phone;

    /**
     * 查询内容
     */
    private String query;

    /**
     * 记录一组中文含义
     */
    private List<ChdictMeans> translations;

    /**
     * @return the translations
     */
    public List<ChdictMeans> getTranslations() {
        return translations;
    }

    /**
     * @param translations
     *        the translations to set
     */
    public void setTranslations(List<ChdictMeans> translations) {
        this.translations = translations;
    }

    /**
     * @return the query
     */
    public String getQuery() {
        return query;
    }

    /**
     * @param query
     *        the query to set
     */
    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * @return the phone
     */
    public String getPhone() {
        return phone;
    }

    /**
     * @param phone
     *        the phone to set
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * 是否访问成功
     * 
     * @return
     */
    public boolean success() {
        // errorCode defaults to 0, so an object whose code was never set still reports success.
        return errorCode == 0;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * @return the serialversionuid
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    private String speakUrl;

    /**
     * 获取中文词典发音的 URL
     * 
     * @return String URL
     */
    private String getSpeakUrl() {
        // Built from the current query at each call rather than read from speakUrl, so the
        // setter's value is never returned here; a null query yields the literal text "null" in
        // the URL.
        return "http://dict.example/dictvoice?&rate=4&le=chn&channel=" + YouDaoApplication.mAppKey + "&audio=" + query;
    }

    /**
     * 设置中文词典发音的 URL
     * 
     * @param speakUrl
     *        URL
     */
    public void setSpeakUrl(String speakUrl) {
        this.speakUrl = speakUrl;
    }

}
