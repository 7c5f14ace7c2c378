package com.norravik.vollago.page.setting.site;

import android.content.Context;

import com.norravik.vollago.model.Site;
import com.norravik.vollago.model.Vollago;
import com.norravik.vollago.store.BoardSetStore;
import com.norravik.vollago.store.LocalCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sites are stored in LocalCache as a Vollago, and saveSites replaces the whole list, the disabled
 * sites kept. deleteSite removes only the site's board sets.
 */
public class LocalSiteRepository implements SiteSettingContract.SiteSettingRepository {

    @Override
    public Site[] loadSites(Context context) {
        return LocalCache.getVollago(context).getSites();
    }

    @Override
    public void saveSites(Context context, Site[] sites) {
        // The screen lists enabled sites only; the stored disabled ones are kept after them.
        List<Site> all = new ArrayList<>(Arrays.asList(sites));
        for (Site site : LocalCache.getVollago(context).getAllSites()) {
            if (!site.isEnabled()) {
                all.add(site);
            }
        }
        Vollago vollago = new Vollago(all.toArray(new Site[all.size()]));
        LocalCache.setVollago(context, vollago, true);
    }

    @Override
    public void deleteSite(Context context, Site site) {
        BoardSetStore.getInstance().delete(context, site.getId());
    }

}
