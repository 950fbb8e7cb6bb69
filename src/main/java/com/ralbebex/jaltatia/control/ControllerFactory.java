package com.ralbebex.jaltatia.control;

import com.ralbebex.jaltatia.model.JaltaTiaDevice;

import app.jaltatia.controller.DlnaController;

/**
 * 按设备类型创建控制器
 */
public final class ControllerFactory {

    private ControllerFactory() {}

    public static JaltaTiaControllerInterface createController(JaltaTiaDevice device) {
        if (device.getType() == JaltaTiaDevice.DeviceType.DLNA) {
            // Only a device with DLNADevice data attached is DLNA here; every other type reaches
            // the throw below.
            return new DlnaController(device.getDlnaDevice());
        }
        // The JaltaTia receiver protocol (port 8899) is not part of this build.
        throw new IllegalArgumentException("Unsupported device type: " + device.getType());
    }
}
