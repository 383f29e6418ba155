/*
 * Chooses which inputs DeviceInfo.getDeviceId hashes into a device identifier.
 */
package com.lorvatix.mobile.cloudsign.cloudsign

enum class DeviceIdType {
    // 弱设备ID，使用Installation.id(Context)方法
    Weak,

    //强设备ID，使用品牌、型号及Secure-Element生成的密钥信息的公钥值
    Strong
}
