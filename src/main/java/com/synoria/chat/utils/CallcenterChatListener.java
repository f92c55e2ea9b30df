/*
 * Handles packets passed in by its filter. An error-type message shows an error toast. A
 * callcenterchat message goes to CallCenterLogic, with a fourth flag that depends on the time
 * since the stored timestamp. Every packet, of any type, then resets that timestamp to now.
 */
package com.synoria.chat.utils;

import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.dorlanor.R;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class CallcenterChatListener implements PacketListener {

    @Override
    public void processPacket(Packet packet) {
        long nowTime = System.currentTimeMillis();
        long timeDiff = nowTime - SettingUtil.getInstance().getLastShowChatNotiTime();
        Message msg = (Message) packet;

        Message.Type type = msg.getType();
        if (type == Message.Type.error) {
            Tools.showToast(R.string.sError);
        } else if (type == Message.Type.callcenterchat) {
            // The flag is true only after more than 5000 ms: a stored 10000 and a now of 16000
            // give 6000 and true, while a now of 14000 gives false.
            if(timeDiff>5000)
                CallCenterLogic.getInstance().dealCallCenterChat(msg, true, true, true);
            else
                CallCenterLogic.getInstance().dealCallCenterChat(msg, true, true,false);
        }
        SettingUtil.getInstance().setLastShowChatNotiTime(System.currentTimeMillis());
    }
}
