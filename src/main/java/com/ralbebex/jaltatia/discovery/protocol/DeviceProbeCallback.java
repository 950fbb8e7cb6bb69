/*
 * Receives the device-info result for one IP with an open port and turns it into a JaltaTiaDevice.
 * The device is registered in the owning strategy's shared discoveredDevices map and passed to the
 * caller's callback. Results are dropped once the strategy's running flag is false. The first new
 * device counts down the latch that scanNetwork waits on, which ends that wait early.
 */
package com.ralbebex.jaltatia.discovery.protocol;

import com.ralbebex.jaltatia.discovery.DiscoveryStrategy;
import com.ralbebex.jaltatia.model.JaltaTiaDevice;
import com.ralbebex.jaltatia.protocol.JaltaTiaClient;

import java.net.InetAddress;
import java.util.concurrent.CountDownLatch;

class DeviceProbeCallback implements JaltaTiaClient.DeviceInfoCallback {

    public final String ip;
    public final DiscoveryStrategy.DiscoveryCallback callback;
    public final CountDownLatch latch;
    public final JaltaTiaDiscoveryStrategy owner;

    public DeviceProbeCallback(JaltaTiaDiscoveryStrategy owner, String ip, DiscoveryStrategy.DiscoveryCallback callback, CountDownLatch latch) {
        this.owner = owner;
        this.ip = ip;
        this.callback = callback;
        this.latch = latch;
    }


    @Override
    public final void onSuccess(JaltaTiaClient.DeviceInfo deviceInfo) {
        if (!owner.running || deviceInfo == null) {
            return;
        }

        try {
            // 构建设备ID（基于IP地址）
            String deviceId = "jaltatia_" + ip.replace(".", "_");

            // 创建AopLinkDevice对象
            JaltaTiaDevice device = new JaltaTiaDevice(
                deviceId,
                deviceInfo.name,
                InetAddress.getByName(ip)
            );

            // 设置设备信息
            device.setDeviceInfo(deviceInfo);

            // 添加到发现列表（避免重复）
            if (!owner.discoveredDevices.containsKey(deviceId)) {
                owner.discoveredDevices.put(deviceId, device);
                callback.onDeviceFound(device);
                latch.countDown();
            }

        } catch (Exception e) {
        }
    }

    @Override
    public final void onError(Exception e) {
        // 设备信息获取失败，忽略
    }
}
