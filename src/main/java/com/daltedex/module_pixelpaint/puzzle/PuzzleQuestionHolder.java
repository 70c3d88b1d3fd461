/*
 * Loads the question bank JSON from assets into a map from image id to question list. Parsing runs
 * on an IO thread started when the singleton is first created. Until it finishes, or when the
 * asset is missing or empty, getQuestionList returns null, so a null result means either not
 * loaded yet or unknown id.
 */
package com.daltedex.module_pixelpaint.puzzle;

import android.text.TextUtils;

import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.framework.thread.RxUtils;
import com.daltedex.module_pixelpaint.puzzle.bean.ImageQuestion;
import com.daltedex.module_pixelpaint.puzzle.bean.QuestionBean;
import com.daltedex.module_pixelpaint.util.FileUtil;
import com.daltedex.module_pixelpaint.util.StringUtils;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PuzzleQuestionHolder {

    private static volatile PuzzleQuestionHolder instance;

    /**
     * Volatile so the map written by the IO thread is seen by readers on other threads.
     */
    private volatile Map<String, List<QuestionBean>> mImageQuestionMap = null;

    private PuzzleQuestionHolder() {

    }

    public static PuzzleQuestionHolder getInstance() {
        if (instance == null) {
            synchronized (PuzzleQuestionHolder.class) {
                if (instance == null) {
                    instance = new PuzzleQuestionHolder();
                    // Parsing is asynchronous: getInstance returns before the map exists, and the
                    // parse result is not used here.
                    RxUtils.io(t -> instance.parseImageQuestion(), null);
                }
            }
        }
        return instance;
    }

    public List<QuestionBean> getQuestionList(String imageID) {
        if (mImageQuestionMap == null) {
            return null;
        }
        return mImageQuestionMap.get(imageID);
    }

    private Map<String, List<QuestionBean>> parseImageQuestion() {
        List<ImageQuestion> questions = null;
        String json = FileUtil.readFromAssets(BaseUtil.getAppContext(), Constants.QUESTION_BANK_PATH);
        // A null or empty asset leaves the map null.
        if (json != null && !StringUtils.isEmptyOrNullStr(json)) {
            Type tempListType = new TypeToken<List<ImageQuestion>>() {
            }.getType();
            Gson gson = new Gson();
            questions = gson.fromJson(json, tempListType);
        }
        if (questions != null) {
            // Filled before it is published, so a reader never sees it half built.
            Map<String, List<QuestionBean>> map = new HashMap<>();
            for (ImageQuestion question : questions) {
                // Entries without an id are skipped; for a repeated id the later entry replaces
                // the earlier one.
                if (TextUtils.isEmpty(question.getId())) {
                    continue;
                }
                map.put(question.getId(), question.getQuestionBeanList());
            }
            mImageQuestionMap = map;
        }
        return mImageQuestionMap;
    }


}
