/*
 * Plain data holder for a landmark record: version, id, administrative district id, name and a
 * local file path, each exposed through a getter and setter with no checks or conversions.
 */
package com.dorlanor.tablebean;

public class Landmark
{

	private int version;

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	private int adminId;		//行政区id

	public int getAdminId() {
		return adminId;
	}

	public void setAdminId(int adminId) {
		this.adminId = adminId;
	}

	private String objName;			//标识名称

	public String getObjName() {
		return objName;
	}

	public void setObjName(String objName) {
		this.objName = objName;
	}

	/**
	 * Path string stored as given; nothing here reads or validates the file.
	 */
	private String nativeFilePath;

	public String getNativeFilePath() {
		return nativeFilePath;
	}

	public void setNativeFilePath(String nativeFilePath) {
		this.nativeFilePath = nativeFilePath;
	}

	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
