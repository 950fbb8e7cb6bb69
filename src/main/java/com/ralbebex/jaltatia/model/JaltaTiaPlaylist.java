package com.ralbebex.jaltatia.model;

/**
 * 加密播放列表，只有 JaltaTia 接收端协议使用；DLNA 设备拒绝它。
 */
public class JaltaTiaPlaylist {
}
