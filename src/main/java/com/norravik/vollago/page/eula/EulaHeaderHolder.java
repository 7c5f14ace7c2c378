/*
 * Renders the header row; onBind sets nothing because the header carries no data.
 */
package com.norravik.vollago.page.eula;

import android.view.View;

import com.scglab.common.listadapter.Renderer;

public class EulaHeaderHolder extends Renderer<EulaHeader> {
    public EulaHeaderHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onBind(EulaHeader item) {

    }
}
