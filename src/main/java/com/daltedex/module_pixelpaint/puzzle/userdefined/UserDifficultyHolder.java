/*
 * Holds the difficulty settings for user-made puzzles, keyed by name and read from a JSON array in
 * the assets. The first getInstance call creates the singleton and schedules parsing on an IO
 * thread, so getDifficulty can run before the map is ready. Until then, or if the file is missing,
 * empty or unparsed, each call gets a fresh default bean.
 */
package com.daltedex.module_pixelpaint.puzzle.userdefined;

import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.datacenter.model.DifficultyBean;
import com.daltedex.module_pixelpaint.framework.thread.RxUtils;
import com.daltedex.module_pixelpaint.util.FileUtil;
import com.daltedex.module_pixelpaint.util.StringUtils;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserDifficultyHolder {
    private static volatile UserDifficultyHolder instance;
    private volatile Map<String, DifficultyBean> mDifficultyMap = null;

    private UserDifficultyHolder() {
    }

    public static UserDifficultyHolder getInstance() {
        if (instance == null) {
            synchronized (UserDifficultyHolder.class) {
                // Double-checked locking on the volatile field creates one instance and schedules
                // the parse just once.
                if (instance == null) {
                    instance = new UserDifficultyHolder();
                     RxUtils.io(v -> {
                        return instance.parseUserDifficultyLevel();
                    }, null);
                }
            }
        }
        return instance;
    }

    public void init() {

    }

    public DifficultyBean getDifficulty(String level) {
        if (mDifficultyMap == null) {
            //如果解析文件失败,返回默认配置
            return getDefaultDifficulty();
        }
        // A name absent from the file returns null, not the default.
        return mDifficultyMap.get(level);
    }

    private DifficultyBean getDefaultDifficulty() {
        return new DifficultyBean("简单", "0,1,2", "1");
    }

    private Map<String, DifficultyBean> parseUserDifficultyLevel() {
        String result = FileUtil.readFromAssets(BaseUtil.getAppContext(),
                Constants.USER_DEFINE_DIFFICULTY);
        List<DifficultyBean> datas = null;
        if (result != null && !StringUtils.isEmptyOrNullStr(result)) {
            Gson gson = new Gson();
            datas = gson.fromJson(result, new TypeToken<List<DifficultyBean>>() {
            }.getType());
        }
        if (datas != null) {
            // Filled before it is published, so a reader never sees it half built.
            Map<String, DifficultyBean> map = new HashMap<>();
            for (DifficultyBean bean : datas) {
                // Keyed by getName; when a name repeats, the later bean wins.
                map.put(bean.getName(), bean);
            }
            mDifficultyMap = map;
        }

        return mDifficultyMap;
    }
}
