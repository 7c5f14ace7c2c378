/*
 * Exercises the block, board set, board name and user board stores against the test database and
 * site cache that StoreTestBase sets up. Writes the stores queue are finished with drain() before
 * reading. Reads run either directly on a worker thread through onWorker or through a callback
 * collected by await. Each test reads back what it wrote and, where a store feeds LocalCache,
 * checks the cached groups and boards.
 */
package com.norravik.vollago.store;

import com.norravik.vollago.R;
import com.norravik.vollago.model.Block;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.BoardSet;
import com.norravik.vollago.model.BoardSetting;
import com.norravik.vollago.model.Group;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.model.UserBoard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Blocks, board sets, board names and user boards. */
@RunWith(RobolectricTestRunner.class)
public class BoardStoresTest extends StoreTestBase {
    private final Site site = site("s1");
    private final Board board1 = board("b1", "Board 1");

    private static List<String> boardIds(List<BoardSet> sets) {
        List<String> ids = new ArrayList<>();
        // Formats each set as selector/boardId. The selector is the site id for a site's own sets
        // and the group name for user groups, for example Later/b1.
        for (BoardSet set : sets) ids.add(set.getSelector() + "/" + set.getBoardId());
        return ids;
    }

    @Test
    public void siteWideBlocksComeFirstAndAreDeletedApartFromBoardBlocks() throws Exception {
        BlockStore store = BlockStore.getInstance();
        store.add(context, new Block("s1", null, "Spam", 0));
        store.add(context, new Block("s1", "b1", "ads", 0));
        store.add(context, new Block("s1", "b1", "spam", 0));
        store.add(context, new Block("s1", "b1", "UserX", 1));
        store.add(context, new Block("s1", "b2", "other", 0));
        drain();

        // The merged read comes back lowercased, with site-wide words first. The site-wide Spam
        // and b1's spam become one spam, and b2's block is left out. Blocks added with 1 as the
        // last argument land in the second list.
        List<String>[] merged = onWorker(() -> store.getAll(context, "s1", "b1"));
        assertEquals(Arrays.asList("spam", "ads"), merged[0]);
        assertEquals(Collections.singletonList("userx"), merged[1]);

        // With the type given, index 0 holds the site-wide entries and index 1 the board's: here
        // spam before ads, the reverse of their insertion.
        List[] words = onWorker(() -> store.getAll(context, "s1", "b1", 0));
        assertEquals(Collections.singletonList("spam"), words[0]);
        assertEquals(Arrays.asList("spam", "ads"), words[1]);

        // A null board deletes only the site-wide blocks of that type. The board's ads is deleted
        // separately, and drain finishes both before the read.
        store.deleteAll(context, "s1", null, 0);
        store.delete(context, "s1", "b1", "ads", 0);
        drain();
        words = onWorker(() -> store.getAll(context, "s1", "b1", 0));
        assertTrue(words[0].isEmpty());
        assertEquals(Collections.singletonList("spam"), words[1]);
    }

    @Test
    public void boardSetsOfASiteAndOfUserGroups() throws Exception {
        BoardSetStore store = BoardSetStore.getInstance();
        onWorker(() -> {
            store.replace(context, "s1", Arrays.asList(new BoardSet(0, "s1", "s1", "b1"), new BoardSet(0, "s1", "s1", "b2")));
            // The second replace swaps out the whole site set, and getAll returns the new list's
            // order.
            store.replace(context, "s1", Arrays.asList(new BoardSet(0, "s1", "s1", "b2"), new BoardSet(0, "s1", "s1", "b1")));
            return null;
        });
        List<BoardSet> chosen = await(callback -> store.getAll(context, "s1", 0, callback));
        assertEquals(Arrays.asList("s1/b2", "s1/b1"), boardIds(chosen));

        // the star of board b1: saved in two groups, then in one; the re-check sees the last save
        store.replaceUserCustom(context, "s1", "b1", Arrays.asList(new BoardSet(1, "Fav", "s1", "b1"), new BoardSet(1, "Later", "s1", "b1")));
        store.replaceUserCustom(context, "s1", "b1", Collections.singletonList(new BoardSet(1, "Later", "s1", "b1")));
        List<BoardSet> groups = await(callback -> store.getAllUserCustom(context, "s1", "b1", callback));
        assertEquals(Collections.singletonList("Later/b1"), boardIds(groups));

        // A group's set keeps the id of the site its board belongs to.
        List<BoardSet> later = onWorker(() -> store.getAll(context, "Later", 1));
        assertEquals("s1", later.get(0).getSiteId());

        // deleting the user group leaves the site's own set
        store.delete(context, "Later");
        List<BoardSet> allGroups = await(callback -> store.getAllUserCustom(context, callback));
        assertTrue(allGroups.isEmpty());
        // Reading every set now gives only the site's two.
        chosen = await(callback -> store.getAll(context, callback));
        assertEquals(2, chosen.size());
    }

    @Test
    public void boardNamesRenameTheCachedBoardsUntilDeleted() throws Exception {
        // Caches one site with boards b1 and b2, the names getGroup starts from.
        cacheSites(new Site[]{site}, new Board[]{board1, board("b2", "Board 2")});
        BoardSettingStore store = BoardSettingStore.getInstance();
        store.add(context, site, board1, "Mine");
        // A second name for the same board replaces the first, so only one entry remains.
        store.add(context, site, board1, "Mine too");

        BoardSetting setting = await(callback -> store.get(context, "s1", "b1", callback));
        assertEquals("Mine too", setting.getUserDefineName());
        Map<String, String> names = onWorker(() -> store.getAll(context, "s1"));
        assertEquals(Collections.singletonMap("b1", "Mine too"), names);
        Group[] groups = onWorker(() -> LocalCache.getGroup(context, site));
        // The cached group shows the user's name for b1 and leaves b2's name as it was.
        assertEquals("Mine too", groups[0].getBoards()[0].getName());
        assertEquals("Board 2", groups[0].getBoards()[1].getName());

        // Deleting the name passes back the board's cached name through the callback.
        String original = await(callback -> store.delete(context, site, board1, callback));
        assertEquals("Board 1", original);
    }

    @Test
    public void userBoardsComeFirstInTheSitesGroups() throws Exception {
        cacheSites(new Site[]{site}, new Board[]{board1});
        UserBoard userBoard = new UserBoard();
        userBoard.setSiteId("s1");
        userBoard.setBoardId("u1");
        userBoard.setName("My board");
        userBoard.setUrl("http://s1.example/list/u1");
        userBoard.setRule("gallery");
        UserBoardStore.getInstance().add(context, userBoard);
        drain();

        Group[] groups = onWorker(() -> LocalCache.getGroup(context, site));
        assertEquals(2, groups.length);
        // User boards form a group of their own, named by site_board_add_group_name, placed ahead
        // of the site's group.
        assertEquals(context.getString(R.string.site_board_add_group_name), groups[0].getName());
        Board mine = groups[0].getBoards()[0];
        assertEquals("My board", mine.getName());
        assertTrue(mine.isUserCustom() && mine.isGallery());

        // Deleting the only user board removes that group entirely.
        UserBoardStore.getInstance().delete(context, site, mine);
        drain();
        groups = onWorker(() -> LocalCache.getGroup(context, site));
        assertEquals(1, groups.length);
    }
}
