/*
 * Describes a board the user added by hand, with the rule that tells how its list page is read.
 */
package com.norravik.vollago.model;

/**
 * Row of the user_board table: a board the user added to a site by its url, with the rule type
 * its list is read with.
 */
public class UserBoard
{
	private int id;
	private String siteId;
	private String boardId;
	private String name;
	private String url;
	/**
	 * The rule type name the board's list is parsed with.
	 */
	private String rule;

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

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getRule()
	{
		return rule;
	}

	public void setRule(String rule)
	{
		this.rule = rule;
	}
}
