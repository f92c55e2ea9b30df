package com.synoria.worldlist.vo;

/**
 * A feedback message for the feedback service: the sender's email and the text.
 */
public class FeedbackVo {
	/**
	 * Gson uses the field names as the JSON keys, so renaming a field changes what is sent.
	 */
	private String email;
	private String content;

	public FeedbackVo(String email, String content) {
		this.email = email;
		this.content = content;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
