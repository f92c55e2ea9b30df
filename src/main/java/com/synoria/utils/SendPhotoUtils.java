/*
 * Uploads local photos and videos and sends reviews that reference them. uploadPhoto and
 * uploadVideo pass a web URL through unchanged. Otherwise they generate a thumbnail, upload the
 * files on a new thread through AmazonS3Util, and report a PhotoInfo that is marked local when the
 * upload fails. The batch methods start one upload per entry and collect each result through the
 * synchronized putAndCount in a map keyed by the entry's position. When the count reaches the
 * number of entries, they rebuild the list in position order and hand it to a SendPhotoCallback.
 * sendRecommendation uses uploadPhotos4 to upload a review's media first and sends the review only
 * when every entry uploaded.
 */
package com.synoria.utils;

import android.text.TextUtils;

import com.synoria.bean.SendReviewBean;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.bean.PhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendPhotoUtils {

    /**
     * 发送点评
     *
     * @param bean
     * @param callBack 失败时结果为null
     */
    public static void sendRecommendation(final SendReviewBean bean, final SocketServiceImp.SendServiceCallBack callBack) {
        //当前的点评没有包含图片，则直接发送
        if (!bean.isHavePicture) {
            // Without media the review goes straight out, and the result is forwarded only when a
            // callback was given.
            SocketServiceImp.sendRecommendation(bean, new SocketServiceImp.SendServiceCallBack() {

                @Override
                public void callback(String result) {
                    if (callBack != null) {
                        callBack.callback(result);
                    }
                }
            });
        } else {//包含图片。则先上传图片
            // Photos and video thumbnails arrive as comma-separated strings; an empty string
            // leaves the array null.
            String urls[] = null;
            if (!TextUtils.isEmpty(bean.getPhotosString())) {
                urls = bean.getPhotosString().split(",");
            }
            String videoThums[] = null;
            if (!TextUtils.isEmpty(bean.getVideoThumString())) {
                videoThums = bean.getVideoThumString().split(",");
            }
            // With the picture flag set but no photo string, the caller gets null at once and
            // nothing is sent.
            if (urls == null) {
                callBack.callback(null);
            } else {
                int size = urls.length;
                // Thumbnails in videoThums are consumed in order by the non-image entries, so the
                // k-th video entry in urls pairs with the k-th thumbnail; success arrives posted
                // to the main handler.
                uploadPhotos4(urls, videoThums, "review",new SendPhotoCallback() {
                    @Override
                    public void success(List<PhotoInfo> datas) {
                        //有PhotoInfo为空或仍为本地文件即为上传失败
                        boolean fail = false;
                        //判断是否有失败的情况
                        for (int i = 0; i < datas.size(); i++) {
                            PhotoInfo info = datas.get(i);
                            if (info == null) {
                                fail = true;
                                break;
                            }
                            if (info != null && info.isbLocal()) {
                                fail = true;
                                break;
                            }
                        }
                        //失败
                        if (fail) {
                            callBack.callback(null);
                        } else {//成功
                            //设置上传后的图片信息
                            List<PhotoInfo> photoInfos = new LinkedList<>();
                            photoInfos.addAll(datas);
                            bean.setPhotoInfos(photoInfos);
                            SocketServiceImp.sendRecommendation(bean, new SocketServiceImp.SendServiceCallBack() {

                                @Override
                                public void callback(String result) {
                                    callBack.callback(result);
                                }
                            });
                        }
                    }
                });
            }
        }
    }


  /**
   * getString and getInt throw when a key is missing or of the wrong type. The catch then returns
   * the PhotoInfo with only the fields set before the failing key, so the result is never null,
   * and malformed JSON gives an empty PhotoInfo.
   */
  public  static PhotoInfo parsePhotoUrl(String json) {
        PhotoInfo photoInfo = new PhotoInfo();
        try {
            JSONObject jsonObject = new JSONObject(json);
            photoInfo.setUrl(jsonObject.getString("photoUrl"));
            photoInfo.setThumUrl(jsonObject.getString("thumUrl"));
            photoInfo.setPhotoId(jsonObject.getInt("photoId"));
            photoInfo.setVideoUrl(jsonObject.getString("videoUrl"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return photoInfo;
    }

    /**
     * 批量发送本地路径图片
     */
    public static void uploadPhotos(final List<ImageItem> datas, String type, final SendPhotoCallback callback) {
        // Map keys are item positions, so the completing callback can rebuild the list in input
        // order whatever order the uploads finish in.
        final Map<Integer,PhotoInfo> mapPhoto=new HashMap<>();
        final List<PhotoInfo> listPhoto=new ArrayList<>();
        final int size=datas.size();
        for (int i=0;i<datas.size();i++){
            final ImageItem item=datas.get(i);
            if(!item.isVideo()){
                // Images are keyed by their zip path and videos below by their thumbnail path,
                // matching how getPositionByPath identifies each item.
                uploadPhoto(item.getZipPath(), "jpg", type, new UploadFileCallBack() {
                    @Override
                    public void callback(PhotoInfo photoInfo) {
                        final int position=getPositionByPath(item.getZipPath(),datas);
                        // Only the callback whose result brings the count to the item total builds
                        // and delivers the list, on the thread that delivered that result.
                        // Example: with three items finishing in order 2, 0, 1, the third arrival
                        // sees count 3 and lists indexes 0, 1, 2.
                        if(putAndCount(mapPhoto,position,photoInfo)==size){
                            for (int i=0;i<mapPhoto.size();i++){
                                PhotoInfo info=mapPhoto.get(i);
                                // A missing or still-local result becomes a null slot, so the list
                                // has one entry per item.
                                if(info!=null&&!info.isbLocal()){
                                    listPhoto.add(info);
                                }else{
                                    listPhoto.add(null);
                                }

                            }
                            callback.success(listPhoto);
                        }
                    }
                });
            }else{
                uploadVideo(item.getZipPath(), item.getVideoThumbPath(), "mp4", "jpg", type,new UploadFileCallBack() {
                    @Override
                    public void callback(PhotoInfo photoInfo) {
                        final int position=getPositionByPath(item.getVideoThumbPath(),datas);
                        if(putAndCount(mapPhoto,position,photoInfo)==size){
                            for (int i=0;i<mapPhoto.size();i++){
                                PhotoInfo info=mapPhoto.get(i);
                                if(info!=null&&!info.isbLocal()){
                                    listPhoto.add(info);
                                }else{
                                    listPhoto.add(null);
                                }

                            }
                            callback.success(listPhoto);
                        }
                    }
                });
            }
        }
    }
    /**
     * Expects photos to hold local paths or web URLs, with videoThumbPath supplying one thumbnail
     * per non-image entry in order. The list passed to success holds results as returned,
     * including local ones, so callers detect failures themselves.
     */
    public static void uploadPhotos4(final String[] photos, String[] videoThumbPath, final String type, final SendPhotoCallback callback) {
        Debuglog.i("daqige","start");
        final Map<Integer,PhotoInfo> mapPhoto=new HashMap<>();
        final List<PhotoInfo> listPhoto=new ArrayList<>();
        // Completion waits until all "size" entries have a result. A literal "null" string marks
        // the end of the useful entries, so only those before it are uploaded and counted.
        final int size=countBeforeNull(photos);
        // Counts only non-image entries to pick the next thumbnail, independent of the loop index.
        // Example: for {"a.jpg", "b.mp4", "c.mp4"}, b uses videoThumbPath[0] and c uses
        // videoThumbPath[1].
        int position = 0;
        for (int i=0;i<size;i++) {
            final String photo = photos[i];
            // An entry counts as an image when its text contains one of these extensions anywhere;
            // every other entry goes down the video path.
            if (photo.contains("jpg")||photo.contains("JPG")||photo.contains("jpeg")||photo.contains("JPEG")||photo.contains("png")||photo.contains("PNG")){
                uploadPhoto(photo, "jpg", type, new UploadFileCallBack() {
                    @Override
                    public void callback(PhotoInfo photoInfo) {
                        int position=0;
                        // Recovers the entry's index by searching photos for the first equal
                        // string, because the loop index is not carried into the callback.
                        for (int i=0;i<photos.length;i++){
                            if(photos[i].equals(photo)){
                                position=i;
                                break;
                            }
                        }
                        if(putAndCount(mapPhoto,position,photoInfo)==size){
                            for (int i=0;i<mapPhoto.size();i++){
                                listPhoto.add(mapPhoto.get(i));
                            }
                            // Delivery is posted to the main handler because upload results arrive
                            // on the upload thread.
                            SynoriaApplication.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.success(listPhoto);
                                }
                            });
                        }
                    }
                });
            }else{
                final String video=photo;
                final String picPath = videoThumbPath[position];
                position++;
                uploadVideo(video, picPath, "mp4", "jpg", type, new UploadFileCallBack() {
                    @Override
                    public void callback(PhotoInfo photoInfo) {
                        int position=0;
                        for (int i=0;i<photos.length;i++){
                            if(photos[i].equals(video)){
                                position=i;
                                break;
                            }
                        }
                        if(putAndCount(mapPhoto,position,photoInfo)==size){
                            for (int i=0;i<mapPhoto.size();i++){
                                listPhoto.add(mapPhoto.get(i));
                            }
                            SynoriaApplication.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.success(listPhoto);
                                }
                            });

                        }
                    }
                });
            }
        }
        // With no entries before the "null" marker nothing is uploaded, so an empty list is posted
        // directly; otherwise success would never fire.
        if(size==0){
            SynoriaApplication.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.success(listPhoto);
                }
            });
        }
    }

    /** Stores one upload's result under the lock and returns how many results are in. */
    private static int putAndCount(Map<Integer,PhotoInfo> mapPhoto, int position, PhotoInfo photoInfo) {
        // Results arrive on separate upload threads, or synchronously for URLs, so the put and
        // size read share one lock; each distinct position raises the count once, so the
        // completion check sees the total only once.
        synchronized (mapPhoto) {
            mapPhoto.put(position,photoInfo);
            return mapPhoto.size();
        }
    }

    /**
     * Elements must be non-null. Example: {"a.jpg", "null", "b.jpg"} returns 1, and an array
     * without the marker returns its full length.
     */
    private static int countBeforeNull(String[] photos) {
        int n=0;
        while (n<photos.length&&!photos[n].equals("null")) {
            n++;
        }
        return n;
    }
    /**
     * Returns 0 when no item matches, which cannot be told apart from a match on the first item.
     */
    public static int getPositionByPath(String path,List<ImageItem> datas){
        int position=0;
        for(int i=0;i<datas.size();i++){
            ImageItem item=datas.get(i);
            String itemPath="";
            if(item.isVideo()) {
                itemPath = item.getVideoThumbPath();
            }else{
                itemPath = item.getZipPath();
            }
            if(path.equals(itemPath)) {
                position = i;
                break;
            }
        }
        return position;
    }
    public static void uploadPhoto(final String path, final String fileType, final String type, final UploadFileCallBack callBack) {
        if (path.contains("http://")) {
            PhotoInfo photoInfo = new PhotoInfo();
            photoInfo.setUrl(path);
            if (callBack != null) {
                callBack.callback(photoInfo);
            }
        } else {
            Debuglog.i("daqige","photo");

            // The thumbnail name comes from the current time, and the thumbnail is generated on
            // the caller's thread before the upload thread starts.
            final String thumbPath = Tools.getCachePicPath(SynoriaApplication.getInstance()) + System.currentTimeMillis() + "." + fileType;
            BitmapUtils.generateMiddleBmp(path, thumbPath, 200, 10);
            final Map<String, File> files = new HashMap<>();
            // These keys name the uploaded files and are also used to look up the returned URLs,
            // so they must match the get calls below.
            files.put("origPath" + "." + fileType, new File(path));
            files.put("thumbPath" + "." + fileType, new File(thumbPath));
            new Thread(new Runnable() {

                @Override
                public void run() {
                    PhotoInfo photoInfo = new PhotoInfo();
                    Map<String, String> photoUrls = AmazonS3Util.uploadFiles(files, type);
                    // Anything other than exactly two URLs back counts as failure: the generated
                    // thumbnail is deleted, and the result keeps the original local path with
                    // bLocal set. The callback runs on this background thread.
                    if (photoUrls == null || photoUrls.size() != 2) {
                        File thumbfile = new File(thumbPath);
                        if (thumbfile != null && thumbfile.exists()) {
                            thumbfile.delete();
                        }
                        photoInfo.setbLocal(true);
                        photoInfo.setUrl(path);
                        callBack.callback(photoInfo);
                    } else {
                        photoInfo.setUrl(photoUrls.get("origPath" + "." + fileType));
                        photoInfo.setThumUrl(photoUrls.get("thumbPath" + "." + fileType));
                        callBack.callback(photoInfo);
                    }
                }
            }).start();
        }
    }

    public static void uploadVideo(final String videoPath, final String picPath, final String videoType, final String imageType,
                                   final String type, final UploadFileCallBack callback) {
        // As with photos, a URL video is passed through, with the given picture path as its image
        // URL.
        if (videoPath.contains("http://")) {
            PhotoInfo photoInfo = new PhotoInfo();
            photoInfo.setVideoUrl(videoPath);
            photoInfo.setUrl(picPath);
            if (callback != null) {
                callback.callback(photoInfo);
            }
        } else {
            Debuglog.i("daqige","video");
            final String thumbPath = Tools.getCachePicPath(SynoriaApplication.getInstance()) + System.currentTimeMillis() + "." + imageType;
            // The thumbnail is scaled from the first-frame picture, not from the video.
            BitmapUtils.generateMiddleBmp(picPath, thumbPath, 200, 10);
            final Map<String, File> files = new HashMap<>();

            files.put("videoPath" + "." + videoType, new File(videoPath));
            files.put("firstFrameImgPath" + "." + imageType, new File(picPath));
            files.put("thumPath" + "." + imageType, new File(thumbPath));
            new Thread(new Runnable() {

                @Override
                public void run() {
                    PhotoInfo photoInfo = new PhotoInfo();
                    Map<String, String> photoUrls = AmazonS3Util.uploadFiles(files, type);
                    // Success needs all three URLs; otherwise the thumbnail is removed and the
                    // local video and picture paths are returned with bLocal set.
                    if (photoUrls == null || photoUrls.size() != 3) {
                        File thumbfile = new File(thumbPath);
                        if (thumbfile != null && thumbfile.exists()) {
                            thumbfile.delete();
                        }
                        photoInfo.setbLocal(true);
                        photoInfo.setVideoUrl(videoPath);
                        photoInfo.setUrl(picPath);
                        callback.callback(photoInfo);
                    } else {
                        photoInfo.setUrl(photoUrls.get("firstFrameImgPath" + "." + imageType));
                        photoInfo.setVideoUrl(photoUrls.get("videoPath" + "." + videoType));
                        photoInfo.setThumUrl(photoUrls.get("thumPath" + "." + imageType));
                        callback.callback(photoInfo);
                    }
                }
            }).start();
        }

    }

    public interface RuleCallBack {
        public void callback(boolean isSuccess);
    }

    public interface UploadFileCallBack {
        public void callback(PhotoInfo photoInfo);
    }

    /**
     * Receives one PhotoInfo slot per entry, in input order.
     */
    public interface SendPhotoCallback {
        public void success(List<PhotoInfo> datas);
    }


}
