package com.norravik.vollago.model;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.scglab.common.listadapter.RendererAdapter;

@RendererAdapter.Item
public class GalleryItem
{
	private PostList.Item item;
	private GlideUrl url;

	/**
	 * The thumbnail is requested with the site as Referer. If building the GlideUrl throws, url
	 * stays null, so getUrl() can return null.
	 */
	public GalleryItem(PostList.Item item, String site)
	{
		this.item = item;
		try {
			this.url = new GlideUrl(item.getThumbnail(), new LazyHeaders.Builder()
				.addHeader("Referer", site)
				.build());
		}
		catch (Exception ignore) {}
	}

	public PostList.Item getItem()
	{
		return item;
	}

	public GlideUrl getUrl()
	{
		return url;
	}

	/**
	 * Equal to a gallery item wrapping an equal post item, and to the post item itself, so that a
	 * row is found by the post it shows.
	 */
	@Override
	public boolean equals(Object o)
	{
		return item.equals(o instanceof GalleryItem ? ((GalleryItem) o).item : o);
	}

	@Override
	public int hashCode()
	{
		return item.hashCode();
	}
}
