/*
 * The kinds of media a controller can push; VIDEO is the only one.
 */
package com.ralbebex.jaltatia.model;

/**
 * 推送媒体的类型
 */
public enum MediaType {
    VIDEO
}
