/*
 * Hosts a one-page ViewPager holding the board search fragment and returns that fragment's outcome
 * to the caller when closing. finish reads the favorite-changed flag and the chosen site and board
 * from the fragment the adapter holds, then sets them as an OK result. Up navigation and a board
 * selection in the fragment both go through finish, so both produce the same result.
 */
package com.norravik.vollago.page.search.board;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import com.norravik.vollago.R;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.page.BaseActivity;

/**
 * Activity for searching boards
 */
public class BoardSearchActivity extends BaseActivity {

    private BoardPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpager);
        setupPager();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes this screen through finish rather than navigating to a parent, so the result
        // is still set.
        this.finish();
        return true;
    }

    /**
     * set result for favorite board changed
     */
    @Override
    public void finish() {
        // getItem returns the fragment the adapter holds. After recreation, that is the one the
        // pager restored, so the values read are the live ones.
        BoardSearchFragment fragment = (BoardSearchFragment) pagerAdapter.getItem(0);

        Intent data = new Intent();
        // The favorite flag is always sent; site and board extras are added only when a board was
        // selected.
        data.putExtra("EXTRA_FAV_CHANGED", fragment.isFavChanged());
        if (fragment.getSite() != null) {
            data.putExtra("EXTRA_SITE", fragment.getSite());
        }
        if (fragment.getBoard() != null) {
            data.putExtra("EXTRA_BOARD", fragment.getBoard());
        }
        // RESULT_OK is set even when nothing was chosen, so callers tell outcomes apart by the
        // extras.
        setResult(RESULT_OK, data);

        super.finish();
    }

    private void setupPager() {
        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The theme color comes from the config of a freshly constructed Site.
        applyThemeColor(new Site().getConfig(this).getColor());

        pagerAdapter = new BoardPagerAdapter(getSupportFragmentManager());

        ViewPager viewPager = (ViewPager) findView(R.id.viewPager);
        // Asks the pager's parents not to intercept its touch events.
        viewPager.requestDisallowInterceptTouchEvent(true);
        viewPager.setAdapter(pagerAdapter);
    }

    public class BoardPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Created once per adapter, so every getItem call and finish() refer to this single
         * instance; a fragment the pager restores after the screen is recreated takes its place.
         */
        private BoardSearchFragment fragment = new BoardSearchFragment();

        public BoardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            fragment = (BoardSearchFragment) super.instantiateItem(container, position);
            return fragment;
        }

        @Override
        public int getCount() {
            // A single page: the board search fragment at position 0.
            return 1;
        }
    }
}
