/*
 * Read-only tally for one method name: an int count and a long total size. Because totalSize is a
 * long, it can grow past the int range even while count stays within it.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class HttpReqCountBean implements Serializable {
    private int count;
    private String methodName;
    private long totalSize;

    public int getCount() {
        return count;
    }

    public String getMethodName() {
        return methodName;
    }

    public long getTotalSize() {
        return totalSize;
    }

    private int id;
}
