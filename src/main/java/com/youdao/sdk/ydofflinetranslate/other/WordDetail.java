/*
 * Holds one dictionary entry: headword, US and UK phonetics, sentence and example text, a source
 * index, and lists of exchange pairs and word forms.
 */
package com.youdao.sdk.ydofflinetranslate.other;

import java.util.ArrayList;

public class WordDetail
{
	/**
	 * Chinese names, in order, for comparative, noun, third-person singular, present participle,
	 * plural, past tense, superlative and past participle.
	 */
	public static final String[] grammarLabels =
	{
		"比较级",
		"名词",
		"第三人称单数",
		"现在分词",
		"复数",
		"过去式",
		"最高级",
		"过去分词"
	};

	public static class Exchange
	{
		public int type;
		public String value;

		public Exchange(int type, String value)
		{
			this.type = type;
			this.value = value;
		}
	}

	public String headword = null;
	public String usPhonetic = null;
	public String ukPhonetic = null;
	public String sentence = null;
	public String example = null;
	public int sourceIndex = -1;
	public ArrayList<Exchange> exchanges = new ArrayList<Exchange>();
	public ArrayList<String> forms = new ArrayList<String>();
}
