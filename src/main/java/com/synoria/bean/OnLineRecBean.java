/*
 * Carries one review and its replies as the server sends them; Gson fills the fields by name. Any
 * field missing from the JSON keeps its default: 0 for numbers, null for the lists. The class and
 * its nested ReplyBean are Serializable, so a whole review can travel in an Intent or Bundle. Java
 * serialization also writes the photo and reply lists, so it succeeds only when PhotoInfo and the
 * list classes are serializable as well.
 */
package com.synoria.bean;

import java.io.Serializable;
import java.util.List;
import com.synoria.map.bean.PhotoInfo;

/**
 * An online review as the server sends it, with its photos and replies.
 */
public class OnLineRecBean implements Serializable {
	private long id;
	private String title;
	private String content;
	/**
	 * The rank is a float, so it can hold a fractional score, not only whole stars.
	 */
	private float rank;
	private long createTime;
	private long userId;
	private int likeNum;
	private int replyNum;
	/**
	 * This list and replies below are null, not empty, when the JSON leaves them out, so check
	 * them before looping.
	 */
	private List<PhotoInfo> photos;
	private List<ReplyBean> replies;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public float getRank() {
		return rank;
	}

	public void setRank(float rank) {
		this.rank = rank;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public int getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}

	public int getReplyNum() {
		return replyNum;
	}

	public void setReplyNum(int replyNum) {
		this.replyNum = replyNum;
	}

	public List<PhotoInfo> getPhotos() {
		return photos;
	}

	public void setPhotos(List<PhotoInfo> photos) {
		this.photos = photos;
	}

	public List<ReplyBean> getReplies() {
		return replies;
	}

	public void setReplies(List<ReplyBean> replies) {
		this.replies = replies;
	}

	/** A new, empty reply. */
	public ReplyBean getReplyBean() {
		// Each call makes a separate ReplyBean with all fields at their defaults (0, null, false).
		// Nothing in it points back to this review, and it is not added to replies.
		return new ReplyBean();
	}

	/** A reply to a review. */
	public static class ReplyBean implements Serializable {
		private int id;
		/**
		 * commentId is an int while the review's id is a long. It can only hold values up to
		 * 2147483647.
		 */
		private int commentId;
		private String content;
		private long createTime;
		/**
		 * userId is an int here but a long in the review. The same range limit applies.
		 */
		private int userId;
		private String nickName;
		private List<PhotoInfo> photos;
		private int sendStatus;
		private String photoString;
		private String videoString;
		private int replyPageNum;
		private boolean showMoreComments;
		private int likeNum;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getCommentId() {
			return commentId;
		}

		public void setCommentId(int commentId) {
			this.commentId = commentId;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public long getCreateTime() {
			return createTime;
		}

		public void setCreateTime(long createTime) {
			this.createTime = createTime;
		}

		public int getUserId() {
			return userId;
		}

		public void setUserId(int userId) {
			this.userId = userId;
		}

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public List<PhotoInfo> getPhotos() {
			return photos;
		}

		public void setPhotos(List<PhotoInfo> photos) {
			this.photos = photos;
		}

		public int getSendStatus() {
			return sendStatus;
		}

		public void setSendStatus(int sendStatus) {
			this.sendStatus = sendStatus;
		}

		public String getPhotoString() {
			return photoString;
		}

		public void setPhotoString(String photoString) {
			this.photoString = photoString;
		}

		public String getVideoString() {
			return videoString;
		}

		public void setVideoString(String videoString) {
			this.videoString = videoString;
		}

		public int getLikeNum() {
			return likeNum;
		}

		public void setLikeNum(int likeNum) {
			this.likeNum = likeNum;
		}

		public int getReplyPageNum() {
			return replyPageNum;
		}

		public void setReplyPageNum(int replyPageNum) {
			this.replyPageNum = replyPageNum;
		}

		public boolean isShowMoreComments() {
			return showMoreComments;
		}

		public void setShowMoreComments(boolean showMoreComments) {
			this.showMoreComments = showMoreComments;
		}
	}
}
