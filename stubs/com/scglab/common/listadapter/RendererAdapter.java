package com.scglab.common.listadapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for com.scglab.common.listadapter, which no registry serves: written from this
 * project's callers alone.
 *
 * A RecyclerView adapter holding rows of model objects. Each row is shown by the Renderer that
 * the RendererFactory registered for the model's class. It reports item and child-view clicks to
 * a RendererListener, keeps a selection, filters its rows by text (the model's toString(),
 * ignoring case) and, with an OnItemMoveListener, lets rows be dragged by their handle.
 */
public class RendererAdapter extends RecyclerView.Adapter<Renderer> implements Filterable {

    /** Marks a model class that the adapter shows as a row. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface Item {
    }

    /** Hears a row dragged from one position to the next. */
    public interface OnItemMoveListener {
        void onItemMoved(int from, int to);
    }

    private final RendererFactory factory;
    // rows shown; while a filter text is set, allItems holds every row and items the matches
    private List<Object> items = new ArrayList<>();
    private List<Object> allItems;
    private CharSequence filterText;
    private final List<Object> selectedItems = new ArrayList<>();
    private boolean multiSelect;
    RendererListener listener;
    private OnItemMoveListener moveListener;
    private ItemTouchHelper touchHelper;
    private Filter filter;

    public RendererAdapter(RendererFactory factory) {
        this.factory = factory;
    }

    public void setListener(RendererListener listener) {
        this.listener = listener;
    }

    /**
     * Rows become draggable by the view each Renderer passes to setDragView.
     */
    public void setOnItemMoveListener(OnItemMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    // ---- rows

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Position of the first row equal to item, or -1. The row's own equals decides, so a row may
     * match a model of another class it stands for.
     */
    public int indexOf(Object item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(item)) {
                return i;
            }
        }
        return -1;
    }

    public void add(Object item) {
        insert(items.size(), item);
    }

    public void insert(int position, Object item) {
        if (allItems != null) {
            allItems.add(position < items.size() ? allItems.indexOf(items.get(position)) : allItems.size(), item);
        }
        items.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Replaces every row with the given ones; a set filter text applies to them too.
     */
    public void setItems(List<?> newItems) {
        if (allItems != null) {
            allItems = new ArrayList<>(newItems);
            items = match(allItems, filterText);
        } else {
            items = new ArrayList<>(newItems);
        }
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public void setItem(int position, Object item) {
        Object old = items.set(position, item);
        if (allItems != null) {
            allItems.set(allItems.indexOf(old), item);
        }
        notifyItemChanged(position);
    }

    /**
     * Puts newItem in place of the row equal to oldItem; does nothing when there is none.
     */
    public void replaceItem(Object oldItem, Object newItem) {
        int position = indexOf(oldItem);
        if (position != -1) {
            setItem(position, newItem);
        }
    }

    /**
     * Removes the first row equal to item.
     */
    public void remove(Object item) {
        int position = indexOf(item);
        if (position == -1) {
            return;
        }
        Object row = items.remove(position);
        if (allItems != null) {
            allItems.remove(row);
        }
        selectedItems.remove(row);
        notifyItemRemoved(position);
    }

    /**
     * Removes the rows from start to end, both included.
     */
    public void removeRange(int start, int end) {
        List<Object> rows = items.subList(start, end + 1);
        if (allItems != null) {
            allItems.removeAll(rows);
        }
        selectedItems.removeAll(rows);
        rows.clear();
        notifyItemRangeRemoved(start, end - start + 1);
    }

    public void clear() {
        items.clear();
        if (allItems != null) {
            allItems.clear();
        }
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Binds the row equal to item again.
     */
    public void update(Object item) {
        int position = indexOf(item);
        if (position != -1) {
            notifyItemChanged(position);
        }
    }

    // ---- selection

    /**
     * With multiSelect, select adds to the selection; without it, a selected row replaces the
     * others.
     */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void select(Object item) {
        if (!multiSelect) {
            deselectAll();
        }
        if (!selectedItems.contains(item)) {
            selectedItems.add(item);
        }
        update(item);
    }

    public void deselect(Object item) {
        selectedItems.remove(item);
        update(item);
    }

    public void toggleSelect(Object item) {
        if (selectedItems.contains(item)) {
            deselect(item);
        } else {
            select(item);
        }
    }

    public void deselectAll() {
        List<Object> deselected = new ArrayList<>(selectedItems);
        selectedItems.clear();
        for (Object item : deselected) {
            update(item);
        }
    }

    public List<Object> getSelectedItems() {
        return new ArrayList<>(selectedItems);
    }

    boolean isSelected(Object item) {
        return selectedItems.contains(item);
    }

    // ---- RecyclerView.Adapter

    @Override
    public int getItemViewType(int position) {
        return factory.getViewType(items.get(position));
    }

    /**
     * Used once setHasStableIds(true) is on: the row's hashCode, so equal rows keep their id.
     */
    @Override
    public long getItemId(int position) {
        return items.get(position).hashCode();
    }

    @Override
    public Renderer onCreateViewHolder(ViewGroup parent, int viewType) {
        Renderer renderer = factory.create(parent, viewType);
        renderer.adapter = this;
        renderer.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(renderer.item, v);
            }
        });
        renderer.itemView.setOnLongClickListener(v -> {
            if (listener == null) {
                return false;
            }
            listener.onItemLongClick(renderer.item, v);
            return true;
        });
        return renderer;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(Renderer renderer, int position) {
        renderer.item = items.get(position);
        renderer.onBind(renderer.item);
    }

    @Override
    public void onViewAttachedToWindow(Renderer renderer) {
        renderer.onAttachedRenderer();
    }

    @Override
    public void onViewDetachedFromWindow(Renderer renderer) {
        renderer.onDetachedRenderer();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        if (moveListener == null) {
            return;
        }
        // Rows move only by their handle (Renderer.setDragView), never by a long press.
        touchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public boolean onMove(RecyclerView view, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                int fromPosition = from.getAdapterPosition();
                int toPosition = to.getAdapterPosition();
                items.add(toPosition, items.remove(fromPosition));
                notifyItemMoved(fromPosition, toPosition);
                moveListener.onItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        });
        touchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (touchHelper != null) {
            touchHelper.attachToRecyclerView(null);
            touchHelper = null;
        }
    }

    void startDrag(Renderer renderer) {
        if (touchHelper != null) {
            touchHelper.startDrag(renderer);
        }
    }

    // ---- filter

    /**
     * Filtering keeps the rows whose toString() contains the text, ignoring case; an empty text
     * shows every row again.
     */
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence text) {
                    FilterResults results = new FilterResults();
                    results.values = match(allItems != null ? allItems : items, text);
                    results.count = ((List<?>) results.values).size();
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence text, FilterResults results) {
                    if (allItems == null) {
                        allItems = items;
                    }
                    if (text == null || text.length() == 0) {
                        items = allItems;
                        allItems = null;
                    } else {
                        items = (List<Object>) results.values;
                    }
                    filterText = text;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    private static List<Object> match(List<Object> rows, CharSequence text) {
        // a copy first: the filter runs on a worker thread while the rows may change
        List<Object> copy = new ArrayList<>(rows);
        if (text == null || text.length() == 0) {
            return copy;
        }
        String query = text.toString().toLowerCase();
        List<Object> matches = new ArrayList<>();
        for (Object row : copy) {
            if (String.valueOf(row).toLowerCase().contains(query)) {
                matches.add(row);
            }
        }
        return matches;
    }
}
