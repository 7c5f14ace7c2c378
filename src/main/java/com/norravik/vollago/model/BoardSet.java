/*
 * One board selection entry: an id, a user-custom flag kept as an int, a selector string, and the
 * site and board ids it points to. The constructor sets the last four, and id stays 0 until setId
 * is called.
 */
package com.norravik.vollago.model;

import com.scglab.common.listadapter.RendererAdapter;

@RendererAdapter.Item
public class BoardSet
{
	private int id;
	private int userCustom;
	private String selector;
	private String siteId;
	private String boardId;

	public BoardSet(int userCustom, String selector, String siteId, String boardId)
	{
		this.userCustom = userCustom;
		this.selector = selector;
		this.siteId = siteId;
		this.boardId = boardId;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	/**
	 * Only the value 1 counts as custom, so 0, 2 or any other int reads as false.
	 */
	public boolean isUserCustom()
	{
		return userCustom == 1;
	}

	public int getUserCustom()
	{
		return userCustom;
	}

	public void setUserCustom(int userCustom)
	{
		this.userCustom = userCustom;
	}

	public String getSelector()
	{
		return selector;
	}

	public void setSelector(String selector)
	{
		this.selector = selector;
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

	@Override
	public String toString()
	{
		return "BoardSet{" + "id=" + id + ", userCustom=" + userCustom
			   + ", selector='" + selector + '\'' + ", siteId='"
			   + siteId + '\'' + ", boardId='" + boardId + '\'' + '}';
	}
}
