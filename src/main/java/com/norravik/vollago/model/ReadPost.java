/*
 * Records one visited post, copying the names, url, title, writer and avatar at read time, so the
 * history row still shows them when the site or board is gone. The no-argument constructor and
 * setters fill a row field by field; the three-argument constructor builds one from the list item
 * just opened.
 */
package com.norravik.vollago.model;

import com.scglab.common.listadapter.RendererAdapter;

/**
 * Row of the read_post table: a post the user read, dated when it was read. The history list
 * leaves out rows with date 0 (rows kept from before the date column).
 */
@RendererAdapter.Item
public class ReadPost
{
	private int id;
	private String postId;
	private String siteID;
	private String boardId;
	private String siteName;
	private String boardName;
	private String url;
	private String title;
	private String writer;
	private String avatar;
	private long date;

	/**
	 * Leaves every field at its default, including date 0, until the setters fill it.
	 */
	public ReadPost()
	{
	}

	/**
	 * Site and board give both their ids and their display names. The writer comes from the item's
	 * getName.
	 */
	public ReadPost(Site site, Board board, PostList.Item item)
	{
		this.postId = item.getId();
		this.siteID = site.getId();
		this.boardId = board.getId();
		this.siteName = site.getName();
		this.boardName = board.getName();
		this.url = item.getUrl();
		this.title = item.getTitle();
		this.writer = item.getName();
		this.avatar = item.getAvatar();
		// Milliseconds since the epoch, so the history can order rows by this value.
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

	public void setPostId(String postId)
	{
		this.postId = postId;
	}

	public String getSiteID()
	{
		return siteID;
	}

	public void setSiteID(String siteID)
	{
		this.siteID = siteID;
	}

	public String getBoardId()
	{
		return boardId;
	}

	public void setBoardId(String boardId)
	{
		this.boardId = boardId;
	}

	public String getSiteName()
	{
		return siteName;
	}

	public void setSiteName(String siteName)
	{
		this.siteName = siteName;
	}

	public String getBoardName()
	{
		return boardName;
	}

	public void setBoardName(String boardName)
	{
		this.boardName = boardName;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getWriter()
	{
		return writer;
	}

	public void setWriter(String writer)
	{
		this.writer = writer;
	}

	public String getAvatar()
	{
		return avatar;
	}

	public void setAvatar(String avatar)
	{
		this.avatar = avatar;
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
		// Four fields joined with single spaces; any null field is written as "null".
		return title + " " + writer + " " + siteName + " " + boardName;
	}
}
