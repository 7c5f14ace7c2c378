/*
 * Holds the ordered site array behind the site settings list and keeps it matching the adapter
 * rows. loadSites fills it with visible sites before hidden ones, the same order showSites draws;
 * drags and hide toggles move entries through onItemMoved, addSite and deleteSite change its
 * length, and submitChanges hands the array to LocalSiteRepository.
 */
package com.norravik.vollago.page.setting.site;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.norravik.vollago.R;
import com.norravik.vollago.util.ArrayUtils;
import com.norravik.vollago.model.Site;
import com.scglab.common.listadapter.RendererAdapter;
import com.scglab.common.listadapter.RendererListener;
import com.scglab.common.listadapter.TypeCaster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SiteSettingPresenter implements SiteSettingContract.Presenter, RendererAdapter.OnItemMoveListener {
    private final SiteSettingContract.SiteSettingView view;
    private final SiteSettingContract.SiteSettingRepository repository;
    private Site[] sites;

    private final RendererListener listener = new RendererListener() {

        @Override
        public void onItemClick(Object item, View itemView) {
            Site site = TypeCaster.getInstance().cast(Site.class, item);
            if (site == null) return;

            view.onSiteClicked(site);
        }

        @Override
        public void onItemLongClick(Object item, View itemView) {

        }

        @Override
        public void onChildClick(Object item, View itemView, int childId) {
            // The control button asks to delete a user-custom site; on any other site it toggles
            // the hidden flag and moves the row.
            if (childId == R.id.btnControl) {
                Site site = TypeCaster.getInstance().cast(Site.class, item);
                if (site == null) return;

                if (site.isUserCustom()) {
                    view.confirmDelete(site);
                } else {
                    int prevPos = view.indexOf(item);
                    int newPos;
                    if (site.isHide()) {
                        site.setHide(false);
                        newPos = view.insertSite(site);
                    } else {
                        site.setHide(true);
                        newPos = view.appendSite(site);
                    }

                    // prevPos was read before the view moved the row; the old and new positions go
                    // to onItemMoved, the same path adapter drags take. Hiding D in B, D, A, C
                    // gives prevPos 1 and newPos 3.
                    SiteSettingPresenter.this.onItemMoved(prevPos, newPos);
                }
            }
        }

        @Override
        public void onChildLongClick(Object item, View itemView, int childId) {

        }
    };

    public SiteSettingPresenter(SiteSettingContract.SiteSettingView view) {
        super();
        this.view = view;
        this.repository = new LocalSiteRepository();
    }

    @Override
    public void loadSites(Context context) {
        Site[] temp = repository.loadSites(context);

        // With [A hidden, B, C hidden, D], offset fills in B and D, then the hidden list A, C
        // follows, giving [B, D, A, C].
        sites = new Site[temp.length];
        int offset = 0;
        List<Site> hidden = new ArrayList<>();
        for (Site site : temp) {
            if (site.isHide()) {
                hidden.add(site);
            } else {
                sites[offset++] = site;
            }
        }
        for (Site site : hidden) {
            sites[offset++] = site;
        }

        view.showSites(sites);
    }

    @Override
    public void addSite(String name) {
        if (name == null || name.isEmpty()) {
            return;
        }

        // A new name equal to any listed site's name is refused through showNameTaken.
        for (Site site : sites) {
            if (name.equals(site.getName())) {
                view.showNameTaken();

                return;
            }
        }

        sites = Arrays.copyOf(sites, sites.length + 1);
        sites[sites.length - 1] = new Site(name);

        // The new site is appended, then moved from the last index to 0, before the whole list is
        // redrawn.
        onItemMoved(sites.length - 1, 0);
        view.showSites(sites);
    }

    @Override
    public void submitChanges(Context context) {
        Log.v("ROOEX", "submitChanges");
        // Called from the activity's finish, so the array order at exit is what gets stored.
        repository.saveSites(context, sites);
    }

    @Override
    public void deleteSite(Context context, Site site) {
        Site[] modified = new Site[sites.length - 1];
        boolean found = false;
        // Copies each entry and shifts those after the first match down by one: deleting B from
        // [A, B, C] copies A, then C into index 1, giving [A, C].
        for (int i = 0, l = modified.length; i < l; i++) {
            if (!found && sites[i].equals(site)) {
                found = true;
            }

            modified[i] = sites[found ? i + 1 : i];
        }
        sites = modified;

        repository.deleteSite(context, site);

        view.showSites(sites);
    }

    @Override
    public RendererListener getListener() {
        return listener;
    }

    @Override
    public void onItemMoved(int from, int to) {
        sites = ArrayUtils.moveElement(sites, from, to);

        Log.v("ROOEX", Arrays.toString(sites));
    }

    @Override
    public RendererAdapter.OnItemMoveListener getDragListener() {
        return this;
    }
}
