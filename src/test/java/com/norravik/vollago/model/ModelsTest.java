/*
 * Checks model classes that need no server. Gson builds instances from small JSON literals, and
 * Robolectric supplies a working Parcel for the round trip. Each test stands alone, and the shared
 * Gson holds no state.
 */
package com.norravik.vollago.model;

import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The models' own rules: row equality, comment threading, config merging, boards handed on. */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {
    private static final Gson GSON = new Gson();

    @Test
    public void galleryCellsOfOnePostAreEqual() {
        PostList.Item item = new PostList.Item("7", "http://site.example/7", "Photo", "photo");
        GalleryItem cell = new GalleryItem(item, "http://site.example");
        assertEquals(cell, new GalleryItem(item, "http://site.example"));
        // the board finds a cell by the post it shows
        assertEquals(cell, item);
    }

    /** Orphan replies go last, a top-level comment may have no parent id, and a second sort gives the same thread. */
    @Test
    public void threadedCommentsPlaceRepliesUnderTheirParentsOnEveryCall() {
        // In seq order, 1,4,2,3,6,5 means comment 1, then its reply 3, then comment 2, then its
        // reply 6, then comment 5, which is top level without any parent_id. Comment 4 comes last
        // because its parent 9 is not in the list.
        PostDetail detail = GSON.fromJson("{\"comments\":["
                + "{\"id\":\"1\",\"parent_id\":\"0\",\"seq\":1},{\"id\":\"5\",\"seq\":2},{\"id\":\"2\",\"parent_id\":\"0\",\"seq\":3},"
                + "{\"id\":\"3\",\"parent_id\":\"1\",\"seq\":4},{\"id\":\"4\",\"parent_id\":\"9\",\"seq\":5},{\"id\":\"6\",\"parent_id\":\"2\",\"seq\":6}]}",
                PostDetail.class);
        // Both passes run on the same detail object, so a first sort that rearranged stored state
        // would show up as a different order on the second pass.
        for (int call = 0; call < 2; call++) {
            List<Integer> seqs = new ArrayList<>();
            for (PostDetail.Comment comment : detail.getComments("parentID+commentID")) seqs.add(comment.getSeq());
            assertEquals(List.of(1, 4, 2, 3, 6, 5), seqs);
        }
    }

    @Test
    public void aMergedConfigListsTheNewSites() {
        Site alpha = GSON.fromJson("{\"id\":\"alpha\"}", Site.class);
        Site beta = GSON.fromJson("{\"id\":\"beta\"}", Site.class);
        Vollago old = new Vollago(new Site[]{alpha});
        assertEquals(1, old.getSites().length);
        // The old config has only alpha. A length of 2 after apply shows that beta, present only
        // in the new config, made it into the result.
        assertEquals(2, Vollago.apply(old, new Vollago(new Site[]{alpha, beta})).getSites().length);
    }

    @Test
    public void aBoardKeepsItsPageSiteAndGroupThroughAParcel() {
        UserBoard userBoard = new UserBoard();
        userBoard.setBoardId("mine");
        userBoard.setUrl("http://site.example/mine");
        // A board built from a user board starts with that board's URL as its list page and counts
        // as user-custom, which the copy below still reports.
        Board board = new Board(userBoard);
        assertEquals("http://site.example/mine", board.getList());
        // The setters chain because each one returns the board. The list is changed to page 2 so
        // the parcel has to carry the current page, not the original URL.
        board.setSiteId("alpha").setSiteAbbr("ALF").setGroupName("Mine").setList("http://site.example/mine?page=2");

        // The board goes through a real Parcel. setDataPosition(0) rewinds it before reading;
        // without the rewind, createFromParcel would start reading at the end of the written data.
        Parcel parcel = Parcel.obtain();
        board.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Board copy = Board.CREATOR.createFromParcel(parcel);
        assertEquals("http://site.example/mine?page=2", copy.getList());
        assertTrue(copy.isUserCustom());
        assertEquals("alpha", copy.getSiteId());
        assertEquals("ALF", copy.getSiteAbbr());
        assertEquals("Mine", copy.getGroupName());
    }
}
