/*
 * A serializable value holding an admin id and name, where equals and hashCode both use the two
 * fields, so beans with matching fields compare and hash alike.
 */
package com.synoria.jnibean;

import java.io.Serializable;

public class AdminInfo  implements Serializable {
	public int m_nAdminId;
	public String m_sAdminName;

	public AdminInfo()
	{
		m_nAdminId = 0;
		m_sAdminName = "";
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AdminInfo adminInfo = (AdminInfo) o;

		if (m_nAdminId != adminInfo.m_nAdminId) return false;
		// Names compare with equals, and two null names count as equal.
		return m_sAdminName != null ? m_sAdminName.equals(adminInfo.m_sAdminName) : adminInfo.m_sAdminName == null;
	}

	@Override
	public int hashCode() {
		int result = m_nAdminId;
		result = 31 * result + (m_sAdminName != null ? m_sAdminName.hashCode() : 0);
		return result;
	}
}
