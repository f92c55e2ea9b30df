/*
 * Turns Android touch events on the map into work items posted to the shared
 * SynoriaApplication.zorroHandler. With one finger, ACTION_DOWN schedules a long-press item after
 * 1000 ms, moves post scroll items once past a 7 dp threshold, and ACTION_UP sorts the release
 * into a scroll end, a double click or a delayed single click. With two fingers,
 * ACTION_POINTER_DOWN records baseline points, distance and angle, judgeGesture picks pan, zoom or
 * rotate and then streams updates, and ACTION_POINTER_UP posts a stop item. The static mode,
 * mRunnList and flag fields are shared by every instance, and removeFromHandle is called before
 * most posts so that earlier runnables registered through addRunnable are cancelled first.
 */
package com.synoria.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.synoria.CTopWnd;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.logics.MapLogic;
import com.synoria.runnable.BaseRunnable;
import com.synoria.runnable.GestureRunnable;
import com.synoria.runnable.GestureScrollRunnable;
import com.synoria.runnable.GestureSelectPointRunnable;
import com.synoria.runnable.GestureStopRunnable;

import java.util.ArrayList;
import java.util.List;

public class GestureHandler {
	private static final int NONE = 0;
	private static final int TWO_POINTER = 1;
	private static final int DRAG = 2;
	public static final int ZOOM = 3;
	public static final int PANN = 4;
	public static final int ROTATE = 5;

	private int ZOOM_LIMIT = 480;
	private static final int ROTATE_LIMIT = 180;
	private static final float VALID_MIN = (float) 0.03;
	private static final int JUDGE_TIMES = 5;
	private static final int PAN_Y_MIN = 5;

	private int judgeCount;
	public static int mode = NONE;
	private float oldDist;
	private float oldRotation;// 用于在一定偏移角度以内旋转地图
	private float oldDegree;
	private float downY;
	private float downX;
	private long lastUpTime;
	private final long timeDis = 300;
	private long mClickTime;
	private final long clickTimeDis = 300;
	public static List<BaseRunnable> mRunnList = new ArrayList<BaseRunnable>();
	public static boolean isScroll = false;
	public static boolean isOneLong = false;
	private float scaleLenStart;
	public static boolean isStarted = false;
	PointF point1 = new PointF();
	PointF point2 = new PointF();
	private CTopWnd mTopWnd;
	private float mLastX = 0;
	private float mLastY = 0;
	private boolean isRotateorPann = true;
	private boolean isScale = false;
	private boolean isDoubleFinger = false;
	private GestureCallBack callback;
	private boolean isEffectClickToDouble = false;
	private Activity mActivity;
	private float mDpi = 0;

	/**
	 * The context is cast to Activity, so passing any other kind of Context throws a
	 * ClassCastException here.
	 */
	public GestureHandler(GestureCallBack callback, Context context,
			boolean isScale) {
		this.callback = callback;
		mActivity = (Activity) context;
		this.isScale = isScale;
	}

	public synchronized static void addRunnable(BaseRunnable runn) {
		mRunnList.add(runn);
	}

	public synchronized static void removeRunnable(BaseRunnable runn) {
		try {
			mRunnList.remove(runn);
		} catch (Exception e) {
		}

	}

	/**
	 * Cancels each runnable registered through addRunnable on the application handler, then
	 * empties the list.
	 */
	public synchronized void removeFromHandle() {
		for (BaseRunnable runnable : mRunnList) {
			SynoriaApplication.zorroHandler.removeCallbacks(runnable);
		}
		mRunnList.clear();
	}

	public boolean onTouchEvent(MotionEvent m) {
		try {

			// The callback sees the raw action and the current mode before any handling below
			// changes the mode.
			if (callback != null) {
				callback.callBack(m.getAction(), mode, m);
			}
			// Masking strips the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
			// match for whichever finger changed.
			switch (m.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// isDoubleFinger is set by ACTION_POINTER_UP, so the final release after a
				// two-finger gesture only clears the flag and is never read as a click.
				if (!isDoubleFinger) {
					long endTime = DateUtils.getCurrTime();
					// dis is the time since the previous release, and upDis below is the time
					// since this press began.
					long dis = endTime - lastUpTime;
					lastUpTime = endTime;

					removeFromHandle();
					long upDis = endTime - mClickTime;
					// 先处理长按 如果发生长按 那么立即停止
					if (isOneLong == true) {
						isEffectClickToDouble = false;
						isOneLong = false;
						return true;
					}
					// 取两次UP时间差确定是否是单击/双击
					if (isScroll) {
						isEffectClickToDouble = false;
						isScroll = false;
						removeFromHandle();
						GestureScrollRunnable endRunn = new GestureScrollRunnable(
								new PointF(m.getX(), m.getY()), (int) upDis,
								0, 2);
						SynoriaApplication.zorroHandler.postAtFrontOfQueue(endRunn);
						if (callback != null) {
							callback.onScrollEnd();
						}
					} else if (dis < timeDis && isEffectClickToDouble) {
						isEffectClickToDouble = true;
						// to Double
						if (callback != null) {
							callback.doubleClick();
						}

						GestureScrollRunnable doubleclickRunn = new GestureScrollRunnable(
								new PointF(m.getX(), m.getY()), 0,
								1, 2);
						SynoriaApplication.zorroHandler.postAtFrontOfQueue(doubleclickRunn);

					} else {
						isEffectClickToDouble = true;
						// A press held under 300 ms counts as a tap. Its select-point item is
						// posted 300 ms late, leaving room for a second tap to arrive.
						if (upDis < clickTimeDis) {
							// to single
							removeFromHandle();
							GestureSelectPointRunnable clickRunnable = new GestureSelectPointRunnable(
									mActivity, mLastX, mLastY, callback, 0);
							SynoriaApplication.zorroHandler.postDelayed(clickRunnable,
									timeDis);

						}
					}
				} else {
					isDoubleFinger = false;
				}
				break;

			// Records the press point and time, which the release and move branches measure
			// against, and puts the handler into DRAG mode.
			case MotionEvent.ACTION_DOWN:
				downY = m.getY();
				downX = m.getX();
				removeFromHandle();
				MapLogic.isRunn = false;
				CTopWnd.OnClick((int) m.getX(), (int) m.getY());
				mode = DRAG;
				mLastX = m.getX();
				mLastY = m.getY();
				mClickTime = DateUtils.getCurrTime();
				// 按住超过1秒视为长按
				GestureSelectPointRunnable longClickRunnable = new GestureSelectPointRunnable(
						mActivity, mLastX, mLastY, callback, 1);
				SynoriaApplication.zorroHandler.postDelayed(longClickRunnable, 1000);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				MapLogic.isRunn = false;
				removeFromHandle();
				// Only pointers 0 and 1 are sampled, and a further finger going down resets these
				// baselines.
				point1.set(m.getX(0), m.getY(0));
				point2.set(m.getX(1), m.getY(1));
				mode = TWO_POINTER;
				oldDist = spacing(m);
				oldRotation = getRadian(m);
				oldDegree = getDegrees(m);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				isDoubleFinger = true;
				if (callback != null) {
					callback.upCallBack(mode);
				}
				// Sends the stop item for whichever pan, zoom or rotate was active.
				stopMap();
				break;
			case MotionEvent.ACTION_MOVE:
				MapLogic.isRunn = false;
				float x = m.getX();
				float y = m.getY();
				float disx = x - mLastX;
				float disy = y - mLastY;
				float upDownXDis = x - downX;
				float upDownYDis = y - downY;
				float currenLength = (float) Math.sqrt(disx * disx + disy * disy);
				// downLength is the straight-line distance from the press point and decides when a
				// drag becomes a scroll.
				float downLength = (float) Math.sqrt(upDownXDis * upDownXDis
						+ upDownYDis * upDownYDis);
				// While isScroll is set, each move replaces the pending scroll item with one
				// carrying the time since the press and final argument 1. The release posts one
				// with final argument 2.
				if (mode == DRAG) {
					if (isScroll) {
						long endTime = DateUtils.getCurrTime();
						long dis = endTime - mClickTime;
						// to Scroll
						removeFromHandle();
						// 放在队列的第一位，保证下次执行第一个。如果一直没下一个（即松手），则执行该拖动
						GestureScrollRunnable Runn = new GestureScrollRunnable(
								new PointF(m.getX(), m.getY()), (int) dis,
								0, 1);
						SynoriaApplication.zorroHandler.postAtFrontOfQueue(Runn);

					} else {
						// 判断移动距离是否超过7个dp
						if (downLength > Tools.dp2Px(mActivity, 7)) {
							removeFromHandle();
							GestureScrollRunnable scrollRunn = new GestureScrollRunnable(
									new PointF(m.getX(), m.getY()), 0, 0,
									0);
							SynoriaApplication.zorroHandler
									.postAtFrontOfQueue(scrollRunn);
						}
					}
				} else {
					// Any mode other than DRAG means two fingers are down, so scrolling is
					// cancelled and the move is classified instead.
					isScroll = false;
					judgeGesture(m);
				}
				// Updating the last position on every move means a later click uses the final move
				// point, not the press point.
				mLastX = m.getX();
				mLastY = m.getY();
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;

	}

	/** Determine the space between the first two fingers */
	private float spacing(MotionEvent event) {
		float space = 0;
		try {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			space = (float) Math.sqrt(x * x + y * y);
		} catch (IllegalArgumentException iae) {
		}
		return space;
	}

	/**
	 * Gives the angle of the line from pointer 1 to pointer 0 in degrees, from -180 to 180, or 0
	 * when the second pointer is missing.
	 */
	private float getDegrees(MotionEvent event) {
		float degrees = 0;
		try {
			double delta_x = event.getX(0) - event.getX(1);
			double delta_y = event.getY(0) - event.getY(1);
			double radians = Math.atan2(delta_y, delta_x);
			degrees = (float) Math.toDegrees(radians);
		} catch (IllegalArgumentException iae) {

		}

		return degrees;
	}

	/**
	 * Gives the same angle in radians, from -π to π, or 0 on any exception.
	 */
	private float getRadian(MotionEvent event) {
		float radian = 0;
		try {
			double delta_x = event.getX(0) - event.getX(1);
			double delta_y = event.getY(0) - event.getY(1);
			radian = (float) Math.atan2(delta_y, delta_x);
		} catch (Exception e) {
			e.printStackTrace();
			radian = 0;
		}

		return radian;
	}

	/**
	 * 判断是否缩放或者旋转 如果是进行相应的操作
	 * */
	private void judgeGesture(MotionEvent m) {
		// Computed once: screen DPI divided by 96, floored at 1, so 480 dpi gives 5 and 72 dpi
		// gives 1.
		if(mDpi <1){
			int nDpi = Tools.getetScreenDPI(mActivity);
			mDpi = nDpi/96f;
			if(mDpi < 1){
				mDpi = 1f;
			}
		}
		try {
			float scale = 0;
			float degrees = 0;
			// Offsets of each finger from its ACTION_POINTER_DOWN position, cut down to whole
			// pixels.
			int point1X = (int) (m.getX(0) - point1.x);
			int point1Y = (int) (m.getY(0) - point1.y);
			int point2X = (int) (m.getX(1) - point2.x);
			int point2Y = (int) (m.getY(1) - point2.y);

			// 先判断是否已经开始处于缩放、旋转、平移状态
			// 是则进行对应的执行
			if (mode == PANN) {
				if (isStarted) {
					removeFromHandle();
					// Pan updates carry only the first finger's vertical offset from the baseline.
					GestureRunnable pannRunn = new GestureRunnable(point1Y,
							mode, 1);
					SynoriaApplication.zorroHandler.postAtFrontOfQueue(pannRunn);
				}
			} else if (mode == ROTATE) {
				if (isStarted) {
					removeFromHandle();
					GestureRunnable rotateRunn = new GestureRunnable(
							getRadian(m), mode, 1);
					SynoriaApplication.zorroHandler.postAtFrontOfQueue(rotateRunn);
					if(callback != null){
						callback.onRotating();
					}
				}

			} else if (mode == ZOOM) {
				if (isStarted) {
					float scaleLenEnd = spacing(m);
					// On a pinch inward with isScale set and the level at 24 or more, the method
					// returns before posting and before updating scaleLenStart.
					if (scaleLenEnd < scaleLenStart) {
						removeFromHandle();
						if (isScale) {
							int currenLevel = (int) CTopWnd.GetLevel();
							if (currenLevel >= 24) {
								return;
							}
						}
					
					} 
					// Each zoom update carries the current spacing, and that spacing becomes the
					// reference for the next move.
					scaleLenStart = scaleLenEnd;

					GestureRunnable zoomRunn = new GestureRunnable(
							scaleLenEnd, mode, 1);
					SynoriaApplication.zorroHandler.postAtFrontOfQueue(zoomRunn);
				}

			} else {
				// 如果是Y轴移动判断两指的Y移动方向是否一致
				if (Math.abs(point1Y) > Math.abs(point1X)
						&& Math.abs(point2Y) > Math.abs(point2X)
						&& point1Y * point2Y > 0 && Math.abs(point1Y) > PAN_Y_MIN
						&& Math.abs(point2Y) > PAN_Y_MIN) {
					if (isRotateorPann) {
						mode = PANN;
						removeFromHandle();
						GestureRunnable startPannRunn = new GestureRunnable(0,
								mode, 0);
						SynoriaApplication.zorroHandler.postAtFrontOfQueue(startPannRunn);
					}
				} else {
					// 否则判断是缩放还是旋转
					float deltaScale = spacing(m) - oldDist;

					// 所占百分比
					if (deltaScale == 0) {
						scale = 0;
					} else {
						// Spacing change is measured as a fraction of 480 px, so growing by 48 px
						// gives 0.1.
						scale = Math.abs(deltaScale / ZOOM_LIMIT);
					}

					// Degree difference is wrapped into -180 to 180, so 170 to -170 reads as a
					// 20 degree turn.
					int currentDegrees = (int) (((getDegrees(m) - oldDegree) % 360 + 540) % 360 - 180);
					if (Math.abs(currentDegrees) > 0) {
						// Turn is measured as a fraction of 180 degrees, so 9 degrees gives 0.05.
						degrees = Math.abs(currentDegrees / (float) ROTATE_LIMIT);
					}

					float temp = Math.max(scale, degrees);
					// The threshold test uses the raw scale, but the zoom-versus-rotate choice
					// uses the scale divided by mDpi. With mDpi 5, scale 0.1 becomes 0.02, which
					// is below 0.05, so rotation wins.
					scale /= mDpi;
					if (temp > VALID_MIN) {
						judgeCount++;
						// A decision needs more than five qualifying moves, that is the sixth. The
						// counter resets after each decision, even when isRotateorPann blocks
						// rotation.
						if (judgeCount > JUDGE_TIMES) {
							// 当某一个触发时 进行启动

							if (scale > degrees) {

								mode = ZOOM;

								// to zoom
								removeFromHandle();

								// Zoom starts from the baseline spacing and rotation from the
								// baseline radian, with stage 0. The moves that follow send stage
								// 1.
								GestureRunnable startZoomRunn = new GestureRunnable(
										oldDist, mode,
										0);
								SynoriaApplication.zorroHandler
										.postAtFrontOfQueue(startZoomRunn);
							} else if (isRotateorPann) {

								mode = ROTATE;
								// to rotate
								removeFromHandle();
								GestureRunnable startRotateRunn = new GestureRunnable(
										oldRotation, mode,
										0);
								SynoriaApplication.zorroHandler
										.postAtFrontOfQueue(startRotateRunn);
							}
							judgeCount = 0;
						}
					}

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Setting this false blocks both pan and rotate classification, which leaves zoom as the only
	 * two-finger gesture.
	 */
	public void setIsRotatePann(boolean isRotateorPann) {
		this.isRotateorPann = isRotateorPann;
	}

	/**
	 * 出现停止状态
	 * */
	private void stopMap() {
		// Only an active pan, zoom or rotate is stopped. In DRAG, TWO_POINTER or NONE nothing is
		// posted and the mode is left as it is.
		switch (mode) {
		case ROTATE: {
			mode = NONE;
			// 取消上次旋转事件 再进行该操作
			removeFromHandle();

			GestureStopRunnable rotateRunn = new GestureStopRunnable(ROTATE);

			SynoriaApplication.zorroHandler.postAtFrontOfQueue(rotateRunn);
			isStarted = false;
		}

			break;
		case PANN: {
			mode = NONE;
			// 取消上次平移事件 再进行该操作
			removeFromHandle();

			GestureStopRunnable stopPannRunn = new GestureStopRunnable(PANN);

			SynoriaApplication.zorroHandler.postAtFrontOfQueue(stopPannRunn);
			isStarted = false;
		}

			break;
		case ZOOM: {
			mode = NONE;
			// 取消上次缩放事件 再进行该操作
			removeFromHandle();

			GestureStopRunnable stopZoomRunn = new GestureStopRunnable(ZOOM);

			SynoriaApplication.zorroHandler.postAtFrontOfQueue(stopZoomRunn);
			isStarted = false;
		}

			break;

		default:
			break;
		}
	}
}
