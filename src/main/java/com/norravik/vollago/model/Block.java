/*
 * Holds one blocking rule, keeping the word in one form whatever case it was typed in.
 */
package com.norravik.vollago.model;

/**
 * Row of the block table: a title word (type 0) or a user id (type 1), for one board or, when
 * boardId is null, for the whole site. The word is kept in lower case, because the screens compare
 * it with lower-cased titles and user ids.
 */
public class Block
{
	private int id;
	private String siteId;
	private String boardId;
	private String word;
	/**
	 * 0 for a title word, 1 for a user id.
	 */
	private int type;

	public Block(String siteId, String boardId, String word, int type)
	{
		this.siteId = siteId;
		this.boardId = boardId;
		// "FooBar" is stored as "foobar". A null word stays null rather than throwing.
		this.word = word != null ? word.toLowerCase() : null;
		this.type = type;
	}

	public int getId()
	{
		return id;
	}

	public String getSiteId()
	{
		return siteId;
	}

	public String getBoardId()
	{
		return boardId;
	}

	public String getWord()
	{
		return word;
	}

	public int getType()
	{
		return type;
	}
}
