package com.lanlarex.tiyatir.helper;

/**
 * App colours as ARGB ints. Background, text and line colours follow the "dark_mode" setting
 * (1 = on) as it is when this class loads and each time the app restarts its screen for it
 * ({@link #load()}, called by SPUtils.restartActivity).
 */
public class SPColor {

    // Fixed colours.
    public static int white = 0xFFFFFFFF;
    public static int black = 0xFF000000;
    public static int transparent = 0x00000000;
    public static int primary = 0xFF1E88E5;
    public static int danger = 0xFFF44336;
    public static int wechat = 0xFF07C160;
    public static int vip = 0xFFE3B76B;
    public static int disable = 0xFFBDBDBD;
    public static int glass = 0x66000000;
    public static int radio1 = 0xFF1A1A1A;
    public static int textWhite = 0xFFFFFFFF;
    // Dark panels of the casting screen, which shows white text in both modes.
    public static int background4 = 0xFF1B1B1F;
    public static int background5 = 0xFF2C2C31;

    // Colours that follow dark mode.
    public static int background;
    public static int background2;
    public static int background6;
    public static int text;
    public static int text2;
    public static int tagBackground;
    public static int tagBackground2;
    public static int inputBackground;
    public static int line1;

    static {
        // Runs once, when the class first loads. Later setting changes need load() again.
        load();
    }

    /** Sets the colours that follow dark mode from the setting; before SPUtils has a context, the light ones. */
    public static void load() {
        // Without a context the setting cannot be read, so the light colours are used.
        boolean dark = SPUtils.getContext() != null && SPUtils.getLocalDataAsInt("dark_mode") == 1;
        background = dark ? 0xFF121212 : 0xFFFFFFFF;
        background2 = dark ? 0xFF1E1E1E : 0xFFFFFFFF;
        background6 = dark ? 0xFF8E8E93 : 0xFF44444A;
        text = dark ? 0xFFEDEDED : 0xFF222222;
        text2 = dark ? 0xFF9A9A9A : 0xFF8A8A8A;
        tagBackground = dark ? 0xFF2A2A2A : 0xFFF2F3F5;
        tagBackground2 = dark ? 0xFF1A1A1A : 0xFFF7F7F9;
        inputBackground = dark ? 0xFF2A2A2A : 0xFFF0F1F3;
        line1 = dark ? 0xFFFFFFFF : 0xFF000000;
    }

    /**
     * The colour with its alpha replaced by alpha (0..1), e.g. (0.5f, 0xFF000000) gives
     * 0x7F000000.
     */
    public static int getColorWithAlpha(float alpha, int color) {
        // The cast truncates, so 0.999 gives alpha 254. alpha must stay within 0..1, or the value
        // spills past the top byte.
        return ((int) (alpha * 255) << 24) | (color & 0x00FFFFFF);
    }
}
