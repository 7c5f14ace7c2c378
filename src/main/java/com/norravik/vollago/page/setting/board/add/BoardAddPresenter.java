/*
 * Holds the selection logic of the board-add page, between the view and BoardAddDataSource.
 * loadGroups must run first: it reads the groups, turns stored board sets into the selection list
 * and per-group counts, and then asks the view to show them on the UI thread. Until groups is set,
 * search and the bulk actions return at once. The selection list mixes Board and Group objects,
 * and a group is added when all its boards are chosen and removed when any is not. Each user
 * change updates the view through showSelection and writes the chosen boards back through
 * saveSelection.
 */
package com.norravik.vollago.page.setting.board.add;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.norravik.vollago.R;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.BoardSet;
import com.norravik.vollago.model.Group;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.page.setting.board.swap.BoardSwapPresenter;
import com.norravik.vollago.store.BoardSetStore;
import com.norravik.vollago.store.UserBoardStore;
import com.norravik.vollago.util.Dialogs;
import com.norravik.vollago.util.TextConverter;
import com.scglab.common.listadapter.RendererListener;
import com.scglab.common.listadapter.TypeCaster;

import java.util.ArrayList;
import java.util.List;

public class BoardAddPresenter implements BoardSelectContract.Presenter {

    private final BoardSelectContract.View view;
    private final BoardSelectContract.Repository dataSource;
    private final Site site;

    /**
     * Null until the first fetch returns groups; findGroupOf and refreshView read it without a
     * null check.
     */
    private Group[] groups;
    /**
     * Holds Board and Group objects together; the view marks exactly these rows, and saveSelection
     * keeps only the boards.
     */
    private List<Object> selectedItems = new ArrayList<>();

    public BoardAddPresenter(BoardSelectContract.View view, Site site) {
        this.view = view;
        this.dataSource = new BoardAddDataSource();
        this.site = site;
    }

    /**
     * 그룹 정보 읽어오기
     */
    @Override
    public void loadGroups(Context context) {
        // 그룹 정보 Select 가져오기
        dataSource.fetchGroups(context, site, fetched -> {
            // A null or empty group array leaves the page as it is, and the view is not refreshed.
            if (fetched == null || fetched.length == 0) {
                return ;
            }

            groups = fetched;
            dataSource.fetchBoardSets(context, site, boardSets -> {
                if (boardSets != null) {
                    // 선택된 게시판 Set
                    for (BoardSet boardSet : boardSets) {
                        // The Board is built from the stored id alone and is matched through
                        // equals against group boards in findGroupOf and in the view.
                        Board board = new Board(boardSet.getBoardId());
                        // A board id stored more than once is added to the selection, and counted
                        // in its group, only once.
                        if (selectedItems.contains(board)) {
                            continue;
                        }
                        selectedItems.add(board);

                        Group group = findGroupOf(board);
                        if (group != null) {
                            group.incrementBoardSelectedCount();
                        }
                    }

                    // 그룹 선택 표시
                    List<Group> selectedGroups = new ArrayList<>();
                    // Collects each group that holds at least one chosen board, once, so
                    // updateGroupState can add the groups whose boards are all chosen.
                    for (Object item : selectedItems) {
                        if (!(item instanceof Board)) {
                            continue;
                        }

                        Board board = (Board) item;
                        Group group = findGroupOf(board);

                        if (group != null && !selectedGroups.contains(group)) {
                            selectedGroups.add(group);
                        }
                    }
                    for (Group group : selectedGroups) {
                        updateGroupState(group);
                    }
                }

                // Runs even when boardSets is null, so the groups still appear with nothing
                // chosen.
                refreshView();
            });
        });
    }

    /**
     * 게시판 이름 검색
     */
    @Override
    public void searchBoards(Context context, String text) {
        if (groups == null) {
            return;
        }

        List<Board> boards = new ArrayList<>();

        // Empty text clears the list, and refreshView rebuilds the normal group view, with every
        // group closed.
        if (text.isEmpty()) {
            for (Group group : expandedGroups) {
                group.setOpen(false);
            }
            // Clearing expandedGroups lets collapseAll and toggleGroup start again from every
            // group closed, which matches the rebuilt list.
            expandedGroups.clear();
            view.setGroupItems(boards, selectedItems);
            refreshView();
        } else {
            // When the query contains Chinese, both the query and every board name pass through
            // toPinyin before matching so they compare in the same form; otherwise names are
            // matched as they are.
            boolean converted = TextConverter.containsChinese(text);
            if (converted) {
                text = TextConverter.toPinyin(text);
            }

            for (Group group : groups) {
                for (Board board : group.getBoards()) {
                    String boardName = converted ? TextConverter.toPinyin(board.getName()) : board.getName();
                    // String.contains is case-sensitive: a board named Free Talk matches Talk but
                    // not talk.
                    if (boardName.contains(text)) {
                        boards.add(board);
                    }
                }
            }

            // 검색 결과 표시
            view.setGroupItems(boards, selectedItems);
        }
    }


    /**
     * 뷰 Refresh
     */
    private void refreshView() {
        // The data source callbacks arrive on a worker thread, so the view changes are posted to
        // the UI thread.
        view.getActivity().runOnUiThread(() -> {
            // With one group no group row is shown: expandGroup on an empty adapter appends that
            // group's boards directly and marks the chosen ones, so showSelection is not called.
            boolean singleGroup = groups.length == 1;

            if (singleGroup) {
                view.expandGroup(this.groups[0], selectedItems, false);
            } else {
                view.showGroups(groups);
                view.showSelection(selectedItems);
            }
        });
    }


    private final RendererListener itemListener = new RendererListener() {
        @Override
        public void onChildClick(Object item, View view, int viewId) {
            // The control button on a group row flips that group's whole selection and saves it;
            // the delete icon on a board row opens a confirmation dialog.
            if (viewId == R.id.btnControl) {
                // Each cast result is null-checked, so a click acts only when the item is of the
                // expected type.
                Group group = TypeCaster.getInstance().cast(Group.class, item);
                if (group != null) {
                    toggleGroupSelection(group);
                    saveSelection(view.getContext());
                }
            } else if (viewId == R.id.imgDelete) {
                Board board = TypeCaster.getInstance().cast(Board.class, item);
                if (board != null) {
                    Resources res = view.getResources();
                    Dialogs.showAlert(view.getContext(),
                            res.getString(R.string.site_board_add_delete_title),
                            String.format(res.getString(R.string.site_board_add_delete_message), board.getName()),
                            true,
                            new Dialogs.ButtonSpec[]{
                                    new Dialogs.ButtonSpec(res.getString(R.string.delete), (dialog, which) -> {
                                        // 게시판 선택 제거 => 저장: only a chosen board has a choice to
                                        // remove; toggling an unchosen one would choose it.
                                        if (selectedItems.contains(board)) {
                                            toggleBoard(board);
                                        }
                                        saveSelection(view.getContext());

                                        // 사용자 게시판 제거
                                        BoardSetStore.getInstance().deleteUserCustom(view.getContext(), site.getId(), board.getId());
                                        UserBoardStore.getInstance().delete(view.getContext(), site, board);

                                        // 화면 Refresh
                                        BoardAddPresenter.this.view.getActivity().startActivity(BoardAddPresenter.this.view.getActivity().getIntent());
                                        // The activity is relaunched with its own intent and
                                        // finished so the list is rebuilt without the deleted
                                        // board; BoardAddPresenter.this.view is written out
                                        // because the listener's view parameter hides the field.
                                        BoardAddPresenter.this.view.getActivity().finish();
                                    }),
                                    new Dialogs.ButtonSpec(res.getString(R.string.close), null)
                            }
                    );
                }
            }
        }

        @Override
        public void onItemClick(Object item, View view) {
            // A click on a group row only opens or closes it, while a click on a board row flips
            // its selection and saves.
            Group group = TypeCaster.getInstance().cast(Group.class, item);
            if (group != null) {
                toggleGroup(group);
            }

            Board board = TypeCaster.getInstance().cast(Board.class, item);
            if (board != null) {
                toggleBoard(board);
                saveSelection(view.getContext());
            }

        }

        @Override
        public void onItemLongClick(Object item, View view) { }

        @Override
        public void onChildLongClick(Object item, View view, int viewId) { }
    };

    @Override
    public RendererListener getListener() {
        return itemListener;
    }



    /**
     * The lambda's view parameter is the clicked button, so the presenter's own view field is
     * reached through BoardAddPresenter.this.
     */
    private final View.OnClickListener clickListener = view -> {
        switch (view.getId()) {
            case R.id.btnOpenAll:
                expandAll();
                break;
            case R.id.btnCloseAll:
                collapseAll();
                break;
            case R.id.btnCheckAll:
                selectAll(view.getContext());
                break;
            case R.id.btnUnCheckAll:
                deselectAll(view.getContext());
                break;
            case R.id.imgClear:
                BoardAddPresenter.this.view.clearSearch();
                break;
            default:
                break;
        }
    };

    @Override
    public View.OnClickListener getClickListener() {
        return clickListener;
    }


    /**
     * ALL 선택
     */
    private void selectAll(Context context) {
        // 게시판 그룹이 추가되지 않은 상태
        if (groups == null) {
            return;
        }

        // The selection is rebuilt from scratch, so each group and board appears once and each
        // group's count is set to its board total.
        selectedItems.clear();
        for (Group group : groups) {
            group.setBoardSelectedCount(group.getBoards().length);
            selectedItems.add(group);

            for (Board board : group.getBoards()) {
                selectedItems.add(board);
            }
        }

        view.showSelection(selectedItems);

        // 선택 정보 저장하기
        saveSelection(context);
    }

    /**
     * ALL 선택 해제
     */
    private void deselectAll(Context context) {
        // 게시판 그룹이 추가되지 않은 상태
        if (groups == null) {
            return;
        }

        selectedItems.clear();

        // Each group's chosen-board count drops to zero to match the now empty list.
        for (Group group : groups) {
            group.setBoardSelectedCount(0);
        }

        view.showSelection(selectedItems);

        // 선택 정보 저장하기
        saveSelection(context);
    }

    /**
     * Groups expanded through this presenter. collapseAll collapses only these. expandGroup skips
     * groups that are already open, so expandAll can run repeatedly.
     */
    private List<Group> expandedGroups = new ArrayList<>();

    /**
     * ALL 펼치기
     */
    private void expandAll() {
        // 게시판 그룹이 추가되지 않은 상태
        if (groups == null) {
            return;
        }

        // 그룹 펼치기
        for (Group group : groups) {
            // The contains check keeps expandedGroups free of duplicates, so collapseAll collapses
            // each group once.
            if (!expandedGroups.contains(group)) {
                expandedGroups.add(group);
            }

            view.expandGroup(group, selectedItems, false);
        }
    }

    /**
     * ALL 접기
     */
    private void collapseAll() {
        if (expandedGroups.size() == 0) {
            return;
        }

        // 그룹 접기
        for (Group group : expandedGroups) {
            view.collapseGroup(group);
        }

        // Cleared only after the loop, because removing items during the for-each would throw
        // ConcurrentModificationException.
        expandedGroups.clear();
    }


    /**
     * 그룹 Click시, 그룹 펼치기/접기 처리
     */
    private void toggleGroup(Group group) {
        // 그룹 펼쳐져 있는 상태면, 그룹 접어주기
        if (expandedGroups.contains(group)) {
            // Membership in expandedGroups, not the group's own open flag, decides which way the
            // toggle goes.
            expandedGroups.remove(group);
            view.collapseGroup(group);
        }

        // 그룹 접혀있음을 확인. 그룹 펼쳐주기
        else {
            expandedGroups.add(group);
            // Expanding from a click scrolls the list so the group's first board comes into view.
            view.expandGroup(group, selectedItems, true);
        }
    }

    /**
     * 보드 클릭 처리
     */
    private void toggleBoard(Board board) {
        // 선택한 보드 선택 표시하기
        boolean selected = !selectedItems.remove(board);
        // remove returns true when the board was chosen, so selected holds its new state: a chosen
        // board is dropped and an unchosen one is added back.
        if (selected) {
            selectedItems.add(board);
        }

        // 만약 같은 그룹내의 모든 보드가 모두 체크된 상태면, 그룹의 체크 표시 설정하기
        updateGroupState(findGroupOf(board));

        // 선택된 보드 카운트 업데이트
        Group group = findGroupOf(board);
        // The count moves by one after updateGroupState has already set group membership from the
        // selection list.
        if (group != null) {
            if (selected) {
                group.incrementBoardSelectedCount();
            } else {
                group.decrementBoardSelectedCount();
            }
        }

        view.showSelection(selectedItems);
    }

    /**
     * 그룹 선택 처리
     */
    private void toggleGroupSelection(Group group) {

        // The group's count is set to all of its boards or to zero, and each board whose state
        // differs from the group's is then added or removed, so the boards end up matching the
        // group.
        boolean selected = !selectedItems.remove(group);
        if (selected) {
            selectedItems.add(group);
            group.setBoardSelectedCount(group.getBoards().length);

        } else {
            group.setBoardSelectedCount(0);
        }

        // 그룹 선택시, 그 그룹내의 모든 보드들의 선택 상태를 설정한다
        for (Board board : group.getBoards()) {
            if (selected != selectedItems.contains(board)) {
                if (selected) {
                    selectedItems.add(board);
                } else {
                    selectedItems.remove(board);
                }
            }
        }

        view.showSelection(selectedItems);
    }

    /**
     * 게시판 -> 그룹 조사
     */
    private Group findGroupOf(Board board) {
        // Linear search over every group that returns the first group holding an equal board, or
        // null.
        for (Group group : groups) {
            for (Board other : group.getBoards()) {
                if (board.equals(other)) {
                    return group;
                }
            }
        }
        return null;
    }

    /**
     * 그룹이 선택되었는지 여부 처리
     */
    private void updateGroupState(Group group) {
        if (group == null) {
            return;
        }

        // Each chosen board adds 1 and each unchosen one subtracts 1, so the magnitude equals the
        // board count only when all boards share one state. With 3 boards, all chosen gives 3 and
        // adds the group, none chosen gives -3 and removes it, and two chosen gives 1 and removes
        // it. A group with no boards gives 0 and is removed.
        int boardSelectedState = 0;
        for (Board board : group.getBoards()) {
            boardSelectedState += selectedItems.contains(board) ? 1 : -1;
        }
        if ((Math.abs(boardSelectedState) == group.getBoards().length)) {
            if (boardSelectedState > 0) {
                selectedItems.add(group);
            } else {
                selectedItems.remove(group);
            }

        } else {
            selectedItems.remove(group);
        }
    }


    /**
     * 설정 정보 저장하기
     */
    private void saveSelection(Context context) {
        List<BoardSet> boardSets = new ArrayList<>();
        // Only boards are saved; a chosen group follows from its boards and is rebuilt from them
        // by loadGroups.
        for (Object item : selectedItems) {
            if (!(item instanceof Board)) {
                continue;
            }
            boardSets.add(new BoardSet(0, site.getId(), site.getId(), ((Board) item).getId()));
        }
        // Boards go out in selection-list order, which saveBoardSets reorders so stored boards
        // keep their place; once that write completes, BoardSwapPresenter.sendInvalidate is called
        // with the same context.
        dataSource.saveBoardSets(context, site, boardSets, result -> BoardSwapPresenter.sendInvalidate(context));
    }


}
