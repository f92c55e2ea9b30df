package com.synoria.jnibean;

/**
 * A plain record with no behaviour for one reported map item. It holds its type and value,
 * position, segment and direction, like and unlike counts with the user's own vote flags,
 * timestamps, id, and lane bytes for each direction.
 */
public class WazeObj {
    public short type;
    public float posX;
    public float posY;
    public float segX;
    public float segY;
    public short value;
    public byte segLayer;
    public short azimuth;
    public int likeNum;
    public int unlikeNum;
    public boolean isLiked;
    public boolean isUnliked;
    public long createTime;//create time
    public long updateTime;//update time
    public long id;
    public byte[] posLaneInfo;
    public byte[] negLaneInfo;
    public int reliability;
}
