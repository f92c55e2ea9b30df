/*
 * Static helpers with no shared state: Intent launches of the app market or a sibling map app, a
 * list of sibling packages other than the running one, little-endian int decoding, picture URL
 * building, HTML-to-text stripping, and currency-based setup and labelling of a price range seek
 * bar. A failed map launch falls back to the market page of the same package.
 */
package com.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;

import com.common.utils.tools.CommonVersionDef;
import com.common.views.RangeSeekBar;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {
	/**
	 * 跳转到应用市场中指定应用的详情页
	 */
	public static void jump2AppMarket(Context mContext, String packageName) {
		// Failures such as no installed app handling the market scheme are printed and swallowed,
		// so the caller gets no signal.
		try {
			String str = "market://details?id=" + packageName;
			Intent localIntent = new Intent(Intent.ACTION_VIEW);
			localIntent.setData(Uri.parse(str));
			mContext.startActivity(localIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the four fixed sibling packages minus the running one, in declaration order; running
	 * as the trip package yields three entries.
	 */
	public static List<String> getUninstallApkInfo(Context mContext) {
		String packageName = mContext.getPackageName();
		List<String> ret = new LinkedList<String>();
		if (!"com.synoria.worldlist".equals(packageName)) {
			ret.add("com.synoria.worldlist");
		}
		if (!"com.synoria.booking".equals(packageName)) {
			ret.add("com.synoria.booking");
		}
		if (!"com.synoria.trip".equals(packageName)) {
			ret.add("com.synoria.trip");
		}
		if (!"com.synoria.buz".equals(packageName)) {
			ret.add("com.synoria.buz");
		}
		return ret;
	}

	public static void jump2PathCalcInMapAPP(Context mContext, double x,
			double y, String poiName) {
		// getLaunchIntentForPackage returns null for an uninstalled package, so the first putExtra
		// throws and the catch opens that package's market page instead.
		try {
			Intent intent = mContext.getPackageManager()
					.getLaunchIntentForPackage("com.synoria.worldlist");
			intent.putExtra("x", x);
			intent.putExtra("y", y);
			intent.putExtra("function", "nav");
			intent.putExtra("name", poiName);
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			jump2AppMarket(mContext, "com.synoria.worldlist");
		}
	}

	public static int bytesToInt(byte[] src) {
		int value;
		// Little-endian: src[0] is the lowest byte, so {0x01, 0x02, 0, 0} gives 513; a set top bit
		// in src[3] makes the result negative, and fewer than four bytes throws.
		value = (src[0] & 0XFF) | ((src[1] & 0XFF) << 8)
				| ((src[2] & 0XFF) << 16) | ((src[3] & 0XFF) << 24);
		return value;
	}
	
	public static String getExpediaPicUrl(String path,boolean isThumb) {
		if(!TextUtils.isEmpty(path))
		try {
			// Replaces the character just before ".jpg" with a size letter: "/x/p_t.jpg" yields
			// substring "t.jpg" and becomes "/x/p_s.jpg" for a thumbnail or "/x/p_b.jpg"
			// otherwise; a path of just ".jpg" makes substring throw and falls through to the
			// unchanged return below.
			if(path.endsWith(".jpg")){
				int indexOf = path.indexOf(".jpg");
				indexOf -= 1;
				String substring = path.substring(indexOf, path.length());
				if(isThumb){
					path = path.replace(substring, "s.jpg");
				}else {
					path = path.replace(substring, "b.jpg");
				}
				return CommonVersionDef.EXPEDIA_PICTURE_URL + path;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return CommonVersionDef.EXPEDIA_PICTURE_URL + path;
	}

	public static String removeHtmlFlag(String htmlStr) {
		String regEx_script = "<script[^>]*?>[\\s\\S]*?<\\/script>";
		String regEx_style = "<style[^>]*?>[\\s\\S]*?<\\/style>";
		String regEx_html = "<[^>]+>";
		Pattern p_script = Pattern.compile(regEx_script,
				Pattern.CASE_INSENSITIVE);
		// Script and style blocks are removed first, bodies included; the generic tag pattern
		// alone would strip only their tags and leave their text behind.
		Matcher m_script = p_script.matcher(htmlStr);
		htmlStr = m_script.replaceAll(""); // 过滤script标签

		Pattern p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
		Matcher m_style = p_style.matcher(htmlStr);
		htmlStr = m_style.replaceAll(""); // 过滤style标签

		Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
		Matcher m_html = p_html.matcher(htmlStr);
		htmlStr = m_html.replaceAll(""); // 过滤html标签

		return htmlStr.trim(); // 返回文本字符串
	}

	/**
	 * Uses the first and last elements rather than scanning, so the list must already be sorted
	 * ascending: [3, 4, 5] gives [3, 5], [x] gives [x, x], and null or empty gives [0, 0].
	 */
	public static List<Integer> getMinMaxStar(List<Integer> startList) {
		List<Integer> rets = new LinkedList<Integer>();
		if (startList == null || startList.size() == 0) {
			rets.add(0);
			rets.add(0);
		} else if (startList.size() == 1) {
			rets.add(startList.get(0));
			rets.add(startList.get(0));
		} else {
			rets.add(startList.get(0));
			rets.add(startList.get(startList.size() - 1));
		}
		return rets;
	}

	public static void initRangeSeekBar(RangeSeekBar rangeSeekBar,
			int currencyCode) {
		// A null bar or any currency code other than the four listed leaves the bar unchanged.
		if (rangeSeekBar != null) {
			switch (currencyCode) {
			case CommonConstant.CHNCURRENCYCODE:
				rangeSeekBar.setRules(0, 2000, 1, 40);
				break;
			case CommonConstant.USDCURRENCYCODE:
			case CommonConstant.EURCURRENCYCODE:
			case CommonConstant.GBPCURRENCYCODE:
				rangeSeekBar.setRules(0, 300, 1, 60);
				break;

			default:
				break;
			}
		}
	}

	public static void onRangeChanged(int currency, TextView maxPriceTv,
			TextView minPriceTv, int max, int min) {
		int maxPrice;
		int minPrice;
		maxPrice = minPrice = 0;
		List<Integer> ret = new LinkedList<Integer>();
		ret.add(minPrice);
		ret.add(maxPrice);
		// Both branches format min and max the same way from their string form; other currency
		// codes leave both text views unchanged.
		switch (currency) {
		case CommonConstant.CHNCURRENCYCODE:
			String priceWithUnit = CommonUnitConvert.getPriceWithUnit(min + "");
			minPriceTv.setText(priceWithUnit);
			String maxPriceValur = CommonUnitConvert.getPriceWithUnit(max + "");
			maxPriceTv.setText(maxPriceValur);
			break;
		case CommonConstant.USDCURRENCYCODE:
		case CommonConstant.EURCURRENCYCODE:
		case CommonConstant.GBPCURRENCYCODE:
			String minValue = CommonUnitConvert.getPriceWithUnit(min + "");
			minPriceTv.setText(minValue);
			String maxValue = CommonUnitConvert.getPriceWithUnit(max + "");
			maxPriceTv.setText(maxValue);
			break;
		default:
			break;
		}
	}

}
