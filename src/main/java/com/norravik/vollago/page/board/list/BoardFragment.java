/*
 * Shows a grid of sites and the board list of the selected site, and hands a chosen board to a
 * Listener, sometimes only after an interstitial ad closes. A BoardPresenter created in
 * onViewCreated drives the view. loadBoards asks it for sites, showSites picks the current site,
 * and showSite asks for that site's boards and login state. The presenter answers through
 * showBoards and setLoginState. currentSite is the state most methods read, so showSite must have
 * run before any board, login or board-setting action. Results from the settings, board-setting
 * and search screens come back through onActivityResult by request code and reload or reselect as
 * needed.
 */
package com.norravik.vollago.page.board.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.norravik.vollago.R;
import com.norravik.vollago.upgrade.Navigator;
import com.norravik.vollago.upgrade.UpgradeScreen;
import com.norravik.vollago.util.AdUtils;
import com.norravik.vollago.util.Callback;
import com.norravik.vollago.util.Dialogs;
import com.norravik.vollago.util.ListDecorations;
import com.norravik.vollago.util.ThemeUtils;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.net.HtmlFetcher;
import com.norravik.vollago.page.bookmark.BookmarkActivity;
import com.norravik.vollago.page.board.list.renderer.BoardHolder;
import com.norravik.vollago.page.board.list.renderer.SiteHolder;
import com.norravik.vollago.page.readpost.ReadPostActivity;
import com.norravik.vollago.page.savepost.SavePostActivity;
import com.norravik.vollago.page.search.board.BoardSearchActivity;
import com.norravik.vollago.page.setting.SettingActivity;
import com.norravik.vollago.page.setting.board.BoardSettingActivity;
import com.norravik.vollago.store.SiteCookieStore;
import com.norravik.vollago.store.UserSetting;
import com.scglab.common.listadapter.RendererAdapter;
import com.scglab.common.listadapter.RendererFactory;

import okhttp3.HttpUrl;

public class BoardFragment extends Fragment
        implements View.OnClickListener, BoardContract.View {

    /**
     * Implemented by the host. onBoardSelected receives the site the board belongs to, which for
     * user-custom sites is a resolved site rather than currentSite. onSettingsChanged fires after
     * theme or font changes.
     */
    public interface Listener {
        void onSettingsChanged();
        void onBoardSelected(Site site, Board board);
    }

    /**
     * Created in onViewCreated; both adapters take their click listener from it, so it must exist
     * before the list setup runs.
     */
    private BoardContract.Presenter presenter;

    private View addButton;

    private View favoriteGroupText;

    private View boardSettingButton;

    private RecyclerView boardRecycler;

    private RecyclerView siteRecycler;
    private GridLayoutManager siteLayoutManager;

    private RendererAdapter siteAdapter;
    private RendererAdapter boardAdapter;

    /**
     * The board selection held while an interstitial is on screen; onAdClosed passes this pair to
     * the listener.
     */
    private Site pendingSite;
    private Board pendingBoard;

    private InterstitialAd interstitialAd;

    private Listener listener;
    /**
     * Null until the first showSite; showBoard, login, logout and openBoardSetting all dereference
     * it.
     */
    private Site currentSite;

    /**
     * Last value given to setLoginState; the account button uses it to choose between logout and
     * login.
     */
    private boolean loggedIn = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_site, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the setup methods call presenter.getAdapterListener(), and loadBoards can
        // reach showSites, which needs siteAdapter to exist.
        presenter = new BoardPresenter(this);
        bindViews();
        setupBoardList();
        setupSiteList();
        loadInterstitialAd();
        loadBoards();
    }

    @Override
    public void onActivityResult(int requestCode, int result, Intent data) {
        super.onActivityResult(requestCode, result, data);
        // 1025 comes from the settings button, 1026 from openBoardSetting and 1027 from board
        // search.
        switch (requestCode) {
            case 1024:
                loadBoards();
                break;
            case 1025:
                // The site grid is re-laid out on every return from settings, because it reads
                // column and row counts from UserSetting; sites are reloaded only when
                // SettingActivity reports a site setting.
                updateSiteLayout();
                if (SettingActivity.isSiteSetting(data)) {
                    loadBoards();
                }
                if (SettingActivity.isFontSetting(data) && this.listener != null) {
                    this.listener.onSettingsChanged();
                }
                break;
            case 1026 :
                // Clearing currentSite first makes showSite skip the deselect step and reselect
                // the same site, which reloads its boards after board settings were edited.
                Site site = currentSite;
                currentSite = null;
                showSite(site);
                break;

            case 1027 :
                // Reloads the lists if search changed favourites. If search returned both a site
                // and a board, it opens that board with the returned site, so the listener gets
                // that site rather than currentSite.
                getActivity().runOnUiThread(()->{
                    if (data.getBooleanExtra("EXTRA_FAV_CHANGED", false)) {
                        loadBoards();
                    }
                    if (data.hasExtra("EXTRA_SITE") && data.hasExtra("EXTRA_BOARD")) {
                        showBoard(
                                data.getParcelableExtra("EXTRA_BOARD"),
                                data.getParcelableExtra("EXTRA_SITE"));
                    }
                });
                break;
        }
    }

    @Override
    public void showSites(Site[] sites) {
        // The adapter is rebuilt from scratch, so each call fully replaces the shown sites.
        siteAdapter.clear();
        // hasCurrentSite is true whenever a site is already selected. isCurrentShow ends true only
        // if that site is still among the visible ones.
        boolean isCurrentShow = false;

        boolean hasCurrentSite = currentSite != null;
        // Example: sites A (hidden), B, C with C current gives the adapter B and C, isCurrentShow
        // true, and C is reselected; had A been current, B would be selected instead.
        for (Site site : sites) {
            if (!site.isHide()) {
                siteAdapter.add(site);
                if (hasCurrentSite && currentSite.equals(site)) {
                    isCurrentShow = true;
                }
            }
        }

        // Falls back to the first site shown, or with every site hidden to the first entry of the
        // full array. The presenter drops null and empty arrays before calling this.
        Site first = siteAdapter.getItemCount() > 0 ? (Site) siteAdapter.getItem(0) : sites[0];
        if (currentSite == null) {
            showSite(first);
        } else if(isCurrentShow) {
            showSite(currentSite);
        } else {
            showSite(first);
        }

        // Runs after the adapter is filled, because the row cap depends on the item count.
        updateSiteLayout();
    }

    @Override
    public void showBoards(Board[] boards) {
        // Board results can arrive on a repository worker thread, so the update is posted to the
        // UI thread and dropped when the activity is gone.
        if (getActivity() == null) return;
        if (getActivity().isFinishing() || getActivity().isDestroyed()) return;
        getActivity().runOnUiThread(()-> {
            // Empty result: a normal site offers the add button, which opens board setting, and a
            // user-custom site shows the favourite-group text instead. The setting button is made
            // INVISIBLE, so it keeps its space in the layout.
            if (boards == null || boards.length == 0) {
                addButton.setVisibility(currentSite.isUserCustom() ? View.GONE : View.VISIBLE);
                favoriteGroupText.setVisibility(currentSite.isUserCustom() ? View.VISIBLE : View.GONE);
                boardSettingButton.setVisibility(View.INVISIBLE);
                boardRecycler.setVisibility(View.GONE);
            } else {
                addButton.setVisibility(View.GONE);
                favoriteGroupText.setVisibility(View.GONE);
                boardSettingButton.setVisibility(View.VISIBLE);
                boardRecycler.setVisibility(View.VISIBLE);

                // Boards replace the previous list, and scrolling to 0 starts a newly shown list
                // at its first board.
                boardAdapter.clear();
                for (Board board : boards) {
                    boardAdapter.add(board);
                }
                boardRecycler.scrollToPosition(0);
            }
        });
    }

    @Override
    public void showSite(Site site) {
        // The previous site is deselected and redrawn before the new one is selected, so only one
        // site appears selected.
        if (currentSite != null) {
            siteAdapter.deselect(currentSite);
            siteAdapter.update(currentSite);
        }

        siteAdapter.select(site);
        siteAdapter.update(site);

        currentSite = site;
        // Cleared at once so the previous site's boards do not stay visible while the presenter
        // loads the new ones.
        boardAdapter.clear();
        presenter.openSite(getContext(), site);

        TextView tv = getView().findViewById(R.id.txtTitle);
        tv.setText(site.getName());

        // The whole fragment takes the site's configured colour as its background.
        int color = site.getConfig(getContext()).getColor();
        getView().setBackgroundColor(color);

        // Check login state of the site
        if (!site.isUserCustom()) {
            // User-custom sites are skipped, so the account button keeps whatever state it had.
            presenter.refreshLoginState(getContext(), site);
        }
    }

    @Override
    public void showBoard(Board board, Site newSite) {
        // Without a listener the click is ignored, and no ad is shown or loaded.
        if (listener == null) return;

        // When the user has not upgraded and an interstitial is loaded and enabled, the selection
        // is parked and the ad shown; delivery then happens in onAdClosed. Otherwise delivery is
        // immediate.
        Navigator.getInstance().checkUpgrade(getActivity(), new UpgradeScreen(), upgraded -> {
            if (!upgraded) {
                if (interstitialAd.isLoaded() && AdUtils.isEnabled(R.string.admob_interstitial)) {
                    pendingBoard = board;
                    // A user-custom site mixes boards from several sites, so the site resolved by
                    // the presenter is used, as is the site board search returned with its board.
                    // On a user-custom site it can be null when no board set matched.
                    if (currentSite.isUserCustom() || newSite != null) {
                        pendingSite = newSite;
                    } else {
                        pendingSite = currentSite;
                    }
                    interstitialAd.show();
                    return;
                }
                // No ad was ready, so one is requested for the next selection and this board is
                // delivered straight away.
                loadInterstitialAd();
            }

            // Same site choice as the parked case: the resolved site for user-custom sites or
            // search results, otherwise currentSite.
            if (currentSite.isUserCustom() || newSite != null) {
                listener.onBoardSelected(newSite, board);
            } else {
                listener.onBoardSelected(currentSite, board);
            }
        });

    }

    @Override
    public void setLoginState(boolean loginSupported, boolean loggedIn) {
        // Stored before the activity checks, so the account button acts on the latest state even
        // when the icon update is skipped.
        this.loggedIn = loggedIn;

        if (getActivity() == null) return;
        if (getActivity().isFinishing() || getActivity().isDestroyed()) return;
        getActivity().runOnUiThread(()-> {
            // The view can be destroyed between posting this runnable and running it.
            if (getView() == null) return;
            Log.e("COOKIE", loginSupported + " / " + loggedIn);
            ImageButton icon = getView().findViewById(R.id.btnAccount);
            // Shown only when the site supports login, with the logged-in image when loggedIn.
            if (loginSupported) {
                icon.setVisibility(View.VISIBLE);
                if (loggedIn) {
                    icon.setImageResource(R.drawable.ic_account_logged);
                } else {
                    icon.setImageResource(R.drawable.ic_account);
                }
            } else {
                icon.setVisibility(View.GONE);
            }
        });
    }

    private void startLogin() {
        // Runs when HtmlFetcher.login finishes: hides the progress dialog, shows a toast and sets
        // the icon. loginSupported is passed as true because login was only offered on a site that
        // supports it.
        final Callback<Boolean> callback = (result)->{
            getActivity().runOnUiThread(()-> {
                Dialogs.hideProgress();
                if (result) {
                    Dialogs.showToast(getContext(), R.string.login_result_login);
                    setLoginState(true, true);
                } else {
                    Dialogs.showToast(getContext(), R.string.login_error_login);
                    setLoginState(true, false);
                }
            });
        };

        // The login dialog returns the id at index 0 and the password at index 1; the progress
        // dialog stays up until the login callback hides it.
        final Callback<String[]> result = (strings)-> {
            String id = strings[0];
            String password = strings[1];
            Dialogs.showProgress(getContext(), null);
            HtmlFetcher.login(getContext(), currentSite, id, password, callback);
        };
        Dialogs.showLoginDialog(getContext(), currentSite, result);

    }

    private void startLogout() {
        // A confirm dialog titled with the site name: the logout button clears the site's cookies,
        // and the close button has no action.
        Dialogs.showAlert(getContext(),
                String.format(getString(R.string.login_out_title), currentSite.getName()),
                getString(R.string.login_out_message), false,
                new Dialogs.ButtonSpec[]{new Dialogs.ButtonSpec(getString(R.string.logout), (dialog, which) -> {
                    // Logging out means deleting the cookies stored for the site's domain (the jar's key,
                    // its top private domain). The icon then returns to the logged-out image.
                    SiteCookieStore.getInstance().delete(getContext(), HttpUrl.parse("http://" + currentSite.getDomain()).topPrivateDomain(), (value) -> {
                        setLoginState(true, false);
                        Dialogs.showToast(getContext(), R.string.login_result_logout);
                    });
                }),
                new Dialogs.ButtonSpec(getString(R.string.close), null)});
    }

    /**
     * Public entry point. presenter.onStart loads the sites, and through showSites and showSite
     * the boards of the selected site follow.
     */
    public void loadBoards() {
        presenter.onStart(getContext());
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    // INTERNAL

    private void bindViews() {
        addButton = getView().findViewById(R.id.btnAdd);
        addButton.setOnClickListener(this);

        boardSettingButton = getView().findViewById(R.id.btnBoardSetting);
        boardSettingButton.setOnClickListener(this);

        favoriteGroupText = getView().findViewById(R.id.txtFavoriteGroup);

        // Only one theme toggle is shown: in night theme btnNight is hidden, leaving btnDay to
        // switch back, and the reverse in day theme.
        if (UserSetting.isNightTheme(getContext())) {
            getView().findViewById(R.id.btnNight).setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.btnDay).setVisibility(View.GONE);
        }

        // The status-bar spacer is hidden in fullscreen and otherwise sized to the status bar
        // height.
        getView().findViewById(R.id.viewStatus).setVisibility(
                UserSetting.isFullscreen(getContext()) ? View.GONE : View.VISIBLE);
        getView().findViewById(R.id.viewStatus).getLayoutParams().height =
                (int)ThemeUtils.getStatusBarHeight(getContext());

        getView().findViewById(R.id.btnAccount).setOnClickListener(this);
        getView().findViewById(R.id.btnBoardSetting).setOnClickListener(this);
        getView().findViewById(R.id.btnAPI).setOnClickListener(this);
        getView().findViewById(R.id.btnBookmark).setOnClickListener(this);
        getView().findViewById(R.id.btnReadPost).setOnClickListener(this);
        getView().findViewById(R.id.btnSavePost).setOnClickListener(this);
        getView().findViewById(R.id.btnDay).setOnClickListener(this);
        getView().findViewById(R.id.btnNight).setOnClickListener(this);
        getView().findViewById(R.id.btnSearch).setOnClickListener(this);
        getView().findViewById(R.id.btnSetting).setOnClickListener(this);
    }

    private void setupBoardList() {
        // One holder type per list; board clicks go to the presenter's listener, which calls
        // showBoard.
        RendererFactory typeFactory = new RendererFactory();
        typeFactory.register(BoardHolder.class, R.layout.renderer_navi_board);
        boardAdapter = new RendererAdapter(typeFactory);
        boardAdapter.setListener(presenter.getAdapterListener());

        boardRecycler = getView().findViewById(R.id.recyclerViewBoard);
        ListDecorations.addDivider(boardRecycler, R.drawable.list_divider_dark);
        boardRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        boardRecycler.setAdapter(boardAdapter);
    }

    private void setupSiteList() {
        RendererFactory typeFactory = new RendererFactory();
        typeFactory.register(SiteHolder.class, R.layout.renderer_navi_site);

        this.siteAdapter = new RendererAdapter(typeFactory);
        this.siteAdapter.setListener(presenter.getAdapterListener());
        // Stable ids let the adapter redraw a single site when update is called during select or
        // deselect.
        this.siteAdapter.setHasStableIds(true);


        siteLayoutManager = new GridLayoutManager(getContext(), UserSetting.getSiteColCount(getContext()));
        siteRecycler = getView().findViewById(R.id.recyclerViewSite);
        siteRecycler.setLayoutManager(siteLayoutManager);
        siteRecycler.setAdapter(siteAdapter);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)siteRecycler.getLayoutParams();
        // Initial height of two site rows; updateSiteLayout later replaces these params.
        params.height = (int)(getResources().getDimension(R.dimen.height_site) * 2);
        siteRecycler.setLayoutParams(params);
    }

    /**
     * Applies the column count and limits the grid height to the configured rows, capped by the
     * rows actually needed.
     */
    private void updateSiteLayout() {
        int colCount = UserSetting.getSiteColCount(getContext());
        siteLayoutManager.setSpanCount(colCount);

        int rowCount = UserSetting.getSiteRowCount(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // A row setting of 0 or less leaves WRAP_CONTENT, so every row shows. Example: 3 rows, 4
        // columns and 6 sites give ceil(6/4) = 2, so the height is twice height_site. With no
        // sites the setting is used as is.
        if (rowCount > 0) {
            if (siteAdapter.getItemCount() > 0) {
                rowCount = Math.min(
                        rowCount,
                        (int)Math.ceil(siteAdapter.getItemCount() / (float) colCount));
            }

            params.height = (int)(getResources().getDimension(R.dimen.height_site) * rowCount);
        }
        siteRecycler.setLayoutParams(params);
    }

    private void loadInterstitialAd() {
        // The ad object and its close handler are created once. Later calls only request a new ad,
        // and only when ads are enabled and the user has not upgraded.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(getContext());
            interstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Delivers the parked selection, then preloads the next ad unless the user has
                    // upgraded.
                    listener.onBoardSelected(pendingSite, pendingBoard);
                    Navigator.getInstance().checkUpgrade(getActivity(), new UpgradeScreen(), upgraded -> {
                        if (!upgraded) {
                            interstitialAd.loadAd(new AdRequest.Builder().build());
                        }
                    });
                }
            });
        }

        if (AdUtils.isEnabled(getContext())) {
            Navigator.getInstance().checkUpgrade(getActivity(), new UpgradeScreen(), upgraded -> {
                if (!upgraded) {
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });
        }
    }

    private void openBoardSetting() {
        Intent intent = BoardSettingActivity.newIntent(getContext(), currentSite, 0);
        // The result returns as request code 1026, which reselects currentSite.
        startActivityForResult(intent, 1026);
    }

    // EVENT

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The add button shown for an empty list and the setting button both open board
            // setting for currentSite.
            case R.id.btnAdd:
            case R.id.btnBoardSetting:
                openBoardSetting();
                break;
            case R.id.btnSetting:
                Intent intent = new Intent(getContext(), SettingActivity.class);
                startActivityForResult(intent, 1025);
                break;
            case R.id.btnSearch:
                startActivityForResult(new Intent(getContext(), BoardSearchActivity.class),
                        1027);
                break;
            case R.id.btnDay:
                // The theme choice is saved first, then the listener is told, so the host applies
                // it.
                UserSetting.setIsNightTheme(getContext(), false);
                if (this.listener != null) {
                    this.listener.onSettingsChanged();
                }
                break;
            case R.id.btnNight:
                UserSetting.setIsNightTheme(getContext(), true);
                if (this.listener != null) {
                    this.listener.onSettingsChanged();
                }
                break;
            case R.id.btnReadPost:
                startActivity(new Intent(getContext(), ReadPostActivity.class));
                break;
            case R.id.btnSavePost:
                startActivity(new Intent(getContext(), SavePostActivity.class));
                break;
            case R.id.btnBookmark:
                startActivity(new Intent(getContext(), BookmarkActivity.class));
                break;
            case R.id.btnAccount:
                // The account button logs out when logged in, otherwise it starts the login
                // dialog.
                if (loggedIn) {
                    startLogout();
                } else {
                    startLogin();
                }
                break;
        }
    }
}
