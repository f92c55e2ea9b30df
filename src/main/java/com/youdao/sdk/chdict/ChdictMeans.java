/*
 * A plain serializable holder. translate is the meaning's text and examLines its example lines,
 * both null until set. ExamLine is Serializable too, so the whole object serializes provided the
 * list implementation does.
 */
package com.youdao.sdk.chdict;

import java.io.Serializable;
import java.util.List;

/**
 * One meaning of a Chinese dictionary entry, with its example lines.
 */
public class ChdictMeans implements Serializable {
    private String translate;
    private List<ExamLine> examLines;

    public String getTranslate() {
        return translate;
    }

    public void setTranslate(String translate) {
        this.translate = translate;
    }

    public List<ExamLine> getExamLines() {
        return examLines;
    }

    public void setExamLines(List<ExamLine> examLines) {
        this.examLines = examLines;
    }
}
