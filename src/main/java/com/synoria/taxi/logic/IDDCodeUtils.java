/*
 * Maps countries to international dialling codes and uses that map and the language assets in two
 * static methods. getDate reads a country's name from a JSON asset chosen by the app's language
 * setting in SettingUtil. removeCountryCode strips the longest listed code from the front of a
 * number. The map is built once, when the class loads, and no other state is kept.
 */
package com.synoria.taxi.logic;

import android.content.Context;
import android.text.TextUtils;

import com.synoria.utils.Constant;
import com.synoria.utils.SettingUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import com.common.utils.CommonConstant;

/**
 * International dialling codes: the code of each country (ISO 3166 two-letter key, "+code" value),
 * the country's name in the app's language (assets iddCode/*.json, the files IDDCodeActivity
 * lists) and the removal of a dialling code in front of a number.
 */
public class IDDCodeUtils {

	/**
	 * LinkedHashMap keeps insertion order, so the values are visited in the alphabetical key order
	 * written below; entries put into it at run time are matched by removeCountryCode as well.
	 */
	public static final Map<String, String> country_to_indicative = new LinkedHashMap<String, String>() {
		{
			// Codes repeat across keys: "+1" belongs to both CA and US, "+44" to GB, GG, IM and
			// JE, and "+7" to KZ and RU, so a code can't be mapped back to one country.
			put("AD", "+376"); put("AE", "+971"); put("AF", "+93"); put("AG", "+1268");
			put("AI", "+1264"); put("AL", "+355"); put("AM", "+374"); put("AO", "+244");
			put("AR", "+54"); put("AS", "+1684"); put("AT", "+43"); put("AU", "+61");
			// Some values are longer than others that share their start, such as "+35818" for AX;
			// removeCountryCode strips such a value whole, like any other code.
			put("AW", "+297"); put("AX", "+35818"); put("AZ", "+994"); put("BA", "+387");
			put("BB", "+1246"); put("BD", "+880"); put("BE", "+32"); put("BF", "+226");
			put("BG", "+359"); put("BH", "+973"); put("BI", "+257"); put("BJ", "+229");
			put("BL", "+590"); put("BM", "+1441"); put("BN", "+673"); put("BO", "+591");
			put("BQ", "+599"); put("BR", "+55"); put("BS", "+1242"); put("BT", "+975");
			put("BW", "+267"); put("BY", "+375"); put("BZ", "+501"); put("CA", "+1");
			put("CC", "+61"); put("CD", "+243"); put("CF", "+236"); put("CG", "+242");
			put("CH", "+41"); put("CI", "+225"); put("CK", "+682"); put("CL", "+56");
			put("CM", "+237"); put("CN", "+86"); put("CO", "+57"); put("CR", "+506");
			put("CU", "+53"); put("CV", "+238"); put("CW", "+599"); put("CX", "+61");
			put("CY", "+357"); put("CZ", "+420"); put("DE", "+49"); put("DJ", "+253");
			put("DK", "+45"); put("DM", "+1767"); put("DO", "+1809"); put("DZ", "+213");
			put("EC", "+593"); put("EE", "+372"); put("EG", "+20"); put("EH", "+212");
			put("ER", "+291"); put("ES", "+34"); put("ET", "+251"); put("FI", "+358");
			put("FJ", "+679"); put("FK", "+500"); put("FM", "+691"); put("FO", "+298");
			put("FR", "+33"); put("GA", "+241"); put("GB", "+44"); put("GD", "+1473");
			put("GE", "+995"); put("GF", "+594"); put("GG", "+44"); put("GH", "+233");
			put("GI", "+350"); put("GL", "+299"); put("GM", "+220"); put("GN", "+224");
			put("GP", "+590"); put("GQ", "+240"); put("GR", "+30"); put("GT", "+502");
			put("GU", "+1671"); put("GW", "+245"); put("GY", "+592"); put("HK", "+852");
			put("HN", "+504"); put("HR", "+385"); put("HT", "+509"); put("HU", "+36");
			put("ID", "+62"); put("IE", "+353"); put("IL", "+972"); put("IM", "+44");
			put("IN", "+91"); put("IO", "+246"); put("IQ", "+964"); put("IR", "+98");
			put("IS", "+354"); put("IT", "+39"); put("JE", "+44"); put("JM", "+1876");
			put("JO", "+962"); put("JP", "+81"); put("KE", "+254"); put("KG", "+996");
			put("KH", "+855"); put("KI", "+686"); put("KM", "+269"); put("KN", "+1869");
			put("KP", "+850"); put("KR", "+82"); put("KW", "+965"); put("KY", "+1345");
			put("KZ", "+7"); put("LA", "+856"); put("LB", "+961"); put("LC", "+1758");
			put("LI", "+423"); put("LK", "+94"); put("LR", "+231"); put("LS", "+266");
			put("LT", "+370"); put("LU", "+352"); put("LV", "+371"); put("LY", "+218");
			put("MA", "+212"); put("MC", "+377"); put("MD", "+373"); put("ME", "+382");
			put("MF", "+590"); put("MG", "+261"); put("MH", "+692"); put("MK", "+389");
			put("ML", "+223"); put("MM", "+95"); put("MN", "+976"); put("MO", "+853");
			put("MP", "+1670"); put("MQ", "+596"); put("MR", "+222"); put("MS", "+1664");
			put("MT", "+356"); put("MU", "+230"); put("MV", "+960"); put("MW", "+265");
			put("MX", "+52"); put("MY", "+60"); put("MZ", "+258"); put("NA", "+264");
			put("NC", "+687"); put("NE", "+227"); put("NF", "+672"); put("NG", "+234");
			put("NI", "+505"); put("NL", "+31"); put("NO", "+47"); put("NP", "+977");
			put("NR", "+674"); put("NU", "+683"); put("NZ", "+64"); put("OM", "+968");
			put("PA", "+507"); put("PE", "+51"); put("PF", "+689"); put("PG", "+675");
			put("PH", "+63"); put("PK", "+92"); put("PL", "+48"); put("PM", "+508");
			put("PN", "+64"); put("PR", "+1787"); put("PS", "+970"); put("PT", "+351");
			put("PW", "+680"); put("PY", "+595"); put("QA", "+974"); put("RE", "+262");
			put("RO", "+40"); put("RS", "+381"); put("RU", "+7"); put("RW", "+250");
			put("SA", "+966"); put("SB", "+677"); put("SC", "+248"); put("SD", "+249");
			put("SE", "+46"); put("SG", "+65"); put("SH", "+290"); put("SI", "+386");
			put("SJ", "+47"); put("SK", "+421"); put("SL", "+232"); put("SM", "+378");
			put("SN", "+221"); put("SO", "+252"); put("SR", "+597"); put("SS", "+211");
			put("ST", "+239"); put("SV", "+503"); put("SX", "+1721"); put("SY", "+963");
			put("SZ", "+268"); put("TC", "+1649"); put("TD", "+235"); put("TG", "+228");
			put("TH", "+66"); put("TJ", "+992"); put("TK", "+690"); put("TL", "+670");
			put("TM", "+993"); put("TN", "+216"); put("TO", "+676"); put("TR", "+90");
			put("TT", "+1868"); put("TV", "+688"); put("TW", "+886"); put("TZ", "+255");
			put("UA", "+380"); put("UG", "+256"); put("US", "+1"); put("UY", "+598");
			put("UZ", "+998"); put("VA", "+39"); put("VC", "+1784"); put("VE", "+58");
			put("VG", "+1284"); put("VI", "+1340"); put("VN", "+84"); put("VU", "+678");
			put("WF", "+681"); put("WS", "+685"); put("YE", "+967"); put("YT", "+262");
			put("ZA", "+27"); put("ZM", "+260"); put("ZW", "+263");
		}
	};

	/**
	 * The name of the country nationalAbb (e.g. "FR") in the app's language, or null when it is
	 * not listed or the list can't be read.
	 */
	public static String getDate(Context context, String nationalAbb) {
		// Null or empty input returns null before any asset is opened.
		if (TextUtils.isEmpty(nationalAbb)) {
			return null;
		}
		String file;
		// The current language index from SettingUtil picks an entry of Constant.LANGUAGE_LIST;
		// Chinese reads zh.json, French reads fr.json, and every other language falls back to
		// us.json.
		switch (Constant.LANGUAGE_LIST[SettingUtil.getInstance().getLanguage()]) {
			case CommonConstant.langChinese:
				file = "iddCode/zh.json";
				break;
			case CommonConstant.langFrench:
				file = "iddCode/fr.json";
				break;
			default:
				file = "iddCode/us.json";
				break;
		}
		InputStream is = null;
		try {
			is = context.getAssets().open(file);
			// The asset is read whole into memory in 4096-byte chunks, then decoded as UTF-8 and
			// parsed as one JSON object keyed by the two-letter country code.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			JSONObject obj = new JSONObject(out.toString("utf-8"));
			// has is checked first because getString would throw for a missing key. An unknown
			// code returns null, the same as a missing asset, bad JSON or a read error caught
			// below.
			return obj.has(nationalAbb) ? obj.getString(nationalAbb) : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The stream is closed on every path, and an error while closing is ignored so it
			// can't replace the result.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Drops a leading dialling code ("+33..." or "0033...") from a searched number, taking the
	 * longest code that matches; anything else comes back unchanged.
	 */
	public static String removeCountryCode(String key) {
		if (key == null) {
			return null;
		}
		// Spaces are trimmed only for matching; when nothing is stripped, the original untrimmed
		// key is returned.
		String number = key.trim();
		// A "00" international prefix is rewritten to "+" so that both forms match the "+code"
		// values: "0033600000000" becomes "+33600000000".
		if (number.startsWith("00")) {
			number = "+" + number.substring(2);
		}
		// A number with neither a leading "+" nor "00", such as "0600000000", is not searched, and
		// key comes back unchanged.
		if (!number.startsWith("+")) {
			return key;
		}
		String longest = null;
		// Every code is checked and the longest prefix wins, so a number starting "+1268" loses
		// "+1268" rather than "+1". Two different codes of equal length can't both prefix one
		// number, so the strict comparison never has to break a real tie.
		for (String code : country_to_indicative.values()) {
			if (number.startsWith(code) && (longest == null || code.length() > longest.length())) {
				longest = code;
			}
		}
		// The result drops the "+" too: "+33600000000" gives "600000000". A "+" number that
		// matches no code comes back as the original key, with any "00" still in place.
		return longest == null ? key : number.substring(longest.length());
	}
}
