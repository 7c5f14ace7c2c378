/*
 * Shows saved posts in tabs, one page per saved site-and-board category, with menu actions that
 * delete either all saved posts or only the read ones on the current page. Categories load
 * asynchronously from SavePostStore. The callback builds the pager adapter, shows either the tabs
 * or an empty message, and refreshes the menu, which is inflated only once there is at least one
 * page. Each page is a SavePostFragment created lazily and cached by position, and menu deletions
 * are forwarded to the fragment on screen.
 */
package com.norravik.vollago.page.savepost;

import android.content.Context;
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
import android.view.ViewGroup;

import com.norravik.vollago.R;
import com.norravik.vollago.model.SavePost;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.page.BaseActivity;
import com.norravik.vollago.store.SavePostStore;
import com.norravik.vollago.util.Dialogs;
import com.norravik.vollago.util.FontUtils;

import java.util.List;

public class SavePostActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;

    private SavePostPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_savepost);

        setSupportActionBar((Toolbar) findView(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        applyThemeColor(new Site().getConfig(this).getColor());
        loadCategories();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Before categories load, or when there are none, the menu stays empty;
        // invalidateOptionsMenu in loadCategories calls this again once the adapter exists.
        if (adapter != null && adapter.getCount() > 0) {
            getMenuInflater().inflate(R.menu.savepost, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete_all: {
                // The confirm message is formatted with the current page title, such as
                // "Free(AB)"; delete passes false, so every saved post on the page is targeted.
                Dialogs.showAlert(this, item.getTitle().toString(), String.format(getString(R.string.offline_delete_message), adapter.getPageTitle(viewPager.getCurrentItem())), true,
                        new Dialogs.ButtonSpec[]{new Dialogs.ButtonSpec(getString(R.string.delete), (dialog, which) -> adapter.getFragment(viewPager.getCurrentItem()).deleteSaved(false)),
                        new Dialogs.ButtonSpec(getString(R.string.close), null)});
                break;
            }
            case R.id.delete_read: {
                // Same dialog, but delete passes true, so only the page's read posts are removed.
                Dialogs.showAlert(this, item.getTitle().toString(), String.format(getString(R.string.offline_delete_message), adapter.getPageTitle(viewPager.getCurrentItem())), true,
                        new Dialogs.ButtonSpec[]{new Dialogs.ButtonSpec(getString(R.string.delete), (dialog, which) -> adapter.getFragment(viewPager.getCurrentItem()).deleteSaved(true)),
                        new Dialogs.ButtonSpec(getString(R.string.close), null)});
                break;
            }
        }
        // Both handled items still fall through to the superclass, which also receives every other
        // item.
        return super.onOptionsItemSelected(item);
    }

    private void loadCategories() {
        SavePostStore.getInstance().getCategory(this, categories -> {
            adapter = new SavePostPagerAdapter(this, categories, getSupportFragmentManager());
            viewPager = (ViewPager) findView(R.id.viewPager);
            // Asks parent views not to intercept touch events from the pager.
            viewPager.requestDisallowInterceptTouchEvent(true);
            viewPager.addOnPageChangeListener(this);
            // The adapter is set even with no categories; it then has zero pages.
            viewPager.setAdapter(adapter);
            TabLayout tabLayout = (TabLayout) findView(R.id.tabLayout);
            if (categories.size() > 0) {
                findView(R.id.txtEmpty).setVisibility(View.GONE);
                tabLayout.setVisibility(View.VISIBLE);
                // The tab strip takes its labels from getPageTitle.
                tabLayout.setupWithViewPager(viewPager);
                FontUtils.applyFontToViews(tabLayout);
            } else {
                findView(R.id.txtEmpty).setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.GONE);
            }
            invalidateOptionsMenu();
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public class SavePostPagerAdapter extends FragmentPagerAdapter {

        private List<SavePost.Category> categories;

        /**
         * Cache of page fragments indexed by position, sized to the category count and filled by
         * getFragment or instantiateItem.
         */
        private SavePostFragment[] fragments;

        @Override
        public Fragment getItem(int position) {
            // Routes page creation through getFragment, so the pager and the menu actions share
            // the same fragment for each position.
            return getFragment(position);
        }

        private SavePostPagerAdapter(Context context, List<SavePost.Category> categories, FragmentManager fm) {
            super(fm);
            this.categories = categories;
            this.fragments = new SavePostFragment[categories.size()];
        }

        /**
         * A page the pager restores after the screen is recreated, instead of asking getItem, is
         * kept in the cache too.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            fragments[position] = (SavePostFragment) super.instantiateItem(container, position);
            return fragments[position];
        }

        public SavePostFragment getFragment(int position) {
            if (fragments[position] == null) {
                SavePost.Category category = categories.get(position);
                // The activity's "reverse" extra, false when absent, is passed to every page.
                fragments[position] = SavePostFragment.newInstance(category.getSite(), category.getBoard(), SavePostActivity.this.getIntent().getBooleanExtra("reverse", false));
            }
            return fragments[position];
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            SavePost.Category category = categories.get(position);
            // Board name followed by the site abbreviation in parentheses; for example, board
            // "Free" on site "AB" gives "Free(AB)".
            return category.getBoard().getName() + "(" + category.getSite().getAbbr() + ")";
        }

        /* pages are always recreated when the data changes */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
