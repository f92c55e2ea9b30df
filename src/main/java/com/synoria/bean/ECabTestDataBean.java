/*
 * Groups one recorded call: a method name, the response text, a time string and the list of
 * request beans. The time stays a string with no parsing.
 */
package com.synoria.bean;

import java.util.List;

public class ECabTestDataBean {

    private String methodName;

    private String responseString;

    private String time;

    /**
     * Null until set. The setter keeps the caller's list, so later changes to that list show
     * through the getter.
     */
    private List<ECabRequestBean> requestBeanList;

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public List<ECabRequestBean> getRequestBeanList() {
        return requestBeanList;
    }

    public void setRequestBeanList(List<ECabRequestBean> requestBeanList) {
        this.requestBeanList = requestBeanList;
    }

    public String getResponseString() {
        return responseString;
    }

    public void setResponseString(String responseString) {
        this.responseString = responseString;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
