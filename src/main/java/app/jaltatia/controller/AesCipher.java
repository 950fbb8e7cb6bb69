package app.jaltatia.controller;

/**
 * 加密管理器。只有 JaltaTia 接收端协议的加密播放列表用到它，该协议不在本构建中。
 */
public class AesCipher {
}
