/*
 * Three strings, all null by default; nothing here derives the combined number-with-unit string
 * from the other two.
 */
package com.synoria.map.bean;

public class UnitValueBean {
	public String m_strNumber=null;
	public String m_strUnit=null;
	public String m_strNumberWithUnit=null;
}
