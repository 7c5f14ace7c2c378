/*
 * Identifies a saved search by site, board and query. The favorite flag and the row id play no
 * part in equality or hashing.
 */
package com.norravik.vollago.model;

import com.scglab.common.listadapter.RendererAdapter;

/**
 * Row of the search_history table: a query searched on a board, kept as history or as a
 * favorite. Entries are equal when their site, board and query are, whatever their id.
 */
@RendererAdapter.Item
public class SearchHistory
{
	private int id;
	/**
	 * false for a plain history entry until setFavorite marks it.
	 */
	private boolean favorite;
	private String siteId;
	private String boardId;
	private String query;

	public SearchHistory(String siteId, String boardId, String query)
	{
		this.siteId = siteId;
		this.boardId = boardId;
		this.query = query;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public boolean isFavorite()
	{
		return favorite;
	}

	public void setFavorite(boolean favorite)
	{
		this.favorite = favorite;
	}

	public String getSiteId()
	{
		return siteId;
	}

	public String getBoardId()
	{
		return boardId;
	}

	public String getQuery()
	{
		return query;
	}

	@Override
	public boolean equals(Object o)
	{
		// Identity and class come first; the fields are then compared with null equal only to
		// null.
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		SearchHistory that = (SearchHistory) o;

		if (siteId != null ? !siteId.equals(that.siteId) : that.siteId != null) return false;
		if (boardId != null ? !boardId.equals(that.boardId) : that.boardId != null) return false;
		// id and favorite are left out. Row 3 and row 9 with the same site, board and query are
		// equal, even when only one of them is a favorite.
		return query != null ? query.equals(that.query) : that.query == null;
	}

	@Override
	public int hashCode()
	{
		// Uses the same three fields as equals, each null counting as 0, and combines them with
		// the usual 31 multiplier. Equal entries therefore always hash alike.
		int result = siteId != null ? siteId.hashCode() : 0;
		result = 31 * result + (boardId != null ? boardId.hashCode() : 0);
		result = 31 * result + (query != null ? query.hashCode() : 0);
		return result;
	}
}
