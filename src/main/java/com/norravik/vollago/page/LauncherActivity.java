/*
 * Picks the site and board the app opens on, then sends the user to the terms screen or the board
 * screen and finishes itself. Sites are loaded first, then that site's boards, then the site's
 * rule, each step running from the callback of the one before. Any step that comes back empty
 * shows a toast and closes the launcher.
 */
package com.norravik.vollago.page;

import android.app.Activity;
import android.os.Bundle;

import com.norravik.vollago.R;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.Group;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.page.board.BoardActivity;
import com.norravik.vollago.page.board.list.BoardRepository;
import com.norravik.vollago.page.eula.EulaActivity;
import com.norravik.vollago.store.LocalCache;
import com.norravik.vollago.util.Dialogs;

/**
 * The app's start: loads the sites, takes the first visible site that is not a user group and its
 * first board, then shows the terms until they are accepted, else the board screen.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BoardRepository repository = new BoardRepository();
        repository.loadSites(this, sites -> {
            Site site = null;
            // Stops at the first site that is neither hidden nor user-made. For [hidden, custom,
            // A, B] it gives A. A null array leaves site null.
            for (int i = 0; sites != null && i < sites.length && site == null; i++) {
                site = sites[i].isHide() || sites[i].isUserCustom() ? null : sites[i];
            }
            if (site == null) {
                fail(R.string.message_error_load_fail);
                return;
            }

            // The lambdas below need a final copy of the chosen site.
            final Site first = site;
            repository.loadBoards(this, first, boards -> new Thread(() -> {
                // The boards the user picked come first; with none, the first board of the cached
                // groups is used.
                Board board = boards != null && boards.length > 0 ? boards[0] : firstBoard(first);
                // startActivity and finish must run on the main thread, so the result goes back
                // there.
                runOnUiThread(() -> open(first, board));
            }).start());
        });
    }

    /**
     * Before the user has chosen boards for the site, its first board in the server's groups, which
     * loadBoards cached before it called back. LocalCache reads the database here, so this runs
     * off the main thread.
     */
    private Board firstBoard(Site site) {
        Group[] groups = LocalCache.getGroup(this, site);
        // Only the first group is looked at. If it has no boards, the result is null even when
        // later groups have some, and open then fails.
        return groups != null && groups.length > 0 && groups[0].getBoards().length > 0 ? groups[0].getBoards()[0] : null;
    }

    private void open(Site site, Board board) {
        if (board == null) {
            fail(R.string.message_error_load_fail);
            return;
        }

        // Until the terms are accepted, the terms screen gets the chosen site and board so it can
        // go on from there.
        if (!LocalCache.getEula(this)) {
            startActivity(EulaActivity.createIntent(this, site, board));
            finish();
            return;
        }

        // This is the board package's repository, a different class from the list repository used
        // in onCreate.
        new com.norravik.vollago.page.board.BoardRepository().loadRule(this, site, rule -> {
            if (rule == null) {
                fail(R.string.message_error_rule_fail);
                return;
            }
            startActivity(BoardActivity.createIntent(this, site, board, rule));
            finish();
        });
    }

    /**
     * Shows the message, then closes the launcher without opening another screen.
     */
    private void fail(int message) {
        Dialogs.showToast(this, message);
        finish();
    }
}
