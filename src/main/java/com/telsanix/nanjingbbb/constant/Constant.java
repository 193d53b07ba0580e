package com.telsanix.nanjingbbb.constant;

/**
 * Keys of the stored settings and the state the string buttons share.
 */
public class Constant {
    /** Stored true once RECORD_AUDIO was refused: the popup then offers the settings page. */
    public static final String PERMISSION_REFUSE = "permission_refuse";
    /** Whether auto mode is on. */
    public static final String AUTO = "auto";
    /** Whether tuning is switched on. */
    public static final String isTune = "is_tune";
    /** The chosen instrument's name, such as 吉他 or 尤克里里. */
    public static final String yq_type = "yq_type";

    /** The selected guitar string button, 1 to 6, or -1 for none. */
    public static int jtType;
    /** The selected guitar string's note, such as "D3", or "" for none. */
    public static String AUTOTXT = "";
}
