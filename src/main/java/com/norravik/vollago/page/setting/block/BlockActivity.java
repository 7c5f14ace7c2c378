/*
 * Shows a two-tab block list for one site and board. The intent carries the site and board, and a
 * pager adapter builds one BlockFragment per tab with the tab position as its type. The toolbar
 * add action opens a dialog whose result goes to the fragment of the selected tab. When the screen
 * closes, both fragments are asked whether anything changed, and if so the caller gets RESULT_OK.
 */
package com.norravik.vollago.page.setting.block;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.norravik.vollago.R;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.page.BaseActivity;
import com.norravik.vollago.util.Dialogs;

public class BlockActivity extends BaseActivity {
  private Site site;
  private Board board;
  private BlockPagerAdapter pagerAdapter;
  private TabLayout tabLayout;

  /**
   * Packs the site, board and a tab index as extras; SITE is the key onCreate checks before it
   * reads the site and board back as parcelables.
   */
  public static Intent createIntent(Context context, Site site, Board board, int tabIndex) {
    Intent intent = new Intent(context, BlockActivity.class);
    intent.putExtra("SITE", site);
    intent.putExtra("BOARD", board);
    intent.putExtra("TAB_INDEX", tabIndex);
    return intent;
  }

  /**
   * Create Activity, the main entry of the Activity.
   *
   * @see Activity#onCreate(android.os.Bundle)
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_viewpager);

    // Without a site there is nothing to show, so the activity closes before the toolbar and pager
    // are built, and finish then sees a null adapter.
    if (!getIntent().hasExtra("SITE")) {
      finish();
      return;
    }

    site = getIntent().getParcelableExtra("SITE");
    board = getIntent().getParcelableExtra("BOARD");

    setupToolbar();
    setupPager();
  }

  /**
   * When neither fragment reports a change no result is set, which Android delivers to the caller
   * as RESULT_CANCELED.
   */
  @Override
  public void finish() {
    // The adapter is not yet created when onCreate finishes early.
    boolean changed = pagerAdapter != null
        && (pagerAdapter.getFragment(0).isChanged()
        || pagerAdapter.getFragment(1).isChanged());
    if (changed) {
      setResult(RESULT_OK, null);
    }
    super.finish();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.setting_block, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    // Both branches fall through to the superclass call, so its return value is what the framework
    // receives.
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
      case R.id.add:
        // The callback reads the selected tab when the dialog returns, not when it opens. A null
        // board id marks a site-wide entry.
        Dialogs.showBlockDialog(this, site, board, tabLayout.getSelectedTabPosition(),
            (data) -> pagerAdapter.getFragment(tabLayout.getSelectedTabPosition())
                .addItem(data.getWord(), data.getBoardId() == null)
        );
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  private void setupToolbar() {
    setSupportActionBar((Toolbar) findView(R.id.toolbar));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // The setting_block format is filled with the site abbreviation, then the board name, so both
    // the site and the board must be non-null here.
    setTitle(String.format(getString(R.string.setting_block), site.getAbbr(), board.getName()));

    applyThemeColor(site.getConfig(this).getColor());
  }

  private void setupPager() {
    // Kept in a field so the add action and finish can reach each tab's fragment through
    // getFragment.
    pagerAdapter = new BlockPagerAdapter(getSupportFragmentManager());

    ViewPager pager = (ViewPager) findView(R.id.viewPager);
    pager.requestDisallowInterceptTouchEvent(true);
    pager.setAdapter(pagerAdapter);

    tabLayout = (TabLayout) findView(R.id.tabLayout);
    tabLayout.setVisibility(View.VISIBLE);
    // Tab labels come from the adapter's getPageTitle: position 0 is the keyword list and 1 is the
    // user list.
    tabLayout.setupWithViewPager(pager);
  }

  /**
   * Supplies the two tab pages and keeps its own array of the fragment at each position, so the
   * activity can call into a page whether the pager created it or restored it.
   */
  public class BlockPagerAdapter extends FragmentStatePagerAdapter {
    private BlockFragment[] fragments;

    public BlockPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    /**
     * Allocates the array lazily at getCount entries and creates a missing page with the position
     * as its type. Position must be 0 or 1, or the array access throws.
     */
    public BlockFragment getFragment(int position) {
      if (fragments == null) {
        fragments = new BlockFragment[getCount()];
      }
      if (fragments[position] == null) {
        fragments[position] = BlockFragment.newInstance(site, board, position);
      }
      return fragments[position];
    }

    /**
     * A page the pager restores after the screen is recreated, instead of asking getItem, is kept
     * in the cache too.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      Object fragment = super.instantiateItem(container, position);
      if (fragments == null) {
        fragments = new BlockFragment[getCount()];
      }
      // Overwrites any fragment getFragment made earlier, so the cache points at the instance the
      // pager actually shows.
      fragments[position] = (BlockFragment) fragment;
      return fragment;
    }

    @Override
    public int getCount() {
      // Fixed at two tabs; getFragment sizes its array from this, and finish reads positions 0 and
      // 1.
      return 2;
    }

    @Override
    public Fragment getItem(int position) {
      return getFragment(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
      switch (position) {
        case 0:
          return getString(R.string.setting_block_keyword);
        case 1:
          return getString(R.string.setting_block_user);
      }
      // Any other position has no title.
      return null;
    }
  }
}
