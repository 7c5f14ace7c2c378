package com.norravik.vollago.page.eula;

import com.scglab.common.listadapter.RendererAdapter;

/**
 * One list row holding a site's name and its eula text; a click opens the text as a URI.
 */
@RendererAdapter.Item()
public class EulaItem {

    private String title;
    private String eulaText;

    public EulaItem(String title, String eulaText) {
        this.title = title;
        this.eulaText = eulaText;
    }

    public String getTitle() {
        return title;
    }

    public String getEulaText() {
        return eulaText;
    }
}
