/*
 * Looks a word up in every available offline dictionary and turns the stored JSON into
 * ChDictTranslate objects. queryOfflineJson merges each dictionary's decrypted first hit under its
 * dictionary name, for example {"hh": {...}}. parseTranslations then reads the "hh" entry's word
 * array, making one ChDictTranslate per word, one ChdictMeans per "tr" item and one ExamLine per
 * example fragment. Exceptions are caught at each level, so callers always get a list, which may
 * be empty.
 */
package com.youdao.sdk.chdict.other;

import android.text.TextUtils;
import android.util.Log;

import com.youdao.sdk.app.JsonHelper;
import com.youdao.sdk.chdict.ChDictTranslate;
import com.youdao.sdk.chdict.ChdictMeans;
import com.youdao.sdk.chdict.ExamLine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineDictParser {
    
    /**
     * 查询离线词典
     */
    static List<ChDictTranslate> searchOfflineDict(String word) {
        // Never returns null; the list is empty when nothing matched or parsing failed.
        List<ChDictTranslate> translates = new ArrayList<ChDictTranslate>();
        try {
            JSONObject jsonObject = queryOfflineJson(word);
            // 完成所有查询合并到一条数据中
            if (jsonObject != null) {
                List<ChDictTranslate> parseResult = parseTranslations(jsonObject, word);
                translates.addAll(parseResult);
            }
        } catch (Exception ex) {
            Log.d("ch-dict", "look word json exception:" + ex.getMessage());
        }
        return translates;
    }
    
    private static JSONObject queryOfflineJson(String word) {
        JSONObject jsonObject = new JSONObject();
        boolean isRet = false;
        try {
            for (OfflineDict dict : OfflineDict.values()) {
                if (dict.isAvailable) {
                    // Only the first DictEntry of the result is used.
                    List<DictEntry> result = DictDbHelper.getInstance().queryWord(dict.db, word);
                    if (result.size() != 0) {
                        String content = result.get(0).getVal();
                        // For hh this subtracts one from each character code before the text is
                        // parsed as JSON.
                        content = dict.decrypteHandler.decrypt(content);
                        JSONObject data = new JSONObject(content);
                        jsonObject.put(dict.toString(), data);
                        isRet = isRet || !TextUtils.isEmpty(content);
                    }
                }
            }
        } catch (Exception ex) {
            Log.d("ch-dict", "searchOfflineDict Ex:" + ex.getMessage());
            ex.printStackTrace();
            // An exception in any one dictionary throws away the results of all of them, because
            // the method then returns null.
            isRet = false;
        }
        return isRet ? jsonObject : null;
    }
    
    private static List<ChDictTranslate> parseTranslations(JSONObject object, String word) {
        List<ChDictTranslate> ret = new ArrayList<ChDictTranslate>();
        try {
            // The "hh" entry is read as text, empty by default, and parsed again into an object;
            // the merged object's other keys are not read here.
            String hhString = JsonHelper.parseValue(object, "hh", "");
            if(!TextUtils.isEmpty(hhString)){
                JSONObject hh = new JSONObject(hhString);
                if (!hh.isNull("word")) {
                    JSONArray wordList = hh.getJSONArray("word");
                    for (int i = 0; i < wordList.length(); i++) {
                        JSONObject dictWord = wordList.getJSONObject(i);
                        ChDictTranslate translate = new ChDictTranslate();
                        // The entry is added before it is parsed, so a JSONException leaves a
                        // partly filled entry in the list and ends the loop, while earlier entries
                        // are kept.
                        ret.add(translate);
                        parseTranslate(dictWord, word, translate);
                    }
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }
    
    private static void parseTranslate(JSONObject dictWord, String word, ChDictTranslate translate) throws JSONException {
        String phone = JsonHelper.parseValue(dictWord, "phone", "");
        // Reads key.l.i, for example {"key":{"l":{"i":"好"}}} gives "好", and falls back to the
        // looked-up word.
        String query = JsonHelper.parseValue(JsonHelper.parseJSONObject(JsonHelper.parseJSONObject(dictWord, "key"), "l"), "i", word);
        translate.setErrorCode(0);
        translate.setPhone(phone);
        translate.setQuery(query);
        JSONObject trs = JsonHelper.parseJSONObject(dictWord, "trs");
        // translations stays null when "trs" is absent, and is an empty list when "trs" has no
        // "tr" array.
        if (trs != null) {
            List<ChdictMeans> translations = new ArrayList<ChdictMeans>();
            translate.setTranslations(translations);
            JSONArray tr = JsonHelper.parseJSONArray(trs, "tr");
            if (tr != null) {
                for (int i = 0; i < tr.length(); i++) {
                    ChdictMeans means = new ChdictMeans();
                    translations.add(means);
                    parseMeans(tr.getJSONObject(i), word, means);
                }
            }
        }
    }
    
    private static void parseMeans(JSONObject trObj, String word, ChdictMeans means) throws JSONException {
        // The meaning text comes from l.i, and is empty by default.
        means.setTranslate(JsonHelper.parseValue(JsonHelper.parseJSONObject(trObj, "l"), "i", ""));
        JSONObject exam = JsonHelper.parseJSONObject(trObj, "exam");
        JSONArray examArr = null;
        if (exam != null) {
            examArr = JsonHelper.parseJSONArray(exam, "i");    // 示例
        }
        if (examArr != null) {
            List<ExamLine> examList = new ArrayList<ExamLine>();
            means.setExamLines(examList);
            for (int j = 0; j < examArr.length(); j++) {
                JSONObject temp = examArr.getJSONObject(j);
                // Each exam item keeps its example fragments in n.l.i.
                JSONArray example = temp.optJSONObject("n").optJSONObject("l").optJSONArray("i");
                for (int x = 0; x < example.length(); x++) {
                    ExamLine line = new ExamLine();
                    String result = example.getString(x);
                    
                    // A fragment that contains "#text" is a JSON object such as {"#text":"好"}; its
                    // value is used and the line is marked as highlighted, while plain fragments
                    // are kept as they are.
                    if (!TextUtils.isEmpty(result) && result.contains("#text")) {
                        result = new JSONObject(result).optString("#text");
                        line.setHighlight(true);
                    }
                    
                    line.setText(result);
                    examList.add(line);
                }
            }
        }
    }
    
    
}
