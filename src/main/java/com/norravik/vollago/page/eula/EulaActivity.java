/*
 * Shows the terms-of-use links of the built-in sites and records the user's acceptance before a
 * board opens. The screen is started with the site and board the user wanted, carried as intent
 * extras. The list has a header row followed by one row per site that has a link, and tapping a
 * row opens that link in a custom tab. Confirming acceptance from the menu stores it, loads the
 * board's rule and only then moves on to the board screen.
 */
package com.norravik.vollago.page.eula;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.norravik.vollago.R;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.page.BaseActivity;
import com.norravik.vollago.page.board.BoardActivity;
import com.norravik.vollago.page.board.BoardRepository;
import com.norravik.vollago.store.LocalCache;
import com.norravik.vollago.util.Dialogs;
import com.norravik.vollago.util.ListDecorations;
import com.scglab.common.listadapter.RendererAdapter;
import com.scglab.common.listadapter.RendererFactory;
import com.scglab.common.listadapter.RendererListener;
import com.scglab.common.listadapter.TypeCaster;

public class EulaActivity extends BaseActivity implements RendererListener {

    /**
     * The SITE and BOARD keys must match the ones read back in onOptionsItemSelected, where both
     * objects are read as parcelables.
     */
    public static Intent createIntent(Context context, Site site, Board board) {
        Intent intent = new Intent(context, EulaActivity.class);
        intent.putExtra("SITE", site);
        intent.putExtra("BOARD", board);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recycler);
        setSupportActionBar((Toolbar) findView(R.id.toolbar));
        // A freshly constructed site supplies the colour, that is whatever its default config
        // returns, because no particular site is chosen here.
        applyThemeColor(new Site().getConfig(this).getColor());

        setupList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.eula, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the complete item opens the acceptance dialog; every other item, home included,
        // goes to the superclass.
        if (item.getItemId() != R.id.complete) {
            return super.onOptionsItemSelected(item);
        }

        Dialogs.showAlert(this, R.string.eula_alert_title, R.string.eula_alert_message, false, new Dialogs.ButtonSpec[] {
                new Dialogs.ButtonSpec(getString(R.string.eula_yes), (dialog, which) -> {
                    // Acceptance is stored before the rule loads, so it stays recorded even when
                    // loading fails and the user remains on this screen.
                    LocalCache.setEula(this);

                    // redirect to board
                    Site site = getIntent().getParcelableExtra("SITE");
                    Board board = getIntent().getParcelableExtra("BOARD");
                    // With a rule the board screen opens and this screen finishes; with null only
                    // a toast appears, and the user can confirm again.
                    new BoardRepository().loadRule(this, site, (rule) -> {
                        if (rule != null) {
                            startActivity(BoardActivity.createIntent(this, site, board, rule));
                            finish();
                        } else {
                            Dialogs.showToast(this, R.string.message_error_rule_fail);
                        }
                    });
                }),
                new Dialogs.ButtonSpec(getString(R.string.no), null)});

        // The complete item is consumed whether or not the user accepts.
        return true;
    }

    private void setupList() {
        RendererFactory factory = new RendererFactory();
        factory.register(EulaHeaderHolder.class, R.layout.renderer_eula_info);
        factory.register(EulaItemHolder.class, R.layout.renderer_common_textview);

        // Clicks on every row, header included, arrive at this activity's onItemClick.
        RendererAdapter adapter = new RendererAdapter(factory);
        adapter.setListener(this);
        // The header row comes first, then one row per non-custom site that has a eula link.
        adapter.add(new EulaHeader());

        for (Site site : LocalCache.getVollago(this).getSites()) {
            if (!site.isUserCustom() && !site.getEula().isEmpty()) {
                adapter.add(new EulaItem(site.getName(), site.getEula()));
            }
        }

        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        ListDecorations.addDivider(recyclerView, R.drawable.list_divider);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(Object o, View v) {
        // Only eula rows react, and their eula link is parsed as a URI.
        EulaItem item = TypeCaster.getInstance().cast(EulaItem.class, o);
        if (item != null) {
            new android.support.customtabs.CustomTabsIntent.Builder().build().launchUrl(this, Uri.parse(item.getEulaUrl()));
        }
    }

    /**
     * Long clicks and child clicks are ignored on this screen.
     */
    @Override
    public void onItemLongClick(Object o, View v) { }

    @Override
    public void onChildClick(Object o, View v, int viewId) { }

    @Override
    public void onChildLongClick(Object o, View v, int viewId) { }
}
