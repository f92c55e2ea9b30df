/*
 * Receives each DetailInfoEventBean that InformationTTSLogic.notifyTTSStatusChange broadcasts.
 */
package com.synoria.map.logics;

import com.synoria.bean.DetailInfoEventBean;

public interface InformationTTSListener {
	void ttsStatusChanged(DetailInfoEventBean eventBean);
}
