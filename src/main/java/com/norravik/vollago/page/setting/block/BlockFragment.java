/*
 * Shows one tab's block list as a single RecyclerView adapter holding header labels and entries.
 * BlockPresenter loads the rows and handles clicks, while this fragment edits the list in place.
 * The two header fields act as markers: while one is non-null its group exists in the adapter, and
 * every method that adds or removes a group sets or clears the matching field. Every add, delete
 * or group removal sets the changed flag, which BlockActivity reads in finish.
 */
package com.norravik.vollago.page.setting.block;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norravik.vollago.R;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.page.setting.block.item.BlockEntry;
import com.norravik.vollago.page.setting.block.item.BlockEntryRenderer;
import com.norravik.vollago.page.setting.block.item.BlockLabel;
import com.norravik.vollago.page.setting.block.item.BlockLabelRenderer;
import com.norravik.vollago.util.Dialogs;
import com.norravik.vollago.util.ListDecorations;
import com.scglab.common.listadapter.RendererAdapter;
import com.scglab.common.listadapter.RendererFactory;

import java.util.List;

/**
 * Block list with two groups: checked (site-wide) entries under a site header, and
 * unchecked entries under a board header. The site-wide group is kept first.
 */
public class BlockFragment extends Fragment implements BlockContract.View {

  private Site site;
  private Board board;
  /**
   * The tab position passed to newInstance; the presenter gives it to BlockRepository, which
   * forwards it to BlockStore with every read and delete.
   */
  private int type;
  /**
   * Set by any edit and never reset, so once true it stays true for this instance.
   */
  private boolean changed;
  private BlockContract.Presenter presenter;
  private RendererAdapter adapter;
  private RecyclerView recyclerView;
  /**
   * Null whenever the site-wide group is absent from the adapter; boardHeader follows the same
   * rule for the board group.
   */
  private BlockLabel siteHeader;
  private BlockLabel boardHeader;

  /**
   * Values go into the arguments bundle, not fields, so they survive when the framework recreates
   * the fragment from saved state.
   */
  public static BlockFragment newInstance(Site site, Board board, int type) {
    Bundle args = new Bundle();
    args.putParcelable("SITE", site);
    args.putParcelable("BOARD", board);
    args.putInt("TYPE", type);
    BlockFragment fragment = new BlockFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    site = getArguments().getParcelable("SITE");
    board = getArguments().getParcelable("BOARD");
    type = getArguments().getInt("TYPE");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.common_recycler, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    setupList();
  }

  private void setupList() {
    // A new presenter is built each time the view is created, so its listener is tied to this
    // view's adapter.
    presenter = new BlockPresenter(site, board, type, this);
    RendererFactory factory = new RendererFactory();
    factory.register(BlockLabelRenderer.class, R.layout.renderer_setting_block_group);
    factory.register(BlockEntryRenderer.class, R.layout.renderer_setting_block);

    adapter = new RendererAdapter(factory);
    adapter.setListener(presenter.getListener());
    adapter.setMultiSelect(true);

    recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
    ListDecorations.addDivider(recyclerView, R.drawable.list_divider);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    recyclerView.setAdapter(adapter);

    // Rows arrive later through showSiteEntries and showBoardEntries, site entries first, which
    // keeps that group on top.
    presenter.loadBlocks(getContext());
  }

  @Override
  public void showSiteEntries(List<String> words) {
    // The header is created only on the first call, so a later call appends its words to the same
    // group at the end of the list.
    if (siteHeader == null) {
      siteHeader = new BlockLabel(site.getName());
      adapter.add(siteHeader);
    }
    for (String word : words) {
      adapter.add(new BlockEntry(word, true));
    }
  }

  @Override
  public void showBoardEntries(List<String> words) {
    // Same pattern for the board group: one header, with later words appended at the end.
    if (boardHeader == null) {
      boardHeader = new BlockLabel(board.getName());
      adapter.add(boardHeader);
    }
    for (String word : words) {
      adapter.add(new BlockEntry(word, false));
    }
  }

  /**
   * Example: with [site header, a, board header, b], adding site word c gives [site header, c, a,
   * board header, b]. Adding board word d then inserts at indexOf(board header) + 1 = 4.
   */
  @Override
  public void addItem(String word, boolean checked) {
    changed = true;
    BlockEntry entry = new BlockEntry(word, checked);
    // The site-wide group always starts at index 0, so a new site entry goes right under its
    // header at index 1. A board entry goes right under the board header, or starts that group at
    // the end of the list.
    if (checked) {
      if (siteHeader == null) {
        siteHeader = new BlockLabel(site.getName());
        adapter.insert(0, siteHeader);
      }
      adapter.insert(1, entry);
    } else {
      if (boardHeader == null) {
        boardHeader = new BlockLabel(board.getName());
        adapter.add(boardHeader);
        adapter.add(entry);
      } else {
        adapter.insert(adapter.indexOf(boardHeader) + 1, entry);
      }
    }
  }

  /**
   * Removes a whole group, header included, and reports which group it was so the presenter
   * deletes the matching stored entries. With [site header, a, c, board header, b], the site
   * header gives start 0 and end 3, so rows 0 to 2 go. The board header gives start 3 and end 5,
   * so rows 3 to 4 go. Clearing the header field lets a later add rebuild the group.
   */
  @Override
  public boolean removeHeader(BlockLabel header) {
    changed = true;
    boolean siteWide = siteHeader == header;
    int start = adapter.indexOf(header);
    int end = 0;
    if (siteWide) {
      // The site-wide group runs from its header up to the board header, or to the list end if
      // there is none. The board group always runs to the end.
      end = boardHeader == null ? adapter.getItemCount() : adapter.indexOf(boardHeader);
      siteHeader = null;
    } else {
      end = adapter.getItemCount();
      boardHeader = null;
    }
    adapter.removeRange(start, end - 1);
    return siteWide;
  }

  public boolean isChanged() {
    return changed;
  }


  /**
   * Asks before deleting a single entry. Only the delete button acts: it updates the list, then
   * the store, then drops any header left without entries. The close button has no listener.
   */
  @Override
  public void confirmDelete(BlockEntry entry) {
    Dialogs.showAlert(getContext(), getString(R.string.setting_block_keyword) + getString(R.string.delete),
        String.format(getString(R.string.setting_block_delete_message), entry.getTitle()),
        true,
        new Dialogs.ButtonSpec[]{
            new Dialogs.ButtonSpec(getString(R.string.delete), (dialog, which) -> {
              changed = true;
              adapter.remove(entry);
              presenter.deleteItem(getContext(), entry);
              removeEmptyHeaders();
            }),
            new Dialogs.ButtonSpec(getString(R.string.close), null)});
  }

  /**
   * Scans every row and sorts entries by their checked flag, with no stored counts. It removes
   * each header whose group has no entry left and clears that field, so a later add recreates the
   * group.
   */
  private void removeEmptyHeaders() {
    boolean hasSiteEntry = false;
    boolean hasBoardEntry = false;
    for (int i = 0; i < adapter.getItemCount(); i++) {
      if (adapter.getItem(i) instanceof BlockEntry) {
        if (((BlockEntry)adapter.getItem(i)).isChecked()) {
          hasSiteEntry = true;
        } else {
          hasBoardEntry = true;
        }
      }
    }
    if (!hasSiteEntry && siteHeader != null) {
      adapter.remove(siteHeader);
      siteHeader = null;
    }
    if (!hasBoardEntry && boardHeader != null) {
      adapter.remove(boardHeader);
      boardHeader = null;
    }
  }
}
