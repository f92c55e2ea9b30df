/*
 * Builds group chat avatars from at most five member pictures. loadGroupImages tags the image view
 * with the room id, shows a placeholder, and on a new thread resolves a zero room id from the jid,
 * gathers bitmaps through getGroupMemberAvatar and posts them to the handler. The handler applies
 * them only if the view still carries the same tag, so a reused view never shows another room's
 * pictures. getGroupMemberAvatar reads members from the local database and uses saved files or
 * downloads through downAvatar. If no members are stored, it fetches them through MultiChatLogic,
 * saves them with the room id, then downloads.
 */
package com.synoria.chat.logic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.synoria.buz.R;
import com.synoria.chat.bean.GroupRoomBean;
import com.synoria.chat.tablebean.GroupMemberBean;
import com.synoria.chat.views.CircularImageView;
import com.synoria.db.MultiChatOperDb;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.FileUtils;
import com.synoria.utils.SettingUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupChatAvatarLogic {
    public static GroupChatAvatarLogic instance;
    /**
     * new Handler() binds to the looper of the thread that creates the singleton, so getInstance
     * must first run on the main thread for the view updates below.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Matches the what value set in loadGroupImages.
            if (msg.what == 291) {
                Bundle bundle = msg.getData();
                long roomId = bundle.getLong("roomId");
                ImgBeanHolder imgBeanHolder = (ImgBeanHolder) bundle.getSerializable("holder");
                Debuglog.i("roomID", "bundle roomID=" + imgBeanHolder.roomId);
                // Compares the tag with the roomId argument bundled by loadGroupImages, not the
                // resolved id; a load started with roomId 0 tags the view 0 and bundles 0, so it
                // still matches.
                if (imgBeanHolder.imageView.getTag() != null && (long) imgBeanHolder.imageView.getTag() == roomId) {
                    Debuglog.i("roomID", "load complement=" + roomId);
                    List<Bitmap> bitmaps = (List<Bitmap>) msg.obj;
                    // Clears the placeholder background so only the member pictures show.
                    imgBeanHolder.imageView.setBackgroundResource(0);
                    imgBeanHolder.imageView.setImageBitmaps(bitmaps);
                }
            }
        }
    };

    private GroupChatAvatarLogic() {
    }

    public static GroupChatAvatarLogic getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new GroupChatAvatarLogic();
        }
    }

    /**
     * Blocking network and file I/O, so it must run off the main thread; it returns null on any
     * failure or if the file does not decode.
     */
    public static Bitmap downAvatar(GroupMemberBean groupMemberBean, String imgUrl) {
        // Takes the extension including the dot, for example ".jpg" from "a/b.jpg"; a URL whose
        // last path segment has no dot gives an empty extension.
        int dotIndex = imgUrl.lastIndexOf(".");
        String fileType = (dotIndex > imgUrl.lastIndexOf('/') && dotIndex > imgUrl.lastIndexOf('\\'))
                ? imgUrl.substring(dotIndex, imgUrl.length()) : "";
        Bitmap bmp = null;
        // The current user's own avatar is only read from its stored file, never downloaded.
        if (groupMemberBean.getUserId() != SettingUtil.getInstance().getUserId()) {
            String path =  FileUtils.getPath(groupMemberBean.getUserId(),SynoriaApplication.getInstance(),fileType);
            File file = new File(path);
            File parentfile = new File(file.getParent());
            // Creates the per-user folder on first use so the FileOutputStream can open the file.
            if (!parentfile.exists()) {
                parentfile.mkdirs();
            }
            FileOutputStream fos = null;
            InputStream is = null;
            try {
                // Backslashes in the stored URL become slashes before it is parsed.
                URL url = new URL(imgUrl.replace('\\','/'));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5 * 1000);
                conn.setDoInput(true);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Content-Type", "APPLICATION/OCTET-STREAM");
                conn.setRequestProperty("connection", "keep-alive");
                conn.setRequestProperty("Charset", "UTF-8");
                is = conn.getInputStream();
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int len = -1;
                // Copies the body in 1 KB chunks until read returns -1 at end of stream.
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                // The local path is recorded in the database only after the whole body has been
                // copied.
                groupMemberBean.setNativeImgUrl(path);
                MultiChatOperDb.getInstance().saveOrUpdateNativeImg(groupMemberBean);
                bmp = BitmapFactory.decodeFile(path);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        // Flushes and closes in finally, so streams are released on success and on
                        // error.
                        fos.flush();
                        fos.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            BitmapFactory factory = new BitmapFactory();
            bmp = BitmapFactory.decodeFile( FileUtils.getPath(groupMemberBean.getUserId(),SynoriaApplication.getInstance()));
        }

        return bmp;
    }


    public static List<Bitmap> getGroupMemberAvatar(long roomId) {
        //查库
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        Map<Long, GroupMemberBean> mebMap = MultiChatOperDb.getInstance().getGroupMembersByRoomId(roomId);
        if (null != mebMap && mebMap.size() > 0) {
            for (Map.Entry<Long, GroupMemberBean> map : mebMap.entrySet()) {
                // Checked before each member, so at most five bitmaps are returned: with eight
                // members, the sixth pass returns at once.
                if(bitmaps.size() >= 5){
                    return bitmaps;
                }
                GroupMemberBean nativeBean = map.getValue();
                if (!TextUtils.isEmpty(nativeBean.getNativeImgUrl())) {
                    File file = new File(nativeBean.getNativeImgUrl());
                    // A path is stored but the file is gone, so the avatar is downloaded again if
                    // a remote URL exists.
                    if (!(file != null && file.exists())) {
                        if (!TextUtils.isEmpty(nativeBean.getImgUrl())) {
                            Bitmap bitmap = downAvatar(nativeBean, nativeBean.getImgUrl());
                            if (null != bitmap)
                                bitmaps.add(bitmap);
                        }
                    } else {
                        BitmapFactory factory = new BitmapFactory();
                        Bitmap bitmap = factory.decodeFile(nativeBean.getNativeImgUrl());
                        if (null != bitmap)
                            bitmaps.add(bitmap);
                    }
                } else {
                    if (!TextUtils.isEmpty(nativeBean.getImgUrl())) {
                        Bitmap bitmap = downAvatar(nativeBean, nativeBean.getImgUrl());
                        if (null != bitmap)
                            bitmaps.add(bitmap);
                    }
                }
            }
        } else {
            // No members are stored for this room, so they are fetched through MultiChatLogic.
            List<GroupMemberBean> memberBeens = MultiChatLogic.getInstance().getGroupMembers(roomId);
            if (null != memberBeens && memberBeens.size() > 0) {
                int length = memberBeens.size();
                for (int i = 0; i < length; i++) {
                    GroupMemberBean bean = memberBeens.get(i);
                    // Sets the room id on each member so the saved records link them to this room
                    // for the next lookup.
                    bean.setRoomId(roomId);
                }
                //保存roomId与userId的关系
                MultiChatOperDb.getInstance().saveGroupMembers(memberBeens);
                // Stops when five avatars are collected or the members run out; members without a
                // URL or with a failed download are skipped.
                for (int i =0 ;(i < length)  && bitmaps.size() < 5; i++) {
                    GroupMemberBean bean = memberBeens.get(i);
                    if (!TextUtils.isEmpty(bean.getImgUrl())) {
                        Bitmap bitmap = downAvatar(bean, bean.getImgUrl());
                        if (null != bitmap) {
                            bitmaps.add(bitmap);
                        }
                    }
                }
            }
        }
        return bitmaps;
    }


    /**
     * Returns at once; the loading work runs on a new thread and the result reaches the view
     * through mHandler.
     */
    public void loadGroupImages(final CircularImageView imageView, final long roomId, final String jid) {
        Debuglog.i("roomID", "start roomId=" + roomId);
        Object object = imageView.getTag();
        if (object != null) {
            long roomID = (long) object;
            Debuglog.i("roomID", "imageView.getTag()=" + roomID);
            if (roomID == roomId) {
                // A view already tagged with this room id is left as is, so binding the same room
                // again starts no second load.
                return;
            }
        }
        imageView.setTag(roomId);
        // The placeholder stays if no member bitmap is found.
        imageView.setBackgroundResource(R.drawable.em_groups_icon);
        new Thread(new Runnable() {
            @Override
            public void run() {
                long roomIdtmp = roomId;
                if (roomIdtmp == 0) {
                    //获取chatRoom
                    GroupRoomBean roomBean = MultiChatLogic.getInstance().getRoomInfo(jid.split("@")[0]);
                    if (roomBean == null) {
                        // Unknown room: no message is sent and the placeholder remains.
                        return;
                    }
                    roomIdtmp = roomBean.getRoomID();
                }
                final ImgBeanHolder tmpHolder = new ImgBeanHolder();
                // The room id may be resolved here; the handler checks the result against the id
                // the view was tagged with.
                tmpHolder.roomId = roomIdtmp;
                tmpHolder.imageView =imageView;
                List<Bitmap> bitmaps = getGroupMemberAvatar(roomIdtmp);
                // An empty result sends nothing, leaving the placeholder.
                if (null != bitmaps && bitmaps.size() > 0) {
                    Message message = new Message();
                    message.obj = bitmaps;
                    message.what = 291;
                    Bundle bundle = new Bundle();
                    // Bundles the original argument rather than roomIdtmp, so the handler's tag
                    // check compares like with like.
                    bundle.putLong("roomId", roomId);
                    bundle.putSerializable("holder", tmpHolder);
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }
            }
        }).start();


    }

    /**
     * Carries the target view and the resolved room id through the message bundle to the handler.
     */
    private class ImgBeanHolder implements Serializable {
        CircularImageView imageView;
        long roomId;

    }
}
