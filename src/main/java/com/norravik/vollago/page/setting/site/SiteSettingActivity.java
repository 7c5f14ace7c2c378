/*
 * Screen for ordering, hiding, adding and deleting sites, with the rows held in a RendererAdapter
 * and the logic in SiteSettingPresenter. The presenter pushes the full list through showSites and
 * single changes through insertSite and appendSite, whose returned positions it uses to update its
 * own array. Leaving through finish, the home button included, hands the result to submitChanges
 * before the activity closes.
 */
package com.norravik.vollago.page.setting.site;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.norravik.vollago.R;
import com.norravik.vollago.page.BaseActivity;
import com.norravik.vollago.page.setting.site.reorder.SiteItemRenderer;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.util.Dialogs;
import com.norravik.vollago.util.ListDecorations;
import com.scglab.common.listadapter.RendererAdapter;
import com.scglab.common.listadapter.RendererFactory;

import java.util.ArrayList;
import java.util.List;

public class SiteSettingActivity extends BaseActivity implements SiteSettingContract.SiteSettingView {
    private RendererAdapter adapter;
    private SiteSettingContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recycler);
        // The presenter must exist before loadSites, because the first showSites builds the
        // adapter from the presenter's listeners.
        presenter = new SiteSettingPresenter(this);
        presenter.loadSites(this);

        setSupportActionBar((Toolbar) findView(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Colors the screen from the config of a Site built with no arguments rather than from a
        // listed site.
        applyThemeColor(new Site().getConfig(this).getColor());
    }

    @Override
    public void finish() {
        // Saving sits here so every way out that goes through finish stores the order and hidden
        // flags first.
        presenter.submitChanges(this);

        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.setting_site, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add:
                // The entered name goes to addSite, which ignores empty names and reports names
                // already in the list through showNameTaken.
                Dialogs.showAddUsergroup(this, name -> presenter.addSite(name));
                return true;

            case android.R.id.home:
                finish();
                return super.onOptionsItemSelected(item);

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void showSites(Site[] sites) {
        // The adapter is built on the first call and emptied on later ones.
        if (adapter == null) {
            setUpAdapter();
        } else {
            adapter.clear();
        }
        List<Site> hidden = new ArrayList<>();

        // Visible sites are added first, then hidden ones, each group in its given order: [A
        // hidden, B, C hidden, D] shows as B, D, A, C.
        for (Site site : sites) {
            if (site.isHide()) {
                hidden.add(site);
            } else {
                adapter.add(site);
            }
        }
        for (Site site : hidden) {
            adapter.add(site);
        }
    }

    private void setUpAdapter() {
        RendererFactory factory = new RendererFactory();
        factory.register(SiteItemRenderer.class, R.layout.renderer_setting_site);
        adapter = new RendererAdapter(factory);
        adapter.setListener(presenter.getListener());
        adapter.setOnItemMoveListener(presenter.getDragListener());

        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        ListDecorations.addDivider(recyclerView, R.drawable.list_divider);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public int insertSite(Site site) {
        adapter.remove(site);
        // Inserts the site before the first hidden row. With B, D, A (hidden), C (hidden) and A
        // just unhidden, A is removed, C is found at index 2, and A goes back in at 2.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof Site && ((Site) adapter.getItem(i)).isHide()) {
                adapter.insert(i, site);
                return i;
            }
        }
        // no hidden site left: the site goes to the end
        adapter.add(site);
        return adapter.getItemCount() - 1;
    }

    @Override
    public int appendSite(Site site) {
        // Removing first keeps the site from appearing twice; the returned index is its new last
        // position.
        adapter.remove(site);
        adapter.add(site);

        return adapter.getItemCount() - 1;
    }

    @Override
    public int indexOf(Object item) {
        return adapter.indexOf(item);
    }

    @Override
    public void onSiteClicked(Site site) {

    }

    @Override
    public void confirmDelete(Site site) {
        // Only the OK button calls deleteSite; cancel has no action.
        Dialogs.showAlert(this,
                getString(R.string.setting_site_delete_usergroup),
                String.format(getString(R.string.setting_site_delete_group_message), site.getName()),
                false,
                new Dialogs.ButtonSpec[]{
                        new Dialogs.ButtonSpec(getString(android.R.string.ok), (dialog, which) -> {
                            presenter.deleteSite(this, site);
                        }),
                        new Dialogs.ButtonSpec(getString(android.R.string.cancel), null)});

    }

    @Override
    public void showNameTaken() {
        Dialogs.showToast(this, R.string.setting_site_add_group_file);
    }
}
