/*
 * A list entry with a title and a checked flag whose identity is the moment it was built: equals
 * and hashCode compare only the System.nanoTime value taken in the constructor.
 */
package com.norravik.vollago.page.setting.block.item;

import com.scglab.common.listadapter.RendererAdapter;

import java.util.Objects;

@RendererAdapter.Item
public class BlockEntry {
    private String title;
    /**
     * Title and checked play no part in equality, so two entries with the same title stay unequal.
     */
    private long createdNanos;
    private boolean checked;

    public BlockEntry(String title, boolean checked) {
        this.createdNanos = System.nanoTime();
        this.title = title;
        this.checked = checked;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BlockEntry)) {
            return false;
        }
        BlockEntry rhs = (BlockEntry) o;

        return createdNanos == rhs.createdNanos;
    }

    @Override
    public int hashCode() {
        return Objects.hash(createdNanos);
    }
}
