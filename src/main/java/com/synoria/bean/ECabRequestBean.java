package com.synoria.bean;

/**
 * One request parameter of an eCab test record (name and value).
 */
public class ECabRequestBean {
    private String requestName;
    private String requestValue;

    public String getRequestName() {
        return requestName;
    }

    public void setRequestName(String requestName) {
        this.requestName = requestName;
    }

    public String getRequestValue() {
        return requestValue;
    }

    public void setRequestValue(String requestValue) {
        this.requestValue = requestValue;
    }

    /** "name=value", the form written to the test record's request cell. */
    @Override
    public String toString() {
        // A null name or value shows as "null"; for example, "name=null".
        return requestName + "=" + requestValue;
    }
}
