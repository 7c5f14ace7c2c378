package com.scglab.common.listadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for com.scglab.common.listadapter, which no registry serves: written from
 * this project's callers alone.
 *
 * Knows which Renderer and layout show each model class. The model class is the Renderer's type
 * argument; the view type of a row is the index of its registration.
 */
public class RendererFactory {

    private final List<Class<?>> modelClasses = new ArrayList<>();
    private final List<Class<? extends Renderer>> rendererClasses = new ArrayList<>();
    private final List<Integer> layouts = new ArrayList<>();

    public void register(Class<? extends Renderer> rendererClass, int layoutResId) {
        modelClasses.add(modelClassOf(rendererClass));
        rendererClasses.add(rendererClass);
        layouts.add(layoutResId);
    }

    int getViewType(Object item) {
        int index = modelClasses.indexOf(item.getClass());
        for (int i = 0; index == -1 && i < modelClasses.size(); i++) {
            if (modelClasses.get(i).isInstance(item)) {
                index = i;
            }
        }
        if (index == -1) {
            throw new IllegalStateException("No renderer registered for " + item.getClass().getName());
        }
        return index;
    }

    Renderer create(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layouts.get(viewType), parent, false);
        try {
            return rendererClasses.get(viewType).getConstructor(View.class).newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + rendererClasses.get(viewType).getName(), e);
        }
    }

    private static Class<?> modelClassOf(Class<?> rendererClass) {
        for (Class<?> type = rendererClass; type != Renderer.class; type = type.getSuperclass()) {
            Type superType = type.getGenericSuperclass();
            if (superType instanceof ParameterizedType
                    && ((ParameterizedType) superType).getRawType() == Renderer.class) {
                Type model = ((ParameterizedType) superType).getActualTypeArguments()[0];
                if (model instanceof ParameterizedType) {
                    model = ((ParameterizedType) model).getRawType();
                }
                return (Class<?>) model;
            }
        }
        throw new IllegalArgumentException(rendererClass.getName() + " names no model class");
    }
}
