package com.daltedex.module_pixelpaint.puzzle.bean;

import java.util.List;

/**
 * The trivia questions of one picture, read from materials/question_bank.json. The id is the
 * picture's name.
 */
public class ImageQuestion {
    private String id;
    private List<QuestionBean> questionBeanList;

    public String getId() {
        return id;
    }

    public List<QuestionBean> getQuestionBeanList() {
        return questionBeanList;
    }
}
