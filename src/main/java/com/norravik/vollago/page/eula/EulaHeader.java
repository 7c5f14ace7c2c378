/*
 * Data-less marker type for the header row at the top of the list.
 */
package com.norravik.vollago.page.eula;

import com.scglab.common.listadapter.RendererAdapter;

@RendererAdapter.Item()
public class EulaHeader {

    public EulaHeader() {
    }
}
