package com.daltedex.smartdialer.usage;

/**
 * The host's stat paths and privacy-notice constants.
 */
public class StatConst {
    public static final String MATRIX_PATH = "path_matrix_puzzle";
    public static final String USAGE_TYPE = "usage_matrix_puzzle";
    public static final String USAGE_ACTIVE_TYPE = "usage_matrix_active";

    /**
     * Characters 34 to 37 are the privacy-policy link of the upgrade notice.
     */
    public static final String PRIVACY_UPGRADE_TEXT = "尊敬的用户，为更好地保护您的个人信息，我们依据最新的法律法规更新了《隐私政策》，请您仔细阅读并充分理解更新后的条款。";

    /**
     * Date of the current privacy policy. A user who consented before it sees the upgrade notice once.
     */
    public static final String DATE_PRIVACY_UPGRADE = "20260101";
}
