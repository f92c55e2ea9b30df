package com.youdao.sdk.ydofflinetranslate.other;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns an inflected English word back into its possible base forms, using spelling rules checked
 * against part-of-speech tags and an irregular-forms file loaded from dictDir. There is one shared
 * instance, obtained through getInstance.
 */
public class WordInflector
{
	private static WordInflector instance;
	/**
	 * Must end with a separator, because file names are appended to it directly, as in dictDir +
	 * "IrregularWords".
	 */
	private static String dictDir =
		Environment.getExternalStorageDirectory().getAbsolutePath() + "/Youdao/localdict/";

	private final String[] emptyArray = new String[0];
	private PosTagger tagger;

	/**
	 * These indices select the slot for each inflection in every per-inflection array below, and
	 * they match the order of posTags and posLabels. posCount must equal the length of those
	 * arrays.
	 */
	private final int nounIndex = 0;
	private final int verbIndex = 1;
	private final int pastIndex = 2;
	private final int pastParticipleIndex = 3;
	private final int ingIndex = 4;
	private final int posCount = 5;

	/**
	 * Tags in the data file appear without the trailing dot. The loader appends "." before
	 * comparing, so "NNS" maps to index 0.
	 */
	private final String[] posTags =
	{
		"NNS.",
		"VBZ.",
		"VBD.",
		"VBN.",
		"VBG."
	};

	/**
	 * The tagger labels that count as a match for each inflection slot. All four verb slots accept
	 * the same labels.
	 */
	private final String[][] posLabels =
	{
		{ "n." },
		{ "v.", "vt.", "vi.", "vbl." },
		{ "v.", "vt.", "vi.", "vbl." },
		{ "v.", "vt.", "vi.", "vbl." },
		{ "v.", "vt.", "vi.", "vbl." }
	};

	// Exclusions: forms that are inconsistent with our rules
	private Set<String>[] excludedWords;

	// Irregular forms: exact
	private Map<String, String[]>[] irregularForms;

	// Irregular forms: suffixes
	private Map<String, String[]>[] irregularSuffixForms;

	// Irregular forms: exact lemmatization rules
	private Map<String, String>[] exactLemmas;

	// Irregular forms: suffix lemmatization rules
	private Map<String, String>[] suffixLemmas;

	// Phoneme codes
	private Map<String, Integer> phonemeCodes;

	/**
	 * Static and volatile so that setDictDir can force the shared instance to reload on the next
	 * getInstance call.
	 */
	private static volatile boolean dataLoaded = false;

	/**
	 * Assigned in the constructor; nothing in this class reads or writes it after that.
	 */
	private List<String> cachedWords;

	/**
	 * Generic arrays cannot be created directly. Each slot stays null until loadIrregularWords
	 * fills it, so no lookup may run before a successful load.
	 */
	@SuppressWarnings("unchecked")
	private WordInflector()
	{
		tagger = new PosTagger();
		excludedWords = (HashSet<String>[])new HashSet[posCount];
		irregularForms = (HashMap<String, String[]>[])new HashMap[posCount];
		irregularSuffixForms = (HashMap<String, String[]>[])new HashMap[posCount];
		exactLemmas = (HashMap<String, String>[])new HashMap[posCount];
		suffixLemmas = (HashMap<String, String>[])new HashMap[posCount];
		phonemeCodes = new HashMap<String, Integer>();
		cachedWords = new ArrayList<String>();
	}

	public static String getDictDir()
	{
		return dictDir;
	}

	/**
	 * dir is resolved against external storage, never used as an absolute path. Resetting
	 * dataLoaded makes the next getInstance read the irregular-words file from the new location.
	 */
	public static void setDictDir(String dir)
	{
		dictDir = new File(Environment.getExternalStorageDirectory().getPath(), dir).getAbsolutePath() + "/";
		dataLoaded = false;
	}

	/**
	 * Synchronized so the instance is created once. If the last load failed with an IOException,
	 * dataLoaded stays false and every call retries initialize.
	 */
	public static synchronized WordInflector getInstance()
	{
		if (instance == null)
		{
			instance = new WordInflector();
		}
		if (!dataLoaded)
		{
			instance.initialize();
		}
		return instance;
	}

	/**
	 * Returns base forms, not inflections. Each analysis adds its candidates to one list with
	 * addStart 0, so a base found as both a noun and a verb appears only once. The result is empty
	 * when nothing matches.
	 */
	public List<String> getInflections(String word)
	{
		ArrayList<String> bases = new ArrayList<String>();

		// Get the base forms for the word
		addNounBaseForms(word, bases, 0);
		addThirdPersonBases(word, bases, 0);
		addPastBases(word, bases, 0);
		addPastParticipleBases(word, bases, 0);
		addPresentParticipleBases(word, bases, 0);

		return bases;
	}

	/**
	 * Compares only entries from addStart onward, so earlier entries are not checked for
	 * duplicates. The scan is linear, which is fine for the few candidates a word yields.
	 */
	private void addUnique(List<String> bases, String word, int addStart)
	{
		for (int i = addStart; i < bases.size(); i++)
		{
			if (bases.get(i).equals(word))
			{
				return;
			}
		}
		bases.add(word);
	}

	// Noun plurals
	private String[] getNounPlurals(String word)
	{
		String[] result = null;
		// Irregular entries take precedence over every spelling rule and skip the part-of-speech
		// check.
		result = lookupIrregular(irregularForms[nounIndex], irregularSuffixForms[nounIndex], word);
		if (result == null)
		{
			// Is the word a noun?
			if (!matchesPos(word, nounIndex))
			{
				// A word the tagger does not mark as a noun gets no generated plurals, so any
				// reverse guess built from it is rejected.
				result = emptyArray;
			}
			// Lemma ends in -f but not in -ff, plural is -ves
			else if (word.endsWith("f") && !word.endsWith("ff"))
			{
				result = new String[] { word.substring(0, word.length() - 1) + "ves" };
			}
			// Lemma ends in -fe, plural is -ves
			else if (word.endsWith("fe"))
			{
				result = new String[] { word.substring(0, word.length() - 2) + "ves" };
			}
			// Lemma ends in consonant + -y, plural is -ies
			else if (word.length() >= 2 && word.endsWith("y") && !isVowel(word.charAt(word.length() - 2)))
			{
				result = new String[] { word.substring(0, word.length() - 1) + "ies" };
			}
			// Lemma ends in -s, -sh, -ch, -x, -z or consonant-o, plural is -es
			else if (
				word.endsWith("s") ||
				word.endsWith("x") ||
				word.endsWith("sh") ||
				word.endsWith("ch") ||
				word.endsWith("z") ||
				word.length() >= 2 && word.endsWith("o") && !isVowel(word.charAt(word.length() - 2)))
			{
				result = new String[] { word + "es" };					
			}
			// All other cases, plural is -s
			else
			{
				result = new String[] { word + "s" };
			}

		}
		return result;
	}

	/**
	 * True only for words of two or more characters made entirely of capitals, dots and hyphens,
	 * such as "U.S." or "TV". A single letter does not count.
	 */
	private boolean isAbbreviation(String word)
	{
		if (word.length() > 1)
		{
			for (int i = 0; i < word.length(); i++)
			{
				if (word.charAt(i) >= 'A' && word.charAt(i) <= 'Z' || word.charAt(i) == '.' || word.charAt(i) == '-')
				{
					continue;
				}
				return false;
			}
			return true;
		}
		return false;
	}

	// Noun base forms
	private	void addNounBaseForms(String word, List<String> bases, int addStart)
	{
		String lemma;
		String[] nounPlurals;

		// Has this word been excluded?
		if (excludedWords[nounIndex].contains(word) || isAbbreviation(word))
		{
			return;
		}

		// Is the word listed in the database as an alternate plural?
		lemma = lookupLemma(exactLemmas[nounIndex], suffixLemmas[nounIndex], word);
		if (lemma != null)
		{
			addUnique(bases, lemma, addStart);
		}

		// Lemma ends in -y
		if (word.endsWith("ies"))
		{
			String base = word.substring(0, word.length() - 3) + "y";
			nounPlurals = getNounPlurals(base);
			if (containsForm(nounPlurals, word))
			{
				if (matchesPos(base, nounIndex))
				{
					addUnique(bases, base, addStart);
				}
			}
		}

		// Lemma ends in -f or -fe
		if (word.endsWith("ves"))
		{
			String base = word.substring(0, word.length() - 3) + "f";
			nounPlurals = getNounPlurals(base);
			if (containsForm(nounPlurals, word))
			{
				if (matchesPos(base, nounIndex))
				{
					addUnique(bases, base, addStart);
				}
			}
			// Builds the -fe candidate from the -f one. For example, "knives" tries "knif" and
			// then "knife".
			base += "e";
			nounPlurals = getNounPlurals(base);
			if (containsForm(nounPlurals, word))
			{
				if (matchesPos(base, nounIndex))
				{
					addUnique(bases, base, addStart);
				}
			}
		}



		// A word ending in -ies or -ves also reaches these branches. The round-trip check keeps
		// only the splits whose rules actually produce the word.
		if (word.endsWith("es"))
		{
			String base = word.substring(0, word.length() - 2);
			nounPlurals = getNounPlurals(base);
			if (containsForm(nounPlurals, word))
			{
				if (matchesPos(base, nounIndex))
				{
					addUnique(bases, base, addStart);
				}
			}
		}

		if (word.endsWith("s"))
		{
			String base = word.substring(0, word.length() - 1);
			nounPlurals = getNounPlurals(base);
			if (containsForm(nounPlurals, word))
			{
				if (matchesPos(base, nounIndex))
				{
					addUnique(bases, base, addStart);
				}
			}
		}
	}



	// Verb third-person singular endings
	private String[] getThirdPersonForms(String word)
	{
		String[] result = null;
		result = lookupIrregular(irregularForms[verbIndex], irregularSuffixForms[verbIndex], word);
		if (result == null)
		{
			// Is the word a verb?
			if (!matchesPos(word, verbIndex))
			{
				result = emptyArray;
			}
			// Lemma ends in -s, -sh, -ch, -x, -z or consonant-o: -es
			else if (
				word.endsWith("s") ||
				word.endsWith("x") ||
				word.endsWith("sh") ||
				word.endsWith("ch") ||
				word.endsWith("z") ||
				word.length() >= 2 && word.endsWith("o") && !isVowel(word.charAt(word.length() - 2)))
			{
				result = new String[] { word + "es" };
			}
			// Lemma ends in consonant + -y: -ies
			else if (word.length() >= 2 && word.endsWith("y") && !isVowel(word.charAt(word.length() - 2)))
			{
				result = new String[] { word.substring(0, word.length() - 1) + "ies" };
			}
			// All other cases: -s
			else
			{
				result = new String[] { word + "s" };
			}
		}
		return result;
	}

	// Third-person singular present verb base forms
	private void addThirdPersonBases(String word, List<String> bases, int addStart)
	{
		String lemma;
		String[] verbForms;

		// Has this word been excluded?
		if (excludedWords[verbIndex].contains(word))
		{
			return;
		}

		// Is the word listed in the database as an alternate form?
		lemma = lookupLemma(exactLemmas[verbIndex], suffixLemmas[verbIndex], word);
		if (lemma != null)
		{
			addUnique(bases, lemma, addStart);
		}

		// Lemma ends in -y
		if (word.endsWith("ies"))
		{
			String base = word.substring(0, word.length() - 3) + "y";
			verbForms = getThirdPersonForms(base);
			if (containsForm(verbForms, word))
			{
				if (matchesPos(base, verbIndex))
				{
					addUnique(bases, base, addStart);
				}
			}
		}

		// Lemma ends in -s, -sh, -ch, -x or -z, or in consonant-o
		if (word.endsWith("es"))
		{
			String base = word.substring(0, word.length() - 2);
			verbForms = getThirdPersonForms(base);
			if (containsForm(verbForms, word))
			{
				if (matchesPos(base, verbIndex))
				{
					addUnique(bases, base, addStart);
				}
			}
		}

		if (word.endsWith("s"))
		{
			String base = word.substring(0, word.length() - 1);
			verbForms = getThirdPersonForms(base);
			if (containsForm(verbForms, word))
			{
				if (matchesPos(base, verbIndex))
				{
					addUnique(bases, base, addStart);
				}
			}
		}
	}

	// Verb past tense endings
	private String[] getPastForms(String word)
	{
		String[] result = null;
		result = lookupIrregular(irregularForms[pastIndex], irregularSuffixForms[pastIndex], word);
		if (result == null)
		{
			// Is the word a verb?
			if (!matchesPos(word, pastIndex))
			{
				result = emptyArray;
			}
			// Lemma ends in consonant + -y: -ied
			else if (word.endsWith("y") && !isVowel(word.charAt(word.length() - 2)))
			{
				result = new String[] { word.substring(0, word.length() - 1) + "ied" };
			}
			// Lemma is consonant, vowel, consonant: double last consonant + -ed
			else if (endsInConsonantVowelConsonant(word))
			{
				result = new String[] { word + word.substring(word.length() - 1) + "ed" };
			}
			// Lemma ends in -e: -d
			else if (word.endsWith("e"))
			{
				result = new String[] { word + "d" };
			}
			// All other cases: -ed
			else
			{
				result = new String[] { word + "ed" };
			}
		}
		return result;
	}

	// Past tense verb base forms
	private void addPastBases(String word, List<String> bases, int addStart)
	{
		String base;
		String lemma;
		String[] verbForms;

		// Has this word been excluded?
		if (excludedWords[pastIndex].contains(word))
		{
			return;
		}

		// Is the word listed in the database as an alternate form?
		lemma = lookupLemma(exactLemmas[pastIndex], suffixLemmas[pastIndex], word);
		if (lemma != null)
		{
			addUnique(bases, lemma, addStart);
		}

		// Lemma ends in -y
		if (word.endsWith("ied"))
		{
			base = word.substring(0, word.length() - 3) + "y";
			verbForms = getPastForms(base);
			if (containsForm(verbForms, word))
			{
				if (matchesPos(base, pastIndex))
				{
					addUnique(bases, base, addStart);
				}
			}
		}

		// Lemma ends with doubled final consonant
		if (word.endsWith("ed") && endsWithDoubledConsonant(word.substring(0, word.length() - 2)))
		{
			base = word.substring(0, word.length() - 3);
			verbForms = getPastForms(base);
			if (containsForm(verbForms, word))
			{
				if (matchesPos(base, pastIndex))
				{
					addUnique(bases, base, addStart);
				}
			}
		}

		// Lemma ends in -ed
		if (word.endsWith("ed"))
		{
			base = word.substring(0, word.length() - 2);
			verbForms = getPastForms(base);
			if (containsForm(verbForms, word))
			{
				if (matchesPos(base, pastIndex))
				{
					addUnique(bases, base, addStart);
				}
			}
			// Drops only the "d", covering bases that end in -e. For example, "baked" gives
			// "bake".
			base = word.substring(0, word.length() - 1);
			verbForms = getPastForms(base);
			if (containsForm(verbForms, word))
			{
				if (matchesPos(base, pastIndex))
				{
					addUnique(bases, base, addStart);
				}
			}
		}
	}

	private String[] getPastParticipleForms(String word)
	{
		String[] result = null;
		result = lookupIrregular(irregularForms[pastParticipleIndex], irregularSuffixForms[pastParticipleIndex], word);
		if (result == null)
		{
			// Is the word a verb?
			if (!matchesPos(word, pastParticipleIndex))
			{
				result = emptyArray;
			}
			// Lemma ends in consonant + -y: -ied
			else if (word.endsWith("y") && !isVowel(word.charAt(word.length() - 2)))
			{
				result = new String[] { word.substring(0, word.length() - 1) + "ied" };
			}
			// Lemma is consonant, vowel, consonant: double last consonant + -ed
			else if (endsInConsonantVowelConsonant(word))
			{
				result = new String[] { word + word.substring(word.length() - 1) + "ed" };
			}
			// Lemma ends in -e: -d
			else if (word.endsWith("e"))
			{
				result = new String[] { word + "d" };
			}
			// All other cases: -ed
			else
			{
				result = new String[] { word + "ed" };
			}
		}
		return result;
	}

	// Past participle verb base forms
	private void addPastParticipleBases(String word, List<String> bases, int addStart)
	{
		String base;
		String lemma;
		String[] verbForms;

		// Has this word been excluded?
		if (excludedWords[pastParticipleIndex].contains(word))
		{
			return;
		}

		// Is the word listed in the database as an alternate form?
		lemma = lookupLemma(exactLemmas[pastParticipleIndex], suffixLemmas[pastParticipleIndex], word);
		if (lemma != null)
		{
			addUnique(bases, lemma, addStart);
		}

		// Lemma ends in -y
		if (word.endsWith("ied"))
		{
			base = word.substring(0, word.length() - 3) + "y";
			verbForms = getPastParticipleForms(base);
			if (containsForm(verbForms, word))
			{
				if (matchesPos(base, pastParticipleIndex))
				{
					addUnique(bases, base, addStart);
				}
			}
		}

		// Lemma ends with doubled final consonant
		if (word.endsWith("ed") && endsWithDoubledConsonant(word.substring(0, word.length() - 2)))
		{
			base = word.substring(0, word.length() - 3);
			verbForms = getPastParticipleForms(base);
			if (containsForm(verbForms, word))
			{
				if (matchesPos(base, pastParticipleIndex))
				{
					addUnique(bases, base, addStart);
				}
			}
		}

		// Lemma ends in -ed
		if (word.endsWith("ed"))
		{
			base = word.substring(0, word.length() - 2);
			verbForms = getPastParticipleForms(base);
			if (containsForm(verbForms, word))
			{
				if (matchesPos(base, pastParticipleIndex))
				{
					addUnique(bases, base, addStart);
				}
			}
			base = word.substring(0, word.length() - 1);
			verbForms = getPastParticipleForms(base);
			if (containsForm(verbForms, word))
			{
				if (matchesPos(base, pastParticipleIndex))
				{
					addUnique(bases, base, addStart);
				}
			}
		}
	}

	// Present participle ing ending
	private String[] getPresentParticipleForms(String word)
	{
		String[] result = null;
		result = lookupIrregular(irregularForms[ingIndex], irregularSuffixForms[ingIndex], word);
		if (result == null)
		{
			// Is the word a present participle verb?
			if (!matchesPos(word, ingIndex))
			{
				result = emptyArray;
			}
			// Lemma is consonant, vowel, consonant: double last consonant + -ing
			else if (endsInConsonantVowelConsonant(word))
			{
				result = new String[] { word + word.substring(word.length() - 1) + "ing" };
			}
			// Lemma ends in -e preceded by a consonant or u: drop -e, add -ing
			else if (word.length() >= 2 &&
				word.endsWith("e") &&
				(!isVowel(word.charAt(word.length() - 2)) || word.charAt(word.length() - 2) == 'u'))
			{
				result = new String[] { word.substring(0, word.length() - 1) + "ing" };
			}
			else
			// All other cases: -ing
			{
				result = new String[] { word + "ing" };
			}
		}
		return result;
	}

	// Present participle verb base forms
	private void addPresentParticipleBases(String word, List<String> bases, int addStart)
	{
		String base;
		String lemma;
		String[] verbForms;

		// Has this word been excluded?
		if (excludedWords[ingIndex].contains(word))
		{
			return;
		}

		// Is the word listed in the database as an alternate form?
		lemma = lookupLemma(exactLemmas[ingIndex], suffixLemmas[ingIndex], word);
		if (lemma != null)
		{
			addUnique(bases, lemma, addStart);
		}

		// Lemma ends with doubled final consonant
		if (word.endsWith("ing") && endsWithDoubledConsonant(word.substring(0, word.length() - 3)))
		{
			base = word.substring(0, word.length() - 4);
			verbForms = getPresentParticipleForms(base);
			if (containsForm(verbForms, word))
			{
				if (matchesPos(base, ingIndex))
				{
					addUnique(bases, base, addStart);
				}
			}
		}

		// Lemma ends in -ing
		if (word.endsWith("ing"))
		{
			base = word.substring(0, word.length() - 3);
			verbForms = getPresentParticipleForms(base);
			if (containsForm(verbForms, word))
			{
				if (matchesPos(base, ingIndex))
				{
					addUnique(bases, base, addStart);
				}
			}
			// Tries the dropped -e base as well. For example, "making" tries "mak" and then
			// "make".
			base += "e";
			verbForms = getPresentParticipleForms(base);
			if (containsForm(verbForms, word))
			{
				if (matchesPos(base, ingIndex))
				{
					addUnique(bases, base, addStart);
				}
			}
		}
	}

	/**
	 * Returns null only when neither table applies, so callers fall back to the spelling rules.
	 * The suffix tables are tried longest suffix first, and a suffix must leave at least three
	 * characters of the word. For example, a 6-letter word tries suffixes starting at offsets 0 to
	 * 3.
	 */
	private String[] lookupIrregular(Map<String, String[]> irreg, Map<String, String[]> suffix, String word)
	{
		String[] result = null;
		if (irreg.containsKey(word))
		{
			result = irreg.get(word);
		}
		else
		{
			for (int i = 0; i < word.length() - 2; i++)
			{
				String key = word.substring(i);
				if (suffix.containsKey(key))
				{
					String[] suffixValues = suffix.get(key);
					// Each stored suffix form is prefixed with the part of the word before the
					// matched suffix.
					result = new String[suffixValues.length];
					for (int j = 0; j < result.length; j++)
					{
						result[j] = word.substring(0, i) + suffixValues[j];
					}
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Mirrors lookupIrregular, but maps an inflected form to a single lemma. If the same form was
	 * listed under several lemmas, the last line loaded wins.
	 */
	private String lookupLemma(Map<String, String> exactRules, Map<String, String> suffixRules, String word)
	{
		String result = null;

		if (exactRules.containsKey(word))
		{
			result = exactRules.get(word);
		}
		else
		{
			for (int i = 0; i < word.length() - 2; i++)
			{
				String key = word.substring(i);
				if (suffixRules.containsKey(key))
				{
					String suffixValue = suffixRules.get(key);
					result = word.substring(0, i) + suffixValue;
					break;
				}
			}
		}
		return result;
	}

	private boolean containsForm(String[] forms, String targetWord)
	{
		boolean result = false;
		for (int i = 0; i < forms.length; i++)
		{
			if (forms[i].equals(targetWord))
			{
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * True if any tag the tagger gives the word appears in the label list for that slot.
	 */
	private boolean matchesPos(String word, int posIndex)
	{
		boolean result = false;
		// assign part of speech
		String[] posList = tagger.getPosTags(word);
		for (int i = 0; i < posList.length; i++)
		{
			for (int j = 0; j < posLabels[posIndex].length; j++)
			{
				if (posList[i].equals(posLabels[posIndex][j]))
				{
					return true;
				}
			}
		}
		return result;
	}

	private boolean isVowel(char ch)
	{
		return "aeiou".indexOf(ch) != -1;
	}

	/**
	 * Decides whether final-consonant doubling applies, based on one phonetic transcription. Rule
	 * characters are first turned into codes. Each 6-character "&" entity becomes its table code,
	 * commas are skipped, and any other character keeps its char value. Adjacent codes that
	 * together form a key in phonemeCodes are then merged into that key's code.
	 */
	private boolean matchesPhonemeRule(String word, String rule)
	{
		boolean result = false;
		int compIndex = 0;
		int[] comp = new int[rule.length()];
		int posIndex = 0;

		// Create encoded phoneme comparison array from rule string
		while (posIndex < rule.length())
		{
			int code;
			char ch = rule.charAt(posIndex);
			if (ch == ',')
			// Ignore comma separators in rule
			{
				posIndex++;
				continue;
			}
			else if (ch == '&')
			// Convert IPA multibyte character matches to a single character
			{
				// Expects exactly six characters from the "&". An entity shorter than that at the
				// end of the rule makes substring throw.
				String key = rule.substring(posIndex, posIndex + 6);
				if (phonemeCodes.containsKey(key))
				{
					code = phonemeCodes.get(key);
					posIndex += 6;
				}
				else
				// Unknown phoneme entity
				{
					return false;
				}
			}
			else
			{
				code = ch;
				posIndex++;
			}
			// Combine diphthongs
			if (compIndex > 0)
			{
				String key;
				// Single-digit codes are written as digits, matching the digit spellings used in
				// phonemeCodes keys such as "0:" and "54". Codes 10 and above become characters.
				if (comp[compIndex - 1] < 10)
				{
					key = Integer.toString(comp[compIndex - 1]);
				}
				else
				{
					key = Character.toString((char)comp[compIndex - 1]);
				}
				if (code < 10)
				{
					key += Integer.toString(code);
				}
				else
				{
					key += Character.toString((char)code);
				}
				if (phonemeCodes.containsKey(key))
				{
					comp[compIndex - 1] = phonemeCodes.get(key);
					// The merged code replaces the previous one and can itself merge with the next
					// code.
					continue;
				}
			}
			comp[compIndex++] = code;
		}
		// If three or more characters and the last is a consonant, the next-to-last is a vowel,
		// and the third-from-last is a consonant, a doubling may be needed
		if (compIndex >= 3 &&
			isConsonantCode(comp[compIndex - 1]) &&
			isVowelCode(comp[compIndex - 2]) &&
			isConsonantCode(comp[compIndex - 3]))
		{
			// If there are only three characters, doubling is required
			if (compIndex == 3)
			{
				result = true;
			}
			// If there are more than three characters, doubling is required when the preceding
			// character is a stress marker or when no earlier character is a vowel phoneme
			else if (comp[compIndex - 4] == 39)
			{
				result = true;
			}
			else
			{
				// Doubling is refused if any earlier code counts as a lax vowel. With the stress
				// marker check failing, this means only the final syllable can carry the vowel.
				for (int i = 0; i < compIndex - 3; i++)
				{
					if (isLaxVowelCode(comp[i]))
					{
						return false;
					}
				}
				result = true;
			}
		}
		// If two or more characters, the word ends in r, the last phoneme is a long vowel
		// and the next-to-last is a consonant, a doubling may be needed
		else if (compIndex >= 2 &&
			word.endsWith("r") &&
			isConsonantCode(comp[compIndex - 2]) &&
			comp[compIndex - 1] >= 11 &&
			comp[compIndex - 1] <= 15)
		{
			// If only two characters, doubling is required
			if (compIndex == 2)
			{
				result = true;
			}
			// If third-to-last character is a stress marker, doubling required
			else if (comp[compIndex - 3] == 39)
			{
				result = true;
			}
			// If three characters and third-to-last character is a consonant, doubling required
			else if (compIndex == 3 && isConsonantCode(comp[compIndex - 3]))
			{
				result = true;
			}
		}
		return result;
	}

	private boolean isConsonantCode(int code)
	{
		// Covers the merged consonant codes 6 to 10 and 24 to 29, plus plain single-letter
		// consonants.
		return code >= 6 && code <= 10 || code >= 24 && code <= 29 ||
			"ptkfsbdgvzmnhrlwj".indexOf(code) != -1;
	}

	private boolean isVowelCode(int code)
	{
		return code >= 1 && code <= 4 || code >= 16 && code <= 23 || "ieu".indexOf(code) != -1;
	}

	private boolean isLaxVowelCode(int code)
	{
		// Differs from isVowelCode in also accepting the ":" codes 11 to 15.
		return code >= 1 && code <= 4 || code >= 11 && code <= 23 || "ieu".indexOf(code) != -1;
	}

	private boolean matchesAnySuffixRule(String word)
	{
		boolean result = false;
		String[] suffixRules = tagger.getPhonetics(word);
		for (int i = 0; i < suffixRules.length; i++)
		{
			if (matchesPhonemeRule(word, suffixRules[i]))
			{
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Checks the spelling pattern first, so the phonetic lookup through the tagger runs only for
	 * candidate words.
	 */
	private boolean endsInConsonantVowelConsonant(String word)
	{
		return word.length() >= 3 &&
			!isVowel(word.charAt(word.length() - 3)) &&
			isVowel(word.charAt(word.length() - 2)) &&
			!isVowel(word.charAt(word.length() - 1)) &&
			matchesAnySuffixRule(word);
	}

	/**
	 * Requires at least four characters, so the base left after removing one letter still has the
	 * three needed for the consonant-vowel-consonant test.
	 */
	private boolean endsWithDoubledConsonant(String word)
	{
		return word.length() >= 4 &&
			word.charAt(word.length() - 1) == word.charAt(word.length() - 2) &&
			endsInConsonantVowelConsonant(word.substring(0, word.length() - 1));
	}

	/**
	 * Expects "lemma form1 form2 ...". A line without a space makes indexOf return -1 and
	 * substring throw. Forms for a lemma that is listed more than once are merged into one set.
	 */
	private void parseIrregularEntry(String word, Map<String, Set<String>> target, Map<String, String> lemmas)
	{
		String lemma;
		Set<String> forms;
		int pos = word.indexOf(' ');
		lemma = word.substring(0, pos);
		if (target.containsKey(lemma))
		{
			forms = target.get(lemma);
		}
		else
		{
			forms = new HashSet<String>();
		}
		String[] formList = word.substring(pos + 1).split(" ");
		for (int i = 0; i < formList.length; i++)
		{
			forms.add(formList[i]);
			lemmas.put(formList[i], lemma);
		}
		target.put(lemma, forms);
	}

	private void loadIrregularWords() throws IOException
	{
		String line;

		// Sets are used while reading so that forms repeated in the file collapse. They are
		// converted to arrays once loading is done.
		Map<String, Set<String>>[] irrFormsSet = (HashMap<String, Set<String>>[])new HashMap[posCount];
		Map<String, Set<String>>[] sufFormsSet = (HashMap<String, Set<String>>[])new HashMap[posCount];

		// Setup memory areas for data
		for (int i = 0; i < posCount; i++)
		{
			// Every table is recreated here, so a reload discards the data from a previous
			// directory.
			excludedWords[i] = new HashSet<String>();
			irregularForms[i] = new HashMap<String, String[]>();
			irregularSuffixForms[i] = new HashMap<String, String[]>();
			exactLemmas[i] = new HashMap<String, String>();
			suffixLemmas[i] = new HashMap<String, String>();
			irrFormsSet[i] = new HashMap<String, Set<String>>();
			sufFormsSet[i] = new HashMap<String, Set<String>>();
		}

		String resourcePath = new File(dictDir + "IrregularWords").getAbsolutePath();
		FileInputStream in = new FileInputStream(resourcePath);
		// Uses the platform's default charset. If an exception is thrown while reading, the reader
		// is not closed.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));

		// Read the irregular words list and parse the fields
		while ((line = reader.readLine()) != null)
		{

			// Get the word
			int pos = line.indexOf(' ');
			// Every line must contain a space, or substring(0, -1) throws and aborts the whole
			// load.
			String word = line.substring(0, pos);

			// Is the word indicated as a suffix rule?
			boolean isSuffix = false;
			// Optional markers come in the fixed order SUF, then NON, then the tag. Lines whose
			// tag is unknown are skipped.
			if (word.equals("SUF"))
			{
				isSuffix = true;
				line = line.substring(pos + 1);
				pos = line.indexOf(' ');
				word = line.substring(0, pos);
			}

			// Is the word listed in the excluded list?
			boolean isExcluded = false;
			if (word.equals("NON"))
			{
				isExcluded = true;
				line = line.substring(pos + 1);
				pos = line.indexOf(' ');
				word = line.substring(0, pos);
			}

			// Is the word prefixed with a part-of-speech tag?
			int partOfSpeech = -1;
			for (int i = 0; i < posTags.length; i++)
			{
				if (posTags[i].equals(word + "."))
				{
					// Save the part of speech index
					partOfSpeech = i;
					break;
				}
			}

			// Depending on the data mode, process the line
			if (partOfSpeech != -1)
			{
				// A NON line lists words to exclude for that inflection. The SUF marker is ignored
				// on such lines.
				if (isExcluded)
				{
					String[] fields = line.substring(pos + 1).split(" ");
					for (int i = 0; i < fields.length; i++)
					{
						excludedWords[partOfSpeech].add(fields[i]);
					}
				}
				else
				{
					if (!isSuffix)
					{
						parseIrregularEntry(line.substring(pos + 1), irrFormsSet[partOfSpeech], exactLemmas[partOfSpeech]);
					}
					else
					{
						parseIrregularEntry(line.substring(pos + 1), sufFormsSet[partOfSpeech], suffixLemmas[partOfSpeech]);
					}
				}

			}
		}
		reader.close();

		for (int i = 0; i < posCount; i++)
		{
			for (String key : irrFormsSet[i].keySet())
			{
				Set<String> forms = irrFormsSet[i].get(key);
				irregularForms[i].put(key, forms.toArray(emptyArray));
			}
			for (String key : sufFormsSet[i].keySet())
			{
				Set<String> forms = sufFormsSet[i].get(key);
				irregularSuffixForms[i].put(key, forms.toArray(emptyArray));
			}
		}
	}

	/**
	 * The phoneme table is filled before the file load. It stays filled even if the load fails,
	 * and put makes repeated calls harmless.
	 */
	private void initialize()
	{
		phonemeCodes.put("&#593;", 0);
		phonemeCodes.put("&#230;", 1);
		phonemeCodes.put("&#596;", 2);
		phonemeCodes.put("&#652;", 3);
		phonemeCodes.put("&#601;", 4);
		phonemeCodes.put("&#603;", 5);
		phonemeCodes.put("&#643;", 6);
		phonemeCodes.put("&#240;", 7);
		phonemeCodes.put("&#658;", 8);
		phonemeCodes.put("&#952;", 9);
		phonemeCodes.put("&#331;", 10);
		phonemeCodes.put("0:", 11);
		phonemeCodes.put("i:", 12);
		phonemeCodes.put("2:", 13);
		phonemeCodes.put("u:", 14);
		phonemeCodes.put("4:", 15);
		phonemeCodes.put("0i", 16);
		phonemeCodes.put("ei", 17);
		phonemeCodes.put("2i", 18);
		phonemeCodes.put("i4", 19);
		phonemeCodes.put("u4", 20);
		phonemeCodes.put("4u", 21);
		phonemeCodes.put("0u", 22);
		phonemeCodes.put("54", 23);
		phonemeCodes.put("tr", 24);
		phonemeCodes.put("ts", 25);
		phonemeCodes.put("t6", 26);
		phonemeCodes.put("dr", 27);
		phonemeCodes.put("dz", 28);
		phonemeCodes.put("d8", 29);

		try
		{
			loadIrregularWords();
			// Set only after a complete load, so a failed read is retried on the next getInstance
			// call.
			dataLoaded = true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

	}

}
