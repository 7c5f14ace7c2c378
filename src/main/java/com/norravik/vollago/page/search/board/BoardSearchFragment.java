/*
 * Board search screen that shows a progress bar until the presenter has loaded all boards, then
 * sets up the result list, query field and clear button. Typing is debounced through a Handler,
 * which searches 500 ms after the last change or at once on an editor action, and skips a query
 * equal to the previous one. Choosing a board stores the site and board, then finishes the
 * activity, which reads them and favChanged through the getters.
 */
package com.norravik.vollago.page.search.board;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norravik.vollago.R;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.page.search.board.row.BoardItem;
import com.norravik.vollago.page.search.board.row.BoardItemRenderer;
import com.norravik.vollago.util.Dialogs;
import com.norravik.vollago.util.ListDecorations;
import com.scglab.common.listadapter.RendererAdapter;
import com.scglab.common.listadapter.RendererFactory;

import java.util.List;

/**
 * Fragment for searching boards
 */
public class BoardSearchFragment extends Fragment implements TextWatcher, View.OnClickListener,
        TextView.OnEditorActionListener, BoardSearchContract.BoardSearchView {

    /**
     * Set whenever the board-set dialog reports back, whether or not the board ends up a favorite.
     */
    private boolean favChanged;
    private Site site;
    private Board board;
    /**
     * Set when showContent arrives before the view exists; onViewCreated replays it.
     */
    private boolean pendingShow;

    private View clearButton;
    private TextView inputText;
    private RendererAdapter adapter;
    private BoardSearchContract.BoardSearchPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_board, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A presenter is created with each new view and starts loading at once; its callback ends
        // in showContent.
        presenter = new BoardSearchPresenterImpl(getContext(), this);
        presenter.loadBoards(getContext());
        if (pendingShow) {
            pendingShow = false;
            showContent();
        }
    }

    public boolean isFavChanged() {
        return favChanged;
    }

    public Site getSite() {
        return site;
    }

    public Board getBoard() {
        return board;
    }

    @Override
    public void showContent() {
        // the view is not created yet; show the content once it is
        if (getView() == null) {
            pendingShow = true;
            return;
        }

        getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
        getView().findViewById(R.id.layoutContent).setVisibility(View.VISIBLE);

        // The adapter, clear button and input listeners are created here rather than in
        // onViewCreated, so typing can start a search only after the boards are loaded.
        RendererFactory factory = new RendererFactory();
        factory.register(BoardItemRenderer.class, R.layout.renderer_search_board);
        adapter = new RendererAdapter(factory);
        adapter.setListener(presenter.getItemListener());

        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
        ListDecorations.addDivider(recyclerView, R.drawable.list_divider);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        clearButton = getView().findViewById(R.id.imgClear);
        clearButton.setOnClickListener(this);

        inputText = (TextView) getView().findViewById(R.id.txtInput);
        inputText.addTextChangedListener(this);
        inputText.setOnEditorActionListener(this);
    }

    @Override
    public void showBoards(List<BoardItem> boards) {
        // The list is always emptied first, and a null or empty result leaves it empty.
        adapter.clear();
        if (boards != null && !boards.isEmpty()) {
            for (BoardItem boardItem : boards) {
                adapter.add(boardItem);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("HandlerLeak")
    private final Handler searchHandler = new Handler() {
        private String lastQuery;

        @Override
        public void handleMessage(Message msg) {
            String input = inputText.getText().toString();
            // lastQuery starts null, so the first message always searches. That includes an empty
            // input, which clears the list.
            if (input == null || input.equals(lastQuery)) {
                return;
            }
            BoardSearchFragment.this.presenter.search(BoardSearchFragment.this.getContext(), input);
            if (input.isEmpty()) {
                // The clear button is dimmed to a quarter of full opacity while the field is
                // empty.
                clearButton.setAlpha(0.25f);
            } else {
                clearButton.setAlpha(1f);
            }

            lastQuery = input;
        }
    };

    @Override
    public void onBoardSelected(Site site, Board board) {
        this.site = site;
        this.board = board;
        // Finishing the activity lets its finish override read the site and board from this
        // fragment.
        getActivity().finish();
    }

    @Override
    public void onFavoriteClick(BoardItem item) {
        // Any dialog result sets favChanged. Only a true result rechecks the favorite state from
        // the store and refreshes that row.
        Dialogs.showBoardSetDialog(getContext(), item.getBoard().getSiteId(), item.getBoard(), isFavorite -> {
            favChanged = true;
            if(isFavorite) {
                presenter.checkFavorite(getContext(), item, fav -> {
                    item.setFavorite(fav);
                    adapter.update(item);
                });
            }
        });
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // An editor action swaps any pending debounced message for an immediate one, and returning
        // true consumes the action.
        searchHandler.removeMessages(0);
        searchHandler.sendEmptyMessageDelayed(0, 0);
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // search after the input has been idle for a while
        searchHandler.removeMessages(0);
        // Example: typing "a" at 0 ms queues a search for 500 ms, then "b" at 200 ms replaces it
        // with one at 700 ms. One search runs, for "ab".
        searchHandler.sendEmptyMessageDelayed(0, 500);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.imgClear) {
            // Setting empty text fires afterTextChanged, so the cleared query goes through the
            // debounced search like any edit.
            inputText.setText("");
        }
    }
}
