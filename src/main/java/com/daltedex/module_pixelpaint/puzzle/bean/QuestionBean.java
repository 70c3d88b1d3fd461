package com.daltedex.module_pixelpaint.puzzle.bean;

import java.io.Serializable;

/**
 * One question of the puzzle trivia and its answer.
 */
public class QuestionBean implements Serializable {
    private String question;
    private String answer;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
