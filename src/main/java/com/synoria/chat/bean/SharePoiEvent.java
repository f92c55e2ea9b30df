/*
 * Pairs an int type with content text in public, writable fields.
 */
package com.synoria.chat.bean;

public class SharePoiEvent {
    public int type;
    public String content;
    public SharePoiEvent(int type,String content){
        this.type=type;
        this.content=content;
    }
}
