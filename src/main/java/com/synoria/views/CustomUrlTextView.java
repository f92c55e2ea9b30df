package com.synoria.views;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.bean.OnLineRecBean;
import com.synoria.chat.bean.ExperienceInfo;
import com.synoria.map.bean.RecommendationItem;

import java.util.List;

/**
 * A TextView whose web addresses, e-mail addresses and phone numbers are links, and whose text
 * (or the content of a list item) is copied to the clipboard on a long press.
 */
public class CustomUrlTextView extends TextView {

	public CustomUrlTextView(Context context) {
		super(context);
		init();
	}

	public CustomUrlTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomUrlTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The mask applies to text set after this call, which setText linkifies.
		setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
		setLinksClickable(true);
	}

	/** Taps on the links open them. */
	public void setMovementMethod() {
		// Without LinkMovementMethod, links do not react to taps.
		setMovementMethod(LinkMovementMethod.getInstance());
	}

	/** A long press copies text. */
	public void setTextLongClick(final String text) {
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				copy(text);
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});
	}

	/** A long press copies the content of the experience at position (looked up at the time). */
	public void setListLongClick(final List<ExperienceInfo> list, final int position) {
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// List and position are captured at binding, so the bounds are checked at press
				// time in case the list has shrunk since.
				if (list != null && position >= 0 && position < list.size()) {
					copy(list.get(position).getContent());
				}
				return true;
			}
		});
	}

	/** A long press copies the content of the review at position (looked up at the time). */
	public void setReviewLongClick(final List<RecommendationItem> list, final int position) {
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (list != null && position >= 0 && position < list.size()) {
					copy(list.get(position).getContent());
				}
				return true;
			}
		});
	}

	/** A long press copies the content of the reply at position (looked up at the time). */
	public void setReplyOnClick(final List<OnLineRecBean.ReplyBean> list, final int position) {
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (list != null && position >= 0 && position < list.size()) {
					copy(list.get(position).getContent());
				}
				return true;
			}
		});
	}

	private void copy(String text) {
		// Null content copies nothing and shows no toast.
		if (text == null) {
			return;
		}
		ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip carries no label.
		clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
		Toast.makeText(getContext(), com.dorlanor.R.string.sCopySuccess, Toast.LENGTH_SHORT).show();
	}
}
