/*
 * Holds six fixed integer IDs, one for each display option described in the comments below, as
 * static constants that are read without creating an instance.
 */
package xyz.doikki.videoplayer.exo;

/**
 * Application-specific resources.
 */
public final class R$id {

    /**
     * 16:9
     */
    public static final int type_16_9 = 0x7f0806d3;

    /**
     * 4:3
     */
    public static final int type_4_3 = 0x7f0806d4;

    /**
     * 裁剪铺满
     */
    public static final int type_center_crop = 0x7f0806d5;

    /**
     * 默认
     */
    public static final int type_default = 0x7f0806d6;

    /**
     * 铺满父布局
     */
    public static final int type_match_parent = 0x7f0806d7;

    /**
     * 原始大小
     */
    public static final int type_original = 0x7f0806d8;

    /**
     * The private constructor stops any instance from being made.
     */
    private R$id() {
    }

}
