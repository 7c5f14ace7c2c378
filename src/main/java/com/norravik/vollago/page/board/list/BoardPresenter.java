/*
 * Connects BoardFragment to the repositories. onStart feeds sites to the view, openSite loads a
 * site's boards, and refreshLoginState decides how the account button looks. One shared click
 * listener turns adapter clicks into showSite or showBoard. For user-custom sites openSite keeps
 * the site's board sets, so a clicked board can be traced back to the site it came from.
 */
package com.norravik.vollago.page.board.list;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.norravik.vollago.util.Callback;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.BoardSet;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.net.HtmlFetcher;
import com.scglab.common.listadapter.RendererListener;
import com.scglab.common.listadapter.TypeCaster;

import java.util.List;

public class BoardPresenter implements BoardContract.Presenter {

    private final BoardContract.View view;
    private final BoardContract.Repository repository;

    /**
     * Set only by openSite for user-custom sites and null otherwise, in which case findBoardSet
     * returns null and showBoard falls back to currentSite.
     */
    private List<BoardSet> boardSets;

    /**
     * A different BoardRepository class from the one in this package, used here only to load the
     * login rule for a site.
     */
    private final com.norravik.vollago.page.board.BoardRepository ruleLoader;

    public BoardPresenter(BoardContract.View view) {
        this.ruleLoader = new com.norravik.vollago.page.board.BoardRepository();
        this.view = view;
        this.repository = new BoardRepository();
    }

    @Override
    public void onStart(Context context) {
        repository.loadSites(context, sites -> {
            // Null and empty site lists stop here, which showSites relies on when it falls back to
            // sites[0].
            if (sites == null || sites.length == 0) return;
            view.showSites(sites);
        });
    }

    @Override
    public void openSite(Context context, Site site) {
        Callback<Board[]> callback = boards -> view.showBoards(boards);
        if (site.isUserCustom()) {
            // The second callback stores the board sets for findBoardSet.
            repository.loadBoardsAndSets(context, site.getId(), callback, list-> {
                this.boardSets = list;
            });
        } else {
            this.boardSets = null;
            repository.loadBoards(context, site, callback);
        }
    }

    @Override
    public void refreshLoginState(Context context, Site site) {
        boolean needCheck = true;
        String sites = null;
        // A non-empty remote-config "login" value limits checks to sites whose id occurs in it as
        // a substring; an empty or unreadable value checks every site.
        try {
            sites = FirebaseRemoteConfig.getInstance().getString("login");
        } catch (Exception e) {

        }

        if (sites != null && !sites.isEmpty()) {
            Log.e("ROOEX" , sites);
            Log.e("ROOEX" , site.getId());
            needCheck = sites.contains(site.getId());
        }

        if (!needCheck) {
            view.setLoginState(false, false);
            return;
        }


        Log.v("COOKIE" ,  "false-false 1");
        // The icon is hidden while the rule loads, so a previous site's state is not shown. Then
        // it follows the rule's hasLogin, and finally the result of checkLogin.
        view.setLoginState(false, false);
        ruleLoader.refreshRule(context, site, (rule)->{
            if (rule == null) {
                view.setLoginState(false, false);
                Log.v("COOKIE" ,  "false-false 2");
                return;
            }


            Log.v("COOKIE" , rule.hasLogin() + "-false 3");
            view.setLoginState(rule.hasLogin(), false);
            if (rule.hasLogin()) {
                HtmlFetcher.checkLogin(context, site, (isLogin)->{
                    Log.v("COOKIE" , rule.hasLogin() + "-" + isLogin + " 4");
                    view.setLoginState(rule.hasLogin(), isLogin);
                });
            }
        });
    }

    @Override
    public RendererListener getAdapterListener() {
        return clickListener;
    }

    /**
     * Shared by the site and board adapters; whichever cast gives non-null decides whether a site
     * is selected or a board opened.
     */
    private final RendererListener clickListener = new RendererListener() {
        @Override
        public void onItemClick(Object item, View v) {
            Site newSite = TypeCaster.getInstance().cast(Site.class, item);
            if (newSite != null) {
                view.showSite(newSite);
            }

            Board board = TypeCaster.getInstance().cast(Board.class, item);
            if (board != null) {
                // The board's site is found through the board set with the same board id; with
                // boardSets null this passes null.
                view.showBoard(board, repository.findSite(v.getContext(), findBoardSet(board)));
            }

        }

        @Override
        public void onChildClick(Object item, View v, int viewId) {

        }

        @Override
        public void onItemLongClick(Object item, View v) {

        }

        @Override
        public void onChildLongClick(Object item, View v, int viewId) {

        }

        // Returns the first set whose board id matches, so an id shared by sets of two sites
        // resolves to the earlier set.
        private BoardSet findBoardSet(Board board) {
            if (boardSets == null) return null;
            for (BoardSet set : boardSets) {
                if (!board.getId().equals(set.getBoardId())) continue;
                return set;
            }
            return null;
        }
    };
}
