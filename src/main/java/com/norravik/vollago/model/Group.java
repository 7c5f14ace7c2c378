/*
 * A named group of boards built from user boards. Each one is converted into a Board marked
 * user-custom, and the name comes from a string resource. The group also tracks whether it is open
 * and how many of its boards are selected. That count is not bounded here, so increments and
 * decrements must stay paired.
 */
package com.norravik.vollago.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.norravik.vollago.R;
import com.scglab.common.listadapter.RendererAdapter;

import java.util.Arrays;
import java.util.List;

@RendererAdapter.Item
public class Group
{
	private String name;
	private Board[] boards;
	@Expose
	private boolean open;
	@Expose
	private int boardSelectedCount = 0;

	public Group(Context context, List<UserBoard> boards)
	{
		name = context.getString(R.string.site_board_add_group_name);
		// The array has the list's length and keeps its order, and an empty list gives an empty
		// group.
		this.boards = new Board[boards.size()];

		for (int i = 0; i < this.boards.length; i++) {
			this.boards[i] = new Board(boards.get(i));
		}
	}

	public String getName()
	{
		return name;
	}

	public Board[] getBoards()
	{
		return boards;
	}

	public boolean isOpen()
	{
		return open;
	}

	public void setOpen(boolean open)
	{
		this.open = open;
	}

	public int getBoardSelectedCount()
	{
		return boardSelectedCount;
	}

	public void setBoardSelectedCount(int boardSelectedCount)
	{
		this.boardSelectedCount = boardSelectedCount;
	}

	public void incrementBoardSelectedCount()
	{
		this.boardSelectedCount++;
	}

	public void decrementBoardSelectedCount()
	{
		this.boardSelectedCount--;
	}

	@Override
	public String toString()
	{
		return "Group{" +
			   "name='" + name + '\'' +
			   ", boards=" + Arrays.toString(boards) +
			   '}';
	}
}
