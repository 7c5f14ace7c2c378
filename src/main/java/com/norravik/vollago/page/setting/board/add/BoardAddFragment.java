/*
 * Shows a site's groups and boards in one multi-select list and lets the user open, close, check
 * and search them. The fragment is the passive view: it builds a BoardAddPresenter and routes list
 * clicks and button clicks to it. The presenter then calls back into showGroups, showSelection,
 * expandGroup, collapseGroup and setGroupItems to change the adapter. Typing in the search field
 * is debounced through a Handler, which passes the text to the presenter and hides the bulk
 * controls while a query is active.
 */
package com.norravik.vollago.page.setting.board.add;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norravik.vollago.R;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.Group;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.page.setting.board.select.renderer.BoardSelectItemRenderer;
import com.norravik.vollago.page.setting.board.select.renderer.GroupSelectRenderer;
import com.norravik.vollago.util.ListDecorations;
import com.scglab.common.listadapter.RendererAdapter;
import com.scglab.common.listadapter.RendererFactory;

import java.util.List;

/**
 * 게시판 추가
 */
public class BoardAddFragment extends Fragment implements TextWatcher, TextView.OnEditorActionListener, BoardSelectContract.View {

    /**
     * Read from the SITE argument in onCreate, before setupViews creates the presenter with it.
     */
    private Site site;

    private BoardSelectContract.Presenter presenter;


    private RecyclerView recyclerView;
    private RendererAdapter adapter;

    private EditText inputText;
    private View clearButton;

    private View controlDivider;
    private View controlLayout;

    /**
     * Fragment 생성자
     */
    public static BoardAddFragment newInstance(Site site) {
        Bundle args = new Bundle();
        args.putParcelable("SITE", site);

        BoardAddFragment fragment = new BoardAddFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        site = getArguments().getParcelable("SITE");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_board_add, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending search message so handleMessage cannot run against views after they
        // are destroyed.
        handler.removeMessages(0);
    }

    private void setupViews() {
        // A new presenter is built each time the view is created, so its group and selection state
        // starts empty for each view.
        presenter = new BoardAddPresenter(this, site);

        // Renderer 설정
        RendererFactory factory = new RendererFactory();
        factory.register(GroupSelectRenderer.class, R.layout.renderer_setting_board_add_group);
        factory.register(BoardSelectItemRenderer.class, R.layout.renderer_setting_board_add);

        // recyclerView 설정
        adapter = new RendererAdapter(factory);
        adapter.setListener(presenter.getListener());
        adapter.setMultiSelect(true);

        recyclerView = getView().findViewById(R.id.recyclerView);
        ListDecorations.addDivider(recyclerView, R.drawable.list_divider);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Loading runs on a background thread. Results come back later through showGroups,
        // showSelection or expandGroup.
        presenter.loadGroups(getContext());

        // 게시판 검색 관련
        inputText = getView().findViewById(R.id.txtInput);
        inputText.addTextChangedListener(this);
        inputText.setOnEditorActionListener(this);

        clearButton = getView().findViewById(R.id.imgClear);
        clearButton.setOnClickListener(presenter.getClickListener());

        controlDivider = getView().findViewById(R.id.controlDivider);
        controlLayout = getView().findViewById(R.id.layoutControl);

        // 버튼
        getView().findViewById(R.id.btnOpenAll).setOnClickListener(presenter.getClickListener());
        getView().findViewById(R.id.btnCloseAll).setOnClickListener(presenter.getClickListener());
        getView().findViewById(R.id.btnCheckAll).setOnClickListener(presenter.getClickListener());
        getView().findViewById(R.id.btnUnCheckAll).setOnClickListener(presenter.getClickListener());
    }


    @Override
    public void showGroups(Group[] groups) {
        // btnOpenAll and btnCloseAll are shown only once groups arrive; groups are appended to
        // whatever the adapter already holds.
        getView().findViewById(R.id.btnOpenAll).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.btnCloseAll).setVisibility(View.VISIBLE);
        for (Group group : groups) {
            adapter.add(group);
        }
    }

    /**
     * Clearing every mark before selecting means the adapter ends up marking exactly the given
     * items rather than adding them to the old marks.
     */
    @Override
    public void showSelection(List<Object> selectedItems) {
        // 선택 해제
        adapter.deselectAll();

        // 선택 표시
        for (Object item : selectedItems) {
            adapter.select(item);
        }

        // 갱신
        adapter.notifyDataSetChanged();
    }

    /**
     * A group whose first board is already in the adapter counts as open, so repeated calls such
     * as those from expandAll add nothing twice. Boards go just below the group row: with the
     * group at index 2, boards b1 and b2 land at 3 and 4. If the group is the last row, or is
     * absent from an empty adapter so that indexOf gives -1 and the item count is 0, the boards
     * are appended instead.
     */
    @Override
    public void expandGroup(Group group, List<Object> selectedItems, boolean scroll) {

        // 비어 있거나 이미 펼쳐진 그룹이면 무시
        if (group.getBoards().length == 0 || adapter.indexOf(group.getBoards()[0]) != -1) {
            return;
        }

        // 선택한 그룹을 펼친다.
        int offset = adapter.indexOf(group);
        group.setOpen(true);
        adapter.notifyItemChanged(offset);

        // 선택한 그룹이 가장 마지막 그룹인가?
        boolean isLastGroup = offset == adapter.getItemCount() - 1;

        // 그룹 아래에 게시판을 추가한다.
        for (Board board : group.getBoards()) {
            if (isLastGroup) {
                adapter.add(board);
            } else {
                // The pre-increment puts each board directly after the one inserted before it.
                adapter.insert(++offset, board);
            }

            if (selectedItems.contains(board)) {
                adapter.select(board);
            }
        }

        if (scroll) {
            // Scrolls to the row just below the group, which is its first board.
            recyclerView.scrollToPosition(adapter.indexOf(group) + 1);
        }
    }

    /**
     * Replaces the whole list with a flat list of boards, such as search results, with no group
     * rows; boards found in selectedItems are marked.
     */
    @Override
    public void setGroupItems(List<Board> items, List<Object> selectedItems) {
        // Remove All
        adapter.clear();

        // Add new
        for (Board item : items) {
            adapter.add(item);

            // Select
            if (selectedItems.contains(item)) {
                adapter.select(item);
            }
        }
    }

    @Override
    public void collapseGroup(Group group) {
        group.setOpen(false);
        // The group row is updated so it redraws as closed before its boards are removed.
        adapter.update(group);

        for (Board board : group.getBoards()) {
            adapter.remove(board);
        }
    }

    @Override
    public void clearSearch() {
        inputText.setText("");
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard action cancels any pending delayed search and queues it again with zero
        // delay.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 0);
        return true;
    }

    @Override
    public void afterTextChanged(Editable s) {
        handler.removeMessages(0);
        // Each edit restarts a 500 ms delay, so the search runs only after typing pauses for half
        // a second.
        handler.sendEmptyMessageDelayed(0, 500);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * The Handler is created on the thread that constructs the fragment, and handleMessage reads
     * and changes views on that thread.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {

        // Text of the last search that ran; it starts null, so the first message always searches.
        private String lastText;

        @Override
        public void handleMessage(Message msg) {
            String text = inputText.getText().toString();

            // Skipping unchanged text stops a keyboard action that follows a finished delayed
            // search from running the same search again.
            if (text == null || text.equals(lastText)) {
                return;
            }

            presenter.searchBoards(getContext(), text);

            // Empty text brings back the bulk controls and dims the clear button to 0.25 alpha;
            // any query hides those controls while the result list, which has no group rows, is
            // shown.
            if (text.isEmpty()) {
                clearButton.setAlpha(0.25f);
                controlDivider.setVisibility(View.VISIBLE);
                controlLayout.setVisibility(View.VISIBLE);
            } else {
                clearButton.setAlpha(1.0f);
                controlDivider.setVisibility(View.GONE);
                controlLayout.setVisibility(View.GONE);
            }

            lastText = text;
        }
    };

}
