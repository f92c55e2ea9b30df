/*
 * Handles roster packets from the XMPP server. For each item marked remove, it deletes that
 * contact for the current user, broadcasts DB_CHAT_ACTION_CONTACT so receivers can refresh,
 * removes the contact's experience data and drops its single-chat session.
 */
package com.synoria.chat.utils;

import android.content.Intent;

import com.synoria.chat.logic.ExperienceUtils;
import com.synoria.chat.logic.SessionLogic;
import com.synoria.db.ContactOperDb;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.RosterPacket;

public class ContactRemoveListener implements PacketListener{

	@Override
	public void processPacket(Packet packet) {
		RosterPacket rostPac = (RosterPacket)packet;
		for(RosterPacket.Item item : rostPac.getRosterItems())
		{
			if(item.getItemType().equals(RosterPacket.ItemType.remove))
			{
				// The contact id is the part of the JID before '@'. For example, "1024@host" gives
				// 1024, and a non-numeric prefix throws NumberFormatException.
				ContactOperDb.getInstance().deleteContact(Long.parseLong(item.getUser().split("@")[0]), SettingUtil.getInstance().getUserId());
				
				Intent intent = new Intent();
				intent.setAction(Const.DB_CHAT_ACTION_CONTACT);
				SynoriaApplication.getInstance().sendBroadcast(intent);
				
				ExperienceUtils.deleteContact(Long.parseLong(item.getUser().split("@")[0]));
				
				SessionLogic.getInstance().delSingleSession(Long.parseLong(item.getUser().split("@")[0]), SettingUtil.getInstance().getUserId(), null);
			}
		}
	}
}
