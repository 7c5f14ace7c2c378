/*
 * Stores a post for offline reading as two JSON strings and parses them on demand: the list item
 * once, cached in a transient field, and the page again on every call. Category pairs ids from the
 * table with Site and Board objects the caller looks up and sets.
 */
package com.norravik.vollago.model;

import com.google.gson.Gson;
import com.scglab.common.listadapter.RendererAdapter;

/**
 * Row of the save_post table: a post kept offline, with its list item and its page as JSON.
 */
@RendererAdapter.Item
public class SavePost
{
	/**
	 * Shared by every instance, since the parsing needs no per-row state.
	 */
	private static final Gson GSON = new Gson();

	private int id;
	private String siteId;
	private String boardId;
	private String url;
	/**
	 * The PostList.Item as JSON, as OfflineDownloader writes it.
	 */
	private String postItem;
	/**
	 * The page JSON exactly as fetched.
	 */
	private String postDetail;

	/**
	 * Parsed once; the screens mark this instance read and read the flag back later.
	 */
	private transient PostList.Item postItemObject;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getSiteId()
	{
		return siteId;
	}

	public void setSiteId(String siteId)
	{
		this.siteId = siteId;
	}

	public String getBoardId()
	{
		return boardId;
	}

	public void setBoardId(String boardId)
	{
		this.boardId = boardId;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getPostItem()
	{
		return postItem;
	}

	public void setPostItem(String postItem)
	{
		this.postItem = postItem;
		// Drops the parsed copy, so the next getPostItemObject parses the new JSON instead of
		// returning the old object.
		this.postItemObject = null;
	}

	public String getPostDetail()
	{
		return postDetail;
	}

	public void setPostDetail(String postDetail)
	{
		this.postDetail = postDetail;
	}

	public PostList.Item getPostItemObject()
	{
		// Parses only on the first call after construction or after setPostItem. Later calls
		// return the same object, so changes made to it are kept.
		if (postItemObject == null) {
			postItemObject = GSON.fromJson(postItem, PostList.Item.class);
		}
		return postItemObject;
	}

	/**
	 * A new PostDetail on every call, its body marked offline.
	 */
	public PostDetail getPostDetailObject()
	{
		PostDetail detail = GSON.fromJson(postDetail, PostDetail.class);
		// Assumes the parsed detail has a body. Each call builds a fresh object, so the offline
		// flag has to be set again on every call.
		detail.getBody().setOffline(true);
		return detail;
	}

	/**
	 * A site and board that have saved posts; site and board are looked up by their ids.
	 */
	public static class Category
	{
		private String siteId;
		private String boardId;
		/**
		 * transient keeps Gson from reading or writing these, so they are null until setSite and
		 * setBoard are called.
		 */
		private transient Site site;
		private transient Board board;

		public String getSiteId()
		{
			return siteId;
		}

		public void setSiteId(String siteId)
		{
			this.siteId = siteId;
		}

		public String getBoardId()
		{
			return boardId;
		}

		public void setBoardId(String boardId)
		{
			this.boardId = boardId;
		}

		public Site getSite()
		{
			return site;
		}

		public void setSite(Site site)
		{
			this.site = site;
		}

		public Board getBoard()
		{
			return board;
		}

		public void setBoard(Board board)
		{
			this.board = board;
		}
	}
}
