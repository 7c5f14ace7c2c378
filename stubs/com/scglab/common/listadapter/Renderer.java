package com.scglab.common.listadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Part of the stand-in for com.scglab.common.listadapter, which no registry serves: written from
 * this project's callers alone.
 *
 * One row of a RendererAdapter, showing one model object of type T. Its View fields are filled
 * from the row's layout: each field gets the view whose id has the field's name.
 */
public abstract class Renderer<T> extends RecyclerView.ViewHolder {

    RendererAdapter adapter;
    T item;
    private View dragView;

    public Renderer(View itemView) {
        super(itemView);

        // Fields the subclasses declare but never assign: the views of the layout, by id name.
        Context context = itemView.getContext();
        for (Class<?> type = getClass(); type != Renderer.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!View.class.isAssignableFrom(field.getType())
                        || (field.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) != 0) {
                    continue;
                }
                int id = context.getResources().getIdentifier(field.getName(), "id", context.getPackageName());
                View view = id == 0 ? null : itemView.findViewById(id);
                if (view == null) {
                    continue;
                }
                if (!field.getType().isInstance(view)) {
                    throw new IllegalStateException(type.getName() + "." + field.getName() + " is a "
                            + field.getType().getName() + " but the layout has a " + view.getClass().getName());
                }
                try {
                    field.setAccessible(true);
                    field.set(this, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    protected abstract void onBind(T item);

    /**
     * Called when the row's view is attached to the window.
     */
    protected void onAttachedRenderer() {
    }

    /**
     * Called when the row's view is detached from the window.
     */
    protected void onDetachedRenderer() {
    }

    protected Context getContext() {
        return itemView.getContext();
    }

    protected float getDensity() {
        return getContext().getResources().getDisplayMetrics().density;
    }

    protected boolean isSelected() {
        return adapter != null && adapter.isSelected(item);
    }

    /**
     * Lays the row out and draws it again, e.g. after its content changed size.
     */
    protected void invalidate() {
        itemView.requestLayout();
        itemView.invalidate();
    }

    /**
     * Clicks and long clicks on the child report to the adapter's listener with the child's id.
     */
    protected void addChildViewClickListener(int viewId) {
        addChildViewClickListener(itemView.findViewById(viewId));
    }

    protected void addChildViewClickListener(View child) {
        if (child == null) {
            return;
        }
        child.setOnClickListener(v -> {
            if (adapter != null && adapter.listener != null) {
                adapter.listener.onChildClick(item, v, v.getId());
            }
        });
        child.setOnLongClickListener(v -> {
            if (adapter == null || adapter.listener == null) {
                return false;
            }
            adapter.listener.onChildLongClick(item, v, v.getId());
            return true;
        });
    }

    protected void removeChildViewClickListener(int viewId) {
        removeChildViewClickListener(itemView.findViewById(viewId));
    }

    protected void removeChildViewClickListener(View child) {
        if (child == null) {
            return;
        }
        child.setOnClickListener(null);
        child.setOnLongClickListener(null);
    }

    /**
     * Touching the given handle starts dragging the row; null leaves the row without a handle.
     */
    protected void setDragView(View view) {
        if (dragView != null && dragView != view) {
            dragView.setOnTouchListener(null);
        }
        dragView = view;
        if (view != null) {
            view.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && adapter != null) {
                    adapter.startDrag(this);
                }
                return false;
            });
        }
    }
}
