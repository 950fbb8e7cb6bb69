package com.ralbebex.jaltatia.discovery;

/**
 * 发现策略向 DiscoveryManager 报告事件的监听器
 */
public interface DiscoveryListener extends DiscoveryStrategy.DiscoveryCallback {
}
