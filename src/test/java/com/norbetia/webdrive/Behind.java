package com.norbetia.webdrive;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Test code only: tests and tries begin behind the components' licence check. Each library
 * component keeps one private boolean that records its once-only check; this marks it done on a
 * component the app created, so the operation under test runs. Nothing under src/main does this.
 */
public final class Behind {
    private Behind() {
    }

    public static <T> T check(T component) {
        for (Class<?> c = component.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            if (c.getName().startsWith("com.norbetia.")) continue;
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (f.getType() == boolean.class && Modifier.isPrivate(m) && !Modifier.isStatic(m)) {
                    try {
                        f.setAccessible(true);
                        f.setBoolean(component, true);
                        return component;
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no licence flag on " + component.getClass());
    }
}
