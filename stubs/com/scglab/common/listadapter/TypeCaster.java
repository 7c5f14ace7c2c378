package com.scglab.common.listadapter;

/**
 * Part of the stand-in for com.scglab.common.listadapter, which no registry serves: written from
 * this project's callers alone.
 *
 * Casts a row's model object to a type, or gives null when it is not of that type.
 */
public class TypeCaster {
    private static final TypeCaster INSTANCE = new TypeCaster();

    public static TypeCaster getInstance() {
        return INSTANCE;
    }

    public <T> T cast(Class<T> type, Object item) {
        return type.isInstance(item) ? type.cast(item) : null;
    }
}
