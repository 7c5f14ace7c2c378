/*
 * Carries a board's custom name together with the site and board it belongs to.
 */
package com.norravik.vollago.model;

/**
 * Row of the board_setting table: the name the user gave a board of a site.
 */
public class BoardSetting
{
	private int id;
	private String siteId;
	private String boardId;
	private String userDefineName;

	public BoardSetting(String siteId, String boardId, String userDefineName)
	{
		this.siteId = siteId;
		this.boardId = boardId;
		this.userDefineName = userDefineName;
	}

	public int getId()
	{
		return id;
	}

	/**
	 * Gives the row its id. The constructor leaves it at 0.
	 */
	public void setId(int id)
	{
		this.id = id;
	}

	public String getSiteId()
	{
		return siteId;
	}

	public String getBoardId()
	{
		return boardId;
	}

	public String getUserDefineName()
	{
		return userDefineName;
	}

	/**
	 * Renames the board in place; the site and board ids never change after construction.
	 */
	public void setUserDefineName(String userDefineName)
	{
		this.userDefineName = userDefineName;
	}
}
