package com.synoria.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells Chinese characters in pinyin (lower case, no tones), for search by spelling.
 */
public class CharacterParser {
	/**
	 * One shared parser, built when the class loads; the format is set once in the constructor and
	 * only read afterwards.
	 */
	private static CharacterParser characterParser = new CharacterParser();
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/** The pinyin of one character, or null when it is not a Chinese character. */
	public String convert(char c) {
		try {
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			// A character with several readings yields several spellings; only the first is used.
			return pinyins == null || pinyins.length == 0 ? null : pinyins[0];
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// Lower case without tones is a valid combination, so this is not expected; the
			// character is then kept as it is.
			return null;
		}
	}

	/**
	 * Each Chinese character becomes its pinyin followed by a space, so that every syllable is
	 * a word of its own; other characters are kept as they are.
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		// A null chs throws here.
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String pinyin = convert(c);
			if (pinyin != null) {
				// Every syllable, the last included, is followed by a space: "北京a" gives "bei jing
				// a".
				buffer.append(pinyin).append(' ');
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
