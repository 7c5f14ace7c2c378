/*
 * Downloads a list of posts one at a time for offline use, then reports progress and the finished
 * rows to the UI thread through a progress dialog. Each post's page is fetched through HtmlFetcher
 * as JSON. Its images are written into FileCache before the post is added, and the next post
 * starts only from the previous one's callback. Nothing is stored here; the dialog's PostLoader
 * gets the finished SavePost list.
 */
package com.norravik.vollago.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.PostDetail;
import com.norravik.vollago.model.PostList;
import com.norravik.vollago.model.Rule;
import com.norravik.vollago.model.SavePost;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.net.HtmlFetcher;
import com.norravik.vollago.net.HttpClientBuilder;
import com.norravik.vollago.store.LocalCache;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Saves posts for reading offline: fetches each post's page and its images, keeps the images in
 * FileCache and stores the posts as SavePost rows, with progress in
 * Dialogs.showSaveProgressDialog.
 */
public class OfflineDownloader
{
	/**
	 * Receives the progress of a save, on the UI thread.
	 */
	public interface PostLoader
	{
		void onProgress(float value);

		void onSaved(List<SavePost> posts, long elapsed);
	}

	/**
	 * Static, so every download shares one client. It is built on the first image that needs
	 * fetching and uses the site cookie jar, so images go out with the site's stored cookies.
	 */
	private static OkHttpClient imageClient;

	private final Context context;
	private final Site site;
	private final Board board;
	/**
	 * Posts back to the main looper, since the fetch callbacks arrive on other threads.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Gson gson = new Gson();

	public OfflineDownloader(Context context, Site site, Board board)
	{
		this.context = context;
		this.site = site;
		this.board = board;
	}

	/**
	 * Runs on the UI thread; onDone runs there too once the posts are stored. A post whose page
	 * cannot be fetched is left out, and an image that fails leaves only itself out.
	 */
	public void download(List<PostList.Item> items, Runnable onDone)
	{
		long start = System.currentTimeMillis();
		// The dialog supplies the loader, and its result callback is where onDone runs.
		PostLoader loader = Dialogs.showSaveProgressDialog(context, result -> onDone.run());
		// The site's rule must already be cached; its detail settings choose mobile or desktop
		// pages for every fetch.
		Rule rule = LocalCache.getRule(context, site);

		fetchPost(items, 0, rule, new ArrayList<>(), loader, start);
	}

	/**
	 * One post after another: each is fetched from the callback of the one before, on
	 * HtmlFetcher's pool.
	 */
	private void fetchPost(List<PostList.Item> items, int index, Rule rule, List<SavePost> posts,
						   PostLoader loader, long start)
	{
		// After the last post, the collected rows and the elapsed milliseconds go to the loader.
		// An empty item list reports straight away with no rows.
		if (index == items.size()) {
			handler.post(() -> loader.onSaved(posts, System.currentTimeMillis() - start));
			return;
		}

		PostList.Item item = items.get(index);
		HtmlFetcher.getHtml(context, "detail", site.getId(), board.getRule(), item.getUrl(), item.getId(),
			rule.getDetail().isMobile(), false, site.getCharset(), board.getId(), json -> {
				// A null or empty reply skips the post, but the progress below still counts it.
				if (json != null && !json.isEmpty()) {
					PostDetail detail = gson.fromJson(json, PostDetail.class);
					// The images are fetched one after another, blocking this callback until each
					// is done or fails.
					for (String src : detail.getBody().getImgList()) {
						saveImage(item.getUrl(), src);
					}

					SavePost post = new SavePost();
					post.setSiteId(site.getId());
					post.setBoardId(board.getId());
					post.setUrl(item.getUrl());
					// The item is stored as JSON so SavePost.getPostItemObject can parse it back
					// later.
					post.setPostItem(gson.toJson(item));
					post.setPostDetail(json);
					posts.add(post);
				}

				// With 4 items, progress reads 0.25, 0.5, 0.75, then 1.0.
				handler.post(() -> loader.onProgress((index + 1) / (float) items.size()));
				fetchPost(items, index + 1, rule, posts, loader, start);
			});
	}

	/**
	 * The image is kept under its url resolved against the post's url, the url the post's page
	 * asks for it by. The post's url goes as Referer, as sites ask of their images.
	 */
	private void saveImage(String postUrl, String src)
	{
		try {
			// A post at path /b/c with src img/1.jpg resolves to /b/img/1.jpg on the same host. An
			// unparsable url throws, or resolves to null and then fails at toString; either way
			// the catch below ends the call.
			HttpUrl url = HttpUrl.get(postUrl).resolve(src);
			File file = FileCache.getFile(context, url.toString());
			// An image already saved, for example by an earlier post, is not fetched again.
			if (file.isFile()) {
				return;
			}

			if (imageClient == null) {
				imageClient = new HttpClientBuilder(context, false).build();
			}

			Request request = new Request.Builder().url(url).header("Referer", postUrl).build();
			try (Response response = imageClient.newCall(request).execute()) {
				// A failed status writes no file, so a later save tries the image again.
				if (response.isSuccessful()) {
					try (FileOutputStream out = new FileOutputStream(file)) {
						// The whole body is read into memory and then written in a single call.
						out.write(response.body().bytes());
					}
				}
			}
		}
		catch (Exception e) {}
	}
}
