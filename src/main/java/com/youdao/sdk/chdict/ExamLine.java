package com.youdao.sdk.chdict;

import java.io.Serializable;

/**
 * One line of the examples of a meaning; a highlighted line is the word itself in use.
 */
public class ExamLine implements Serializable {
    /**
     * No serialVersionUID is declared, so changing the fields changes the computed one, and older
     * serialized copies no longer read.
     */
    private String text;
    private boolean highlight;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }
}
