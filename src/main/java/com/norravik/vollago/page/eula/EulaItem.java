package com.norravik.vollago.page.eula;

import com.scglab.common.listadapter.RendererAdapter;

/**
 * One list row holding a site's name and its eula link; a click opens the link as a URI.
 */
@RendererAdapter.Item()
public class EulaItem {

    private String title;
    private String eulaUrl;

    public EulaItem(String title, String eulaUrl) {
        this.title = title;
        this.eulaUrl = eulaUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getEulaUrl() {
        return eulaUrl;
    }
}
