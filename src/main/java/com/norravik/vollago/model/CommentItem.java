/*
 * Pairs one post comment with a site config as a single item marked for RendererAdapter.
 */
package com.norravik.vollago.model;

import com.scglab.common.listadapter.RendererAdapter;

@RendererAdapter.Item
public class CommentItem
{
	private PostDetail.Comment comment;
	private Site.Config config;

	public CommentItem(PostDetail.Comment item, Site.Config config)
	{
		this.comment = item;
		this.config = config;
	}

	public PostDetail.Comment getComment()
	{
		return comment;
	}

	public Site.Config getConfig()
	{
		return config;
	}
}
