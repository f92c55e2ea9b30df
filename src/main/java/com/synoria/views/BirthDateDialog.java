/*
 * Builds a bottom-of-screen dialog with wheels for year, month and day, or for year and month
 * only. The constructor fixes the year range, and initView then wires the wheels. While a birth
 * date is being picked, each change of the year or month wheel rebuilds the day wheel through
 * updateDays. Callers place a starting value with setDisplayDate or setCreditcardDiaplayDate, open
 * the dialog with show(callback), and read the choice back through getDisplayTime in their own
 * pattern. The OK and cancel taps only go to the callback, by view id; a touch released above the
 * panel closes the dialog.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.common.utils.views.wheelview.OnWheelChangedListener;
import com.common.utils.views.wheelview.WheelView;
import com.common.utils.views.wheelview.adapters.AbstractWheelTextAdapter;
import com.dorlanor.R;
import com.synoria.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Wheel dialog for a date: year, month and day for a birth date (the last hundred years), or
 * year and month only for a credit card's expiry (this year and the next twenty).
 */
public class BirthDateDialog extends Dialog implements View.OnTouchListener, View.OnClickListener {

	/**
	 * Taking this year as Y, a birth date runs from Y-100 to Y, which is 101 wheel items; a card
	 * expiry runs from Y to Y+20, which is 21 items.
	 */
	private static final int BIRTH_YEARS = 100;
	private static final int CARD_YEARS = 20;

	private final Context mContext;
	private final boolean isCreditCard;
	private View view;
	private WheelView yearWheel, monthWheel, dayWheel;
	private final int firstYear;
	private final int yearCount;
	private SelectDialogCallback sdCallback;
	private int currentColor;
	private int defaultColor;

	public interface SelectDialogCallback {
		void onClickCallback(int id);
	}

	/** A number wheel's items: first, first + 1, ..., shown with two digits below 10 for months and days. */
	private class NumberAdapter extends AbstractWheelTextAdapter {
		private final int first;
		private final int count;

		NumberAdapter(int first, int count, int currentItem) {
			// The current item and the two colours are handed to the base adapter, so each wheel
			// must be built after the colours are set in the constructor.
			super(mContext, currentItem, 18, 16, currentColor, defaultColor);
			this.first = first;
			this.count = count;
		}

		@Override
		public int getItemsCount() {
			return count;
		}

		@Override
		protected CharSequence getItemText(int index) {
			int value = first + index;
			// Month 5 shows as "05" and day 12 as "12"; years are always 10 or more, so they are
			// never padded.
			return value < 10 ? "0" + value : String.valueOf(value);
		}
	}

	public BirthDateDialog(Context context, boolean isCreditCard) {
		super(context, R.style.customDialog);
		this.mContext = context;
		this.isCreditCard = isCreditCard;
		// The selected-item colour follows DateUtils.isDayNight; the colour for the other items is
		// the same either way.
		if (DateUtils.isDayNight()) {
			currentColor = Color.parseColor("#464646");
		} else {
			currentColor = Color.parseColor("#ffffff");
		}
		defaultColor = Color.parseColor("#898989");
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		if (isCreditCard) {
			firstYear = thisYear;
			yearCount = CARD_YEARS + 1;
		} else {
			firstYear = thisYear - BIRTH_YEARS;
			yearCount = BIRTH_YEARS + 1;
		}
		initView();
	}

	private void initView() {
		// The cast requires the dialog's context to be an Activity; any other context throws
		// ClassCastException here.
		setWindow((Activity) mContext);
		view = LayoutInflater.from(mContext).inflate(com.synoria.buz.R.layout.dialog_birth_select, null);
		view.setOnTouchListener(this);
		view.findViewById(com.synoria.buz.R.id.btn_cancel).setOnClickListener(this);
		view.findViewById(com.synoria.buz.R.id.btn_ok).setOnClickListener(this);
		((TextView) view.findViewById(R.id.textview_title)).setText(isCreditCard ? R.string.sExpireDateNoColon : R.string.sBirthDate);
		yearWheel = (WheelView) view.findViewById(com.synoria.buz.R.id.wheelview_year);
		monthWheel = (WheelView) view.findViewById(com.synoria.buz.R.id.wheelview_month);
		dayWheel = (WheelView) view.findViewById(com.synoria.buz.R.id.wheelview_day);
		setUpWheel(yearWheel);
		setUpWheel(monthWheel);
		setUpWheel(dayWheel);
		// The year wheel starts at index 0, which is firstYear: the oldest year for a birth date
		// and the current year for a card.
		yearWheel.setViewAdapter(new NumberAdapter(firstYear, yearCount, 0));
		monthWheel.setViewAdapter(new NumberAdapter(1, 12, 0));
		if (isCreditCard) {
			dayWheel.setVisibility(View.GONE);
		} else {
			// The day wheel is filled once before the listeners exist, so it has days even if
			// neither wheel ever moves.
			updateDays();
			OnWheelChangedListener daysListener = new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					updateDays();
				}
			};
			// One listener serves both wheels, so a change of either one resizes the day wheel to
			// the month's length, for example a February in a leap year gets 29 days.
			yearWheel.addChangingListener(daysListener);
			monthWheel.addChangingListener(daysListener);
		}
		setContentView(view);
	}

	private void setUpWheel(WheelView wheel) {
		wheel.setWheelBackground(R.drawable.wheel_bg);
		wheel.setShadowColor(Color.argb(0, 255, 255, 255), Color.argb(0, 255, 255, 255), Color.argb(0, 255, 255, 255));
		wheel.setWheelForeground(R.drawable.wheel_val);
		wheel.setCyclic(false);
		wheel.setVisibleItems(3);
	}

	/** Gives the day wheel as many days as the chosen month has, keeping the day where it can. */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// clear() drops today's fields first, so the day of month defaults to 1 and cannot roll
		// the month over. Without it, today's 31st combined with month index 3 would land in May.
		calendar.clear();
		calendar.set(Calendar.YEAR, firstYear + yearWheel.getCurrentItem());
		calendar.set(Calendar.MONTH, monthWheel.getCurrentItem());
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// This keeps the chosen day but clamps it to the new month. Day index 30 (the 31st) moved
		// to a 30-day month gives min(30, 29) = 29, which is the 30th.
		int day = Math.min(dayWheel.getCurrentItem(), days - 1);
		dayWheel.setViewAdapter(new NumberAdapter(1, days, day));
		// The new adapter does not move the wheel by itself, so the clamped index is set again
		// here.
		dayWheel.setCurrentItem(day);
	}

	/** Full display width, at the bottom of the screen. */
	public void setWindow(Activity activity) {
		Window win = getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		win.setWindowAnimations(R.style.dialogAnim);
		WindowManager m = activity.getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = win.getAttributes();
		// Only the width is set, to the display's full width; the window animation comes from the
		// dialogAnim style.
		p.width = d.getWidth();
		win.setAttributes(p);
	}

	/** Shows year, month (1 to 12) and day, where they are on the wheels. */
	public void setDisplayDate(int year, int month, int day) {
		setYear(year);
		// A month outside 1 to 12, like a year outside the wheel's range (see setYear), leaves
		// that wheel where it was.
		if (month >= 1 && month <= 12) {
			monthWheel.setCurrentItem(month - 1);
		}
		if (!isCreditCard) {
			// The days are rebuilt for the year and month just set before the day index is
			// applied, so the wheel has the right length.
			updateDays();
			dayWheel.setCurrentItem(day - 1);
		}
	}

	/** Shows year and month (1 to 12), where they are on the wheels. */
	public void setCreditcardDiaplayDate(int year, int month) {
		setYear(year);
		if (month >= 1 && month <= 12) {
			monthWheel.setCurrentItem(month - 1);
		}
	}

	private void setYear(int year) {
		int index = year - firstYear;
		// Years before firstYear or past the last item are ignored rather than clamped.
		if (index >= 0 && index < yearCount) {
			yearWheel.setCurrentItem(index);
		}
	}

	private Calendar getSelected() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Calendar.YEAR, firstYear + yearWheel.getCurrentItem());
		calendar.set(Calendar.MONTH, monthWheel.getCurrentItem());
		// The wheel's month index is 0-based, as Calendar.MONTH is. A card date always gets day 1.
		calendar.set(Calendar.DAY_OF_MONTH, isCreditCard ? 1 : dayWheel.getCurrentItem() + 1);
		return calendar;
	}

	/** The chosen date in the given SimpleDateFormat pattern, e.g. "dd.MM.yyyy". */
	public String getDisplayTime(String pattern) {
		// The pattern goes to SimpleDateFormat in the default locale; a malformed pattern throws
		// IllegalArgumentException.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(getSelected().getTime());
	}

	/** The chosen year and month in the given SimpleDateFormat pattern, e.g. "yyyy-MM". */
	public String getCreditcardSelectTime(String pattern) {
		// For a card the day is always 1, so the pattern should carry no day field.
		return getDisplayTime(pattern);
	}

	public void show(SelectDialogCallback sdCallback) {
		// The callback is stored before showing, so the first click already finds it.
		this.sdCallback = sdCallback;
		show();
	}

	@Override
	public void onClick(View v) {
		if (sdCallback != null) {
			// The callback receives the id of btn_ok or btn_cancel; the dialog does not dismiss
			// itself on either tap.
			sdCallback.onClickCallback(v.getId());
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// a touch released above the wheels closes the dialog
		int h = view.findViewById(com.synoria.buz.R.id.poplll).getTop();
		// The y position is compared with the panel's getTop, and the touch counts only on
		// release. Returning true consumes every touch that reaches the root view.
		if (event.getAction() == MotionEvent.ACTION_UP && (int) event.getY() < h) {
			dismiss();
		}
		return true;
	}
}
