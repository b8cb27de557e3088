/*
 * Yields a device id that stays the same within one install. The first construction derives a UUID
 * and stores it in prefs, and every later construction reads that value back. The class-wide lock
 * stops two threads from each writing a different id.
 */
package com.gh.ts;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * 设备唯一标识：由ANDROID_ID生成（取不到时随机生成），保存在SharedPreferences中，同一安装内保持不变
 */
public class DeviceUuidFactory {

    protected static final String PREFS_FILE = "device_id.xml";
    protected static final String PREFS_DEVICE_ID = "device_id";

    private UUID uuid;

    public DeviceUuidFactory(Context context) {
        synchronized (DeviceUuidFactory.class) {
            final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            final String id = prefs.getString(PREFS_DEVICE_ID, null);
            if (id != null) {
                uuid = UUID.fromString(id);
            } else {
                final String androidId = Settings.Secure.getString(
                        context.getContentResolver(), Settings.Secure.ANDROID_ID);
                try {
                    // 9774d56d682e549c 是部分设备上重复的错误ANDROID_ID
                    if (androidId != null && !"".equals(androidId)
                            && !"9774d56d682e549c".equals(androidId)) {
                        // nameUUIDFromBytes is deterministic, so the same ANDROID_ID always maps
                        // to the same UUID.
                        uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                    } else {
                        // A random id stays stable only because it is saved just below.
                        uuid = UUID.randomUUID();
                    }
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }
                // commit writes synchronously, so the id is on disk before the constructor
                // returns.
                prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
            }
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
