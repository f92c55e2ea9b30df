/*
 * Builds a vertical index bar of 28 entries ('↑', A to Z, '#') next to a list, plus a large letter
 * popup centred on the activity's decor view. The bar is a ListView whose adapter is rebuilt from
 * the view's height each time its size changes, or from an explicit height through setHeight, so
 * the rows split that height evenly. Touches are mapped to a row by dividing the touch Y by the
 * row height. The chosen character is then shown in the popup for half a second and passed to the
 * registered listener. The context must be an Activity.
 */
package com.synoria.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Tools;

public class LetterListView extends LinearLayout {
	private Context mContext;
	private ListView mLetterListView;
	private LetterAdapter mLetterAdapter;
	private char[] indexLetters = new char[] { '↑', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L',
			'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };
	private TypedArray typedArray;
	private Paint paint = new Paint();
	private TextView overlayView;
	private boolean onTapFlag = false;
	/** onFling index */
	private int onFlingIndex = -1;
	/** fling bitmap */
	private Bitmap flingBitmap;

	private Handler handler = new Handler();
	private boolean bVertical;
	private boolean isFragment;

	public LetterListView(Context context) {
		super(context);
		mContext = context;
		setup();
	}

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setup();
	}

	/**
	 * The theme array is read first, then the popup is attached to the window before the letter
	 * list is added, so both exist before any touch or size change can reach them.
	 */
	private void setup() {
		typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
		initOverlayView();
		initLetterList();
		setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Init LetterList
	 */
	private void initLetterList() {
		// The 25dp width with weight 5 keeps the bar narrow while letting it share leftover space
		// in this LinearLayout.
		mLetterListView = (ListView) LayoutInflater.from(mContext).inflate(R.layout.letter_list_letter, null, false);
		mLetterListView.setOnTouchListener(mLetterOnTouchListener);
		LinearLayout.LayoutParams letterListLp = new LayoutParams(
		Tools.dip2px(mContext, 25), LayoutParams.MATCH_PARENT, 5);

		addView(mLetterListView, letterListLp);
	}

	/**
	 * Init OverlayView
	 */
	private TextView initOverlayView() {
		// The popup goes on the decor view rather than into this layout, so it can sit centred
		// over the whole screen whatever the bar's size. It starts hidden until a letter is
		// touched.
		overlayView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.letter_list_position, null, false);
		overlayView.setVisibility(View.GONE);
		Activity ownerActivity = (Activity) ( getContext());
		ViewGroup window = (ViewGroup) ownerActivity.getWindow().getDecorView();
		int dimen = Tools.dip2px(getContext(), 70);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		window.addView(overlayView, lp);
		return overlayView;
	}

	/**
	 * display LetterText
	 */
	public void showOverlayView(String letterText) {
		overlayView.setText(letterText);
		overlayView.setVisibility(View.VISIBLE);
		// Removing the pending hide before posting a new one restarts the 500 ms timer, so the
		// popup stays up while the finger keeps moving and vanishes half a second after the last
		// change.
		handler.removeCallbacks(overlayThread);
		handler.postDelayed(overlayThread, 500);
	}

	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlayView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Padding is subtracted so the 28 rows fit inside the content area. For example, h = 600
		// with 20 px padding top and bottom gives 560, and 560 / 28 = 20 px per row.
		mLetterAdapter = new LetterAdapter((h - getPaddingTop() - getPaddingBottom()), bVertical);
		mLetterListView.setAdapter(mLetterAdapter);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	private View.OnTouchListener mLetterOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The position is taken relative to the list's top so the adapter can turn it into a
			// row index. For example, a Y of 45 with 20 px rows gives row 2, which is 'B'.
			int relativeYPosition = (int) event.getY() - v.getTop();
			int poistion = mLetterAdapter.getTouchPoistion(relativeYPosition);
			boolean bFlag = false;
			if (poistion == 0) {
				bFlag = true;
				showOverlayView("↑");
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged('↑');
				}
			} else if (poistion == mLetterAdapter.getCount()) {
				bFlag = true;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged('#');
				}
			} else if (poistion > 0) {
				bFlag = true;
				Character letter = (Character) mLetterAdapter.getItem(poistion);
				showOverlayView(String.valueOf(letter));
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(letter);
				}
			}
			return bFlag;
		}
	};

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private OverlayThread overlayThread = new OverlayThread();

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(Character letter);
	}

	/**
	 * Replaces the adapter with one sized to the given height instead of the measured one. A later
	 * size change rebuilds it from the measured height, keeping the orientation stored here. The
	 * fragment flag is stored after the adapter is built, but rows read it only when they are
	 * first created.
	 */
	public void setHeight(int heigh, boolean bVertical,boolean isFragment) {
		this.bVertical = bVertical;
		mLetterListView.setAdapter(mLetterAdapter = new LetterAdapter(heigh, bVertical));
		this.isFragment=isFragment;
	}

	private class LetterAdapter extends BaseAdapter {
		private final String LETTER_STR = "↑ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
		private char[] letterArray;
		private int itemHeight;
		private boolean bVertical;

		public LetterAdapter(int height, boolean bVertical) {
			letterArray = LETTER_STR.toCharArray();
			// Integer division drops any remainder, so the rows may leave a few pixels unused at
			// the bottom.
			itemHeight = height / letterArray.length;
			this.bVertical = bVertical;
		}

		@Override
		public int getCount() {
			return letterArray.length;
		}

		@Override
		public Object getItem(int position) {
			return letterArray[position];
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new TextView(getContext());
        		// Index 23 of the theme array gives the text colour, falling back to black. The
        		// array is recycled right after use because each call obtains a fresh one.
        		TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)mContext);

				((TextView) convertView).setTextColor(typedArray.getColor(23, Color.BLACK));
				((TextView) convertView).setGravity(Gravity.CENTER);
				typedArray.recycle();
				// Styling is applied only when a row view is first created, so a recycled view
				// keeps its size and colour and only its text changes. Horizontal mode uses 5 in a
				// fragment and 7 otherwise. Vertical mode uses 11 in a fragment and otherwise
				// keeps the default size.
				if (!bVertical) {
                    if (isFragment){
                        ((TextView) convertView).setTextSize(5);
                    }else {
                        ((TextView) convertView).setTextSize(7);
                    }
				}else {
                    if (isFragment){
                        ((TextView) convertView).setTextSize(11);
                    }

                }
				// Fixing each row to itemHeight makes every index span exactly the band that
				// getTouchPoistion maps to it.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
				convertView.setLayoutParams(lp);
			}
			((TextView) convertView).setText(String.valueOf(letterArray[position]));
			return convertView;
		}

		/**
		 * Get touch position
		 */
		public int getTouchPoistion(int relativeYPosition) {
			// Indexes outside 0..27 become -1 so the touch handler can ignore them.
			int position = relativeYPosition / itemHeight;
			if (position < 0 || position >= getCount()) {
				position = -1;
			}
			return position;
		}
	}
}
