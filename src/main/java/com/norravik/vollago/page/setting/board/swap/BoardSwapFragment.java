/*
 * Shows a site's boards in a reorderable list and hands drags to a BoardSwapPresenter. The site
 * arrives in the fragment arguments and is read in onCreate, before onViewCreated builds the
 * presenter, adapter and list; the presenter then loads boards and calls back into showBoards.
 * Registration for reload broadcasts follows the view's lifetime, from setUpViews to
 * onDestroyView.
 */
package com.norravik.vollago.page.setting.board.swap;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norravik.vollago.R;
import com.norravik.vollago.util.ListDecorations;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.page.setting.board.swap.renderer.BoardSwapItemRenderer;
import com.scglab.common.listadapter.RendererAdapter;
import com.scglab.common.listadapter.RendererFactory;

public class BoardSwapFragment extends Fragment implements BoardSwapContract.View {
    private RecyclerView recyclerView;
    private RendererAdapter adapter;
    private Site site;
    private BoardSwapContract.Presenter presenter;

    /**
     * The site is passed under the "SITE" key, and that key must match the one read in onCreate(Bundle)
     * below.
     */
    public static BoardSwapFragment newInstance(Site site) {
        Bundle args = new Bundle();
        args.putParcelable("SITE", site);

        BoardSwapFragment fragment = new BoardSwapFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setUpViews passes this site to the presenter; onCreate runs before onViewCreated, so the
        // field is set by then.
        this.site = getArguments().getParcelable("SITE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.common_recycler, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setUpViews();
    }

    @Override
    public void onDestroyView() {
        // Unregisters the receiver registered in setUpViews so no reload reaches a destroyed view.
        presenter.unregister(LocalBroadcastManager.getInstance(getContext()));
        super.onDestroyView();
    }

    private void setUpViews() {
        presenter = new BoardSwapPresenter(this, site);
        RendererFactory factory = new RendererFactory();
        factory.register(BoardSwapItemRenderer.class, R.layout.renderer_setting_board_swap);
        adapter = new RendererAdapter(factory);
        // Set before any rows arrive so every drag on the adapter reaches the presenter, which
        // saves the new order.
        adapter.setOnItemMoveListener(presenter.getDragListener());

        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
        ListDecorations.addDivider(recyclerView, R.drawable.list_divider);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // Boards are loaded first, then the receiver is registered so later invalidate broadcasts
        // reload the list.
        presenter.loadBoards(getContext());
        presenter.register(LocalBroadcastManager.getInstance(getContext()));
    }

    @Override
    public void showBoards(Board[] boards) {
        // No boards hides the list and leaves the adapter as it was; a later non-empty result
        // shows the list again and refills it.
        if (boards == null || boards.length == 0) {
            recyclerView.setVisibility(View.GONE);
            return;
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }

        adapter.clear();
        for (Board board : boards) {
            adapter.add(board);
        }
    }


}
