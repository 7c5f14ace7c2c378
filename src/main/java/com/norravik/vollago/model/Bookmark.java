/*
 * Holds one saved link to a post, with the site and board names kept beside their ids so the row
 * can be shown without a lookup.
 */
package com.norravik.vollago.model;

import com.scglab.common.listadapter.RendererAdapter;

/**
 * Row of the bookmark table. A new bookmark is dated now.
 */
@RendererAdapter.Item
public class Bookmark
{
	private int id;
	private String postId;
	private String siteId;
	private String boardId;
	private String siteName;
	private String boardName;
	private String url;
	private String title;
	private long date;

	public Bookmark(String postId, String siteId, String boardId, String siteName, String boardName, String url, String title)
	{
		this.postId = postId;
		this.siteId = siteId;
		this.boardId = boardId;
		this.siteName = siteName;
		this.boardName = boardName;
		this.url = url;
		this.title = title;
		// Milliseconds since the epoch. setDate can replace it afterwards.
		this.date = System.currentTimeMillis();
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getPostId()
	{
		return postId;
	}

	public String getSiteId()
	{
		return siteId;
	}

	public String getBoardId()
	{
		return boardId;
	}

	public String getSiteName()
	{
		return siteName;
	}

	public String getBoardName()
	{
		return boardName;
	}

	public String getUrl()
	{
		return url;
	}

	public String getTitle()
	{
		return title;
	}

	public long getDate()
	{
		return date;
	}

	public void setDate(long date)
	{
		this.date = date;
	}

	@Override
	public String toString()
	{
		// Joins three fields with single spaces, so "Hi", "Site", "Board" gives "Hi Site Board". A
		// null field shows as "null".
		return title + " " + siteName + " " + boardName;
	}
}
