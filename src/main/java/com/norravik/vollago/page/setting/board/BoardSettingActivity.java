/*
 * Hosts one site's board settings as a tabbed pager. It needs a Site parcelable under the SITE
 * extra and finishes at once without it, while TAB_INDEX picks the starting tab. For ordinary
 * sites the pager holds two pages, the add page at position 0 and the swap page at 1, and the tabs
 * are shown. For user-custom sites it holds only the swap page and the tabs are hidden. The
 * options menu can add a board by URL, and on success the activity restarts with the same intent
 * so the pages are built again.
 */
package com.norravik.vollago.page.setting.board;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.norravik.vollago.R;
import com.norravik.vollago.model.Rule;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.page.BaseActivity;
import com.norravik.vollago.page.setting.board.add.BoardAddFragment;
import com.norravik.vollago.page.setting.board.swap.BoardSwapFragment;
import com.norravik.vollago.store.LocalCache;
import com.norravik.vollago.util.Dialogs;

/**
 * 게시판 설정
 */
public class BoardSettingActivity extends BaseActivity {


    private Site site;
    private BoardPagerAdapter pagerAdapter;

    /**
     * Builds the launch intent; the extra keys must match those read in onCreate and setupPager.
     */
    public static Intent newIntent(Context context, Site site, int tabIndex) {
        Intent intent = new Intent(context, BoardSettingActivity.class);
        intent.putExtra("SITE", site);
        intent.putExtra("TAB_INDEX", tabIndex);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpager);

        if (!getIntent().hasExtra("SITE")) {
            finish();
            return;
        }
        site = getIntent().getParcelableExtra("SITE");

        // Both set-up methods read site, so they must run after the extra check above.
        setupToolbar();
        setupPager();
    }

    // 설정 메뉴 구성
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.setting_board, menu);

        // 템플릿 규칙이 없으면 첫 번째 메뉴 숨김
        Rule rule = LocalCache.getRule(this, site);
        // A missing rule, a missing template array or a null first template entry each hide menu
        // item 0; in every other case the item stays visible.
        if (rule == null || rule.getTemplate() == null || rule.getTemplate()[0] == null) {
            menu.getItem(0).setVisible(false);
        }

        return true;
    }

    // 메뉴 선택시,
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.add:
                // 게시판 추가하기
                Dialogs.showAddBoardByUrl(this, site, result -> {
                    if (result) {
                        Dialogs.showToast(this, R.string.site_board_add_success);
                        // Relaunching with this activity's own intent and then finishing rebuilds
                        // the page with the new board, keeping the same SITE and TAB_INDEX extras.
                        startActivity(getIntent());
                        finish();
                    } else {
                        Dialogs.showToast(this, R.string.site_board_add_fail);
                    }
                });

                break;
        }
        // Both handled cases still fall through to the superclass, and its return value is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findView(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The setting_board string is a format pattern, and the site name fills its placeholder.
        setTitle(String.format(getString(R.string.setting_board), site.getName()));
        applyThemeColor(site.getConfig(this).getColor());
    }

    private void setupPager() {
        pagerAdapter = new BoardPagerAdapter(getSupportFragmentManager());

        // 뷰페이저 생성
        ViewPager pager = (ViewPager) findView(R.id.viewPager);
        pager.requestDisallowInterceptTouchEvent(true);
        pager.setAdapter(pagerAdapter);
        // User-custom sites have a single page, so the requested tab index is applied only for
        // ordinary sites.
        if (!site.isUserCustom()) {
            pager.setCurrentItem(getIntent().getIntExtra("TAB_INDEX", 0));
        }

        // 탭 생성
        TabLayout layout = (TabLayout) findView(R.id.tabLayout);
        if (site.isUserCustom()) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
            layout.setupWithViewPager(pager);
        }
    }


    /**
     * An inner class so that every method can read the activity's site; getCount, getItem and
     * getPageTitle must agree on one page for user-custom sites and two otherwise.
     */
    public class BoardPagerAdapter extends FragmentPagerAdapter {

        public BoardPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            if (site.isUserCustom()) {
                return BoardSwapFragment.newInstance(site);
            } else {
                switch (position) {
                    case 0:
                        return BoardAddFragment.newInstance(site);
                    case 1:
                        return BoardSwapFragment.newInstance(site);
                }
                // Not reached for positions below getCount.
                return null;
            }
        }

        @Override
        public int getCount() {
            return site.isUserCustom() ? 1 : 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (site.isUserCustom()) {
                return getString(R.string.setting_board_swap);
            } else {
                switch (position) {
                    case 0:
                        return getString(R.string.setting_board_add);
                    case 1:
                        return getString(R.string.setting_board_swap);
                }
                return null;
            }
        }
    }
}
