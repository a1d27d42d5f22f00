package com.lorrivia.xiaozufan;

import com.lorrivia.xiaozufan.cache.GroupInfoDao;
import com.lorrivia.xiaozufan.cache.UserInfoDao;

import java.lang.reflect.Field;

/** Test helper: the app's singletons outlive one Robolectric application, so each test drops them. */
public final class TestSupport {
    private TestSupport() {
    }

    public static void resetSingletons() {
        try {
            for (Class<?> c : new Class<?>[] {UserInfoDao.class, GroupInfoDao.class}) {
                Field f = c.getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
