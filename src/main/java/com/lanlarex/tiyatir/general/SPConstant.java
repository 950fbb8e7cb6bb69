/*
 * Holds one build number and a set of plain enums that other classes compare or switch on. No enum
 * here carries fields or methods, so each constant is defined only by its name and its position in
 * the declaration.
 */
package com.lanlarex.tiyatir.general;

/**
 * App-wide constants: the build number shown beside the copyright, and the enums used for
 * messages, player and layout states. Callers switch on these with bare case labels.
 */
public class SPConstant {

    public static final int BUILD_NUMBER = 1;

    /** Type of an SPMessage posted on the EventBus. */
    public enum MessageType {
        /**
         * Each constant's ordinal() follows its position in this list, so inserting or reordering
         * constants changes those ordinals.
         */
        AirplayUpdateMedia, AirplayUpdateProgress, AirplayUpdateState,
        AudioPlayerSwitch, AudioPlayerUpdateMedia, AudioPlayerUpdateState,
        BannerScroll, BindPhone, BindWechat, DownloadProgress, DownloadState,
        GetLocation, NotGetLocation, LikeChange, LoginSuccess, PauseShortVideo,
        PayCancel, PlayerUpdateMedia, PurchaseSuccess, PurchaseVIP, PurchaseVipSuccess,
        ReloadUserBindInfo, ReviewRefresh, ShareComplete, SwitchTab, UpdateVipState,
        WechatAuthCancel, WechatAuthSuccess
    }

    /**
     * SPAudioPlayer moves through Loading, Prepared, Playing and Paused. Its play and pause logic
     * tests for Loading, Playing and Paused by identity, so renaming these three changes its
     * behaviour.
     */
    public enum PlayerState {
        Play, Pause, Playing, Paused, Prepared, Loading, LoadingEnd, FastMove
    }

    public enum PlayerMode {
        Normal, FullScreen, Portrait
    }

    public enum GestureType {
        None, Brightness, Volume, FastMove, SpeedUp
    }

    public enum ImageButtonStyle {
        Top, Top1, Left, Right, Right2, Right3
    }

    public enum BorderType {
        Top, Bottom
    }

    public enum JustifyContent {
        SpaceBetween
    }

    public enum FlexDirection {
        Row, Column
    }

    public enum LoadState {
        Normal, Loading
    }

    public enum SettingType {
        Value, Options, Link, Event
    }

    public enum OrderType {
        New, Rand, Top
    }

    public enum BookType {
        All, Text, Voice, VoiceText
    }

    public enum BookControllerMode {
        Voice, Text, VoiceText
    }

    public enum SPFragmentType {
        Like, Recent
    }

    public enum SPAnimateState {
        Complete
    }

    public enum StatusBarState {
        Light, FourceLight
    }

    public enum TouchMoveDirection {
        Up, Down, Left, Right, Unknown
    }
}
