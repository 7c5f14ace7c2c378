/*
 * Renders a group header in the board selection list, with a control button whose clicks are
 * forwarded as child clicks while attached and which is dimmed unless the row is selected.
 */
package com.norravik.vollago.page.setting.board.select.renderer;

import android.view.View;
import android.widget.TextView;

import com.norravik.vollago.model.Group;
import com.scglab.common.listadapter.Renderer;

public class GroupSelectRenderer extends Renderer<Group> {

    private TextView txtTitle;
    private View btnControl;
    private View imgArrow;

    public GroupSelectRenderer(View itemView) {
        super(itemView);
    }

    @Override
    protected void onAttachedRenderer() {
        super.onAttachedRenderer();

        addChildViewClickListener(btnControl);
    }

    @Override
    protected void onDetachedRenderer() {
        super.onDetachedRenderer();

        removeChildViewClickListener(btnControl);
    }

    @Override
    protected void onBind(Group group) {
        // A scale of -1 flips the arrow vertically for a closed group.
        imgArrow.setScaleY(group.isOpen() ? 1.0f : -1.0f);

        btnControl.setAlpha(isSelected() ? 1.0f : 0.25f);

        // A group named News with 2 of its 5 boards selected reads "News (2/5)".
        txtTitle.setText(group.getName() + " (" + group.getBoardSelectedCount() + "/" + group.getBoards().length + ")");
    }
}
