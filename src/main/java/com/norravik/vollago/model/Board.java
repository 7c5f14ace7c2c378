/*
 * A site board with its id, display name, list address, parsing rule, and owning site and group.
 * It moves between Android components as a Parcelable and is compared by id alone. Two list
 * addresses are kept: list is the one the board was built with, and nextList is what getList
 * returns and setList changes. This lets callers move the list on and later reset it with
 * invalidateList.
 */
package com.norravik.vollago.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.scglab.common.listadapter.RendererAdapter;

@RendererAdapter.Item
public class Board implements Parcelable, Cloneable
{
	@Expose
	private String siteAbbr;
	@Expose
	private String siteId;
	@Expose
	private String groupName;
	@Expose
	private boolean isUserCustom;
	/**
	 * Each constructor that takes a list address sets this to the same value, so getList starts at
	 * that address.
	 */
	@Expose
	private String nextList;

	private String id;
	private String name;
	private String list;
	private String rule;
	private String type;

	public Board(String id)
	{
		this.id = id;
	}

	public Board(String id, String list, String rule)
	{
		this.id = id;
		this.list = list;
		this.nextList = list;
		this.rule = rule;
	}

	public Board(UserBoard board)
	{
		id = board.getBoardId();
		name = board.getName();
		list = board.getUrl();
		// A user board's rule goes into type, not rule, so getRule reaches it only because rule
		// stays null here.
		type = board.getRule();
		nextList = list;
		isUserCustom = true;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so adding or moving a field
	 * means changing both together.
	 */
	protected Board(Parcel in)
	{
		id = in.readString();
		name = in.readString();
		list = in.readString();
		rule = in.readString();
		type = in.readString();
		siteAbbr = in.readString();
		siteId = in.readString();
		groupName = in.readString();
		isUserCustom = in.readByte() != 0;
		nextList = in.readString();
	}

	public static final Creator<Board> CREATOR = new Creator<Board>()
	{
		@Override
		public Board createFromParcel(Parcel in)
		{
			return new Board(in);
		}

		@Override
		public Board[] newArray(int size)
		{
			return new Board[size];
		}
	};

	public String getId()
	{
		return id;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Falls back to the id when the name is null or empty. The result is null only when that id is
	 * also null.
	 */
	public String getName()
	{
		if (name == null || name.isEmpty()) {
			return id;
		} else {
			return name;
		}
	}

	/**
	 * Prefers rule, then type, then the literal "default", so it never returns null. isGallery
	 * relies on that when it calls equalsIgnoreCase.
	 */
	public String getRule()
	{
		if (rule != null) {
			return rule;
		}
		if (type != null) {
			return type;
		}
		return "default";
	}

	public boolean isUserCustom()
	{
		return isUserCustom;
	}

	public String getList()
	{
		return nextList;
	}

	public void setList(String list)
	{
		this.nextList = list;
	}

	/**
	 * Puts getList back to the address the board was built with, dropping any address set through
	 * setList.
	 */
	public void invalidateList()
	{
		setList(list);
	}

	public String getSiteAbbr()
	{
		return siteAbbr;
	}

	public Board setSiteAbbr(String siteAbbr)
	{
		this.siteAbbr = siteAbbr;
		return this;
	}

	public String getSiteId()
	{
		return siteId;
	}

	public Board setSiteId(String siteId)
	{
		this.siteId = siteId;
		return this;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(list);
		dest.writeString(rule);
		dest.writeString(type);
		dest.writeString(siteAbbr);
		dest.writeString(siteId);
		dest.writeString(groupName);
		dest.writeByte((byte) (isUserCustom ? 1 : 0));
		dest.writeString(nextList);
	}

	@Override
	public String toString()
	{
		return "Board{" + "id='" + id + '\'' + ", name='" + name + '\'' + ", list='" + list + '\'' + ", rule='" + rule
			   + '\'' + ", type='" + type + '\'' + '}';
	}

	/**
	 * Only id counts, so boards from different sites or groups that share an id are equal.
	 * hashCode matches this by hashing id alone.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Board board = (Board) o;

		return id != null ? id.equals(board.id) : board.id == null;

	}

	@Override
	public int hashCode()
	{
		return id != null ? id.hashCode() : 0;
	}

	public boolean isGallery()
	{
		return getRule().equalsIgnoreCase("gallery");
	}

	@Override
	public Board clone() throws CloneNotSupportedException
	{
		return (Board) super.clone();
	}

	public String getGroupName()
	{
		return groupName;
	}

	public Board setGroupName(String groupName)
	{
		this.groupName = groupName;
		return this;
	}
}
