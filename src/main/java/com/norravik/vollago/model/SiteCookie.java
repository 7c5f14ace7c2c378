/*
 * Turns OkHttp cookies into rows and back. The constructor copies every attribute of a Cookie
 * under the domain key it is filed by, and toCookie rebuilds an equivalent Cookie from the stored
 * fields. The no-argument constructor and setters let a row be filled column by column before
 * toCookie is called.
 */
package com.norravik.vollago.model;

import okhttp3.Cookie;

/**
 * Row of the site_cookie table: one cookie of a site, keyed by the top private domain of the url
 * that set it.
 */
public class SiteCookie
{
	private int id;
	/**
	 * The key cookies are grouped by, separate from the cookie's own domain attribute.
	 */
	private String topPrivateDomain;
	private String name;
	private String value;
	/**
	 * Milliseconds since the epoch. It only matters when persistent is true.
	 */
	private long expiresAt;
	private String domain;
	private String path;
	private boolean secure;
	private boolean httpOnly;
	private boolean persistent;
	private boolean hostOnly;

	public SiteCookie()
	{
	}

	/**
	 * Copies the attributes as OkHttp parsed them, so toCookie can rebuild the same cookie.
	 */
	public SiteCookie(String topPrivateDomain, Cookie cookie)
	{
		this.topPrivateDomain = topPrivateDomain;
		this.name = cookie.name();
		this.value = cookie.value();
		this.expiresAt = cookie.expiresAt();
		this.domain = cookie.domain();
		this.path = cookie.path();
		this.secure = cookie.secure();
		this.httpOnly = cookie.httpOnly();
		this.persistent = cookie.persistent();
		this.hostOnly = cookie.hostOnly();
	}

	/**
	 * Rebuilds the cookie; a session cookie (not persistent) gets no expiry.
	 */
	public Cookie toCookie()
	{
		// Name, value and domain must be set before build, or OkHttp's builder throws. The path is
		// passed as stored.
		Cookie.Builder builder = new Cookie.Builder().name(name).value(value).path(path);
		// Calling expiresAt is what makes OkHttp's builder mark a cookie persistent, so skipping
		// it keeps a session cookie a session cookie.
		if (persistent) builder.expiresAt(expiresAt);
		// A host-only cookie matches only its exact host. domain() lets it match subdomains as
		// well, so the choice has to follow the stored flag.
		if (hostOnly) builder.hostOnlyDomain(domain);
		else builder.domain(domain);
		// The builder only turns these flags on, so they are set only when true.
		if (secure) builder.secure();
		if (httpOnly) builder.httpOnly();
		return builder.build();
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getTopPrivateDomain()
	{
		return topPrivateDomain;
	}

	public void setTopPrivateDomain(String topPrivateDomain)
	{
		this.topPrivateDomain = topPrivateDomain;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public long getExpiresAt()
	{
		return expiresAt;
	}

	public void setExpiresAt(long expiresAt)
	{
		this.expiresAt = expiresAt;
	}

	public String getDomain()
	{
		return domain;
	}

	public void setDomain(String domain)
	{
		this.domain = domain;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public boolean isSecure()
	{
		return secure;
	}

	public void setSecure(boolean secure)
	{
		this.secure = secure;
	}

	public boolean isHttpOnly()
	{
		return httpOnly;
	}

	public void setHttpOnly(boolean httpOnly)
	{
		this.httpOnly = httpOnly;
	}

	public boolean isPersistent()
	{
		return persistent;
	}

	public void setPersistent(boolean persistent)
	{
		this.persistent = persistent;
	}

	public boolean isHostOnly()
	{
		return hostOnly;
	}

	public void setHostOnly(boolean hostOnly)
	{
		this.hostOnly = hostOnly;
	}
}
