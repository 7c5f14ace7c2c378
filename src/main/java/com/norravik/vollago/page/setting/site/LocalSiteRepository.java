package com.norravik.vollago.page.setting.site;

import android.content.Context;

import com.norravik.vollago.model.Site;
import com.norravik.vollago.model.Vollago;
import com.norravik.vollago.store.BoardSetStore;
import com.norravik.vollago.store.LocalCache;

/**
 * Sites are stored in LocalCache as a Vollago, and saveSites replaces the whole list. deleteSite
 * removes only the site's board sets.
 */
public class LocalSiteRepository implements SiteSettingContract.SiteSettingRepository {

    @Override
    public Site[] loadSites(Context context) {
        return LocalCache.getVollago(context).getSites();
    }

    @Override
    public void saveSites(Context context, Site[] sites) {
        Vollago vollago = new Vollago(sites);
        LocalCache.setVollago(context, vollago, true);
    }

    @Override
    public void deleteSite(Context context, Site site) {
        BoardSetStore.getInstance().delete(context, site.getId());
    }

}
