/*
 * Declares the roles of the site settings screen: a repository that loads, saves and deletes
 * sites, a view that shows them, and a presenter that keeps their order and answers list clicks
 * and drags.
 */
package com.norravik.vollago.page.setting.site;

import android.content.Context;

import com.norravik.vollago.model.Site;
import com.scglab.common.listadapter.RendererAdapter;
import com.scglab.common.listadapter.RendererListener;

public interface SiteSettingContract {
    interface SiteSettingRepository {
        Site[] loadSites(Context context);
        void saveSites(Context context, Site[] sites);
        void deleteSite(Context context, Site site);
    }

    interface SiteSettingView {
        void showSites(Site[] sites);
        /**
         * insertSite and appendSite return the row the site ends up at, which the presenter takes
         * as the target position of a move.
         */
        int insertSite(Site site);

        int appendSite(Site site);

        int indexOf(Object item);

        void onSiteClicked(Site site);

        void confirmDelete(Site site);

        void showNameTaken();
    }

    interface Presenter {
        void loadSites(Context context);
        void addSite(String name);

        RendererListener getListener();
        RendererAdapter.OnItemMoveListener getDragListener();

        void submitChanges(Context context);

        void deleteSite(Context context, Site site);
    }
}
