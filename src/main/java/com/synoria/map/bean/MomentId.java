/*
 * Two public fields, read and written directly with no accessors.
 */
package com.synoria.map.bean;

/**
 * 动态信息，还有社聊动态ID，动态类型
 */
public class MomentId {
	 public long momentId;
	 public int momentType;
}
