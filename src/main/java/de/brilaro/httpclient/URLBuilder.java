/*
 * Builds a URL string in a StringBuilder, adding path segments, separators and query pairs in
 * place. Path segments are always inserted before the first '?', so paths can still be added after
 * a query, while query pairs are appended at the end. The mHasQuery and mHasFragment flags steer
 * addQuery: they come from the initial string and from earlier addQuery calls. The builder also
 * serves as a CharSequence over its current text, and buildURL parses that text, asserting
 * success.
 */
package de.brilaro.httpclient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import std.Panic;
import std.Result;

public class URLBuilder implements CharSequence {
	private StringBuilder mUrl;
	private boolean mHasQuery;
	private boolean mHasFragment;

	public URLBuilder() {
		mUrl = new StringBuilder();
	}

	public URLBuilder(String u) {
		mUrl = new StringBuilder(u);
		// Any '?' or '#' in the starting text counts, even one inside a path segment.
		mHasQuery = u.indexOf('?') != -1;
		mHasFragment = u.indexOf('#') != -1;
	}

	public URLBuilder addPath(Object... paths) {
		return addPath(true, paths);
	}

	public URLBuilder append(Object string) {
		if (string == null) {
			return this;
		}
		mUrl.append(string.toString());
		return this;
	}

	public URLBuilder addSeparator() {
		int idx = queryBegin();
		if (idx == -1) {
			if (!endsWith('/')) {
				mUrl.append('/');
			}
		} else if (mUrl.charAt(idx - 1) != '/') {
			mUrl.insert(idx, "/");
		}
		return this;
	}

	public URLBuilder removeSeparator() {
		int idx = queryBegin();
		if (idx == -1) {
			if (endsWith('/')) {
				mUrl.deleteCharAt(mUrl.length() - 1);
			}
		} else {
			if (mUrl.charAt(idx - 1) == '/') {
				mUrl.deleteCharAt(idx - 1);
			}
		}
		return this;
	}

	public URLBuilder addPath(boolean escape, Object... paths) {
		addSeparator();
		try {
			for (Object o : paths) {
				if (o == null) {
					continue;
				}

				String sPath;
				if (escape) {
					// URLEncoder form-encodes, so "a b/c" becomes "a+b%2Fc" and a segment cannot
					// add extra levels.
					sPath =  URLEncoder.encode(o.toString(), "UTF-8");
				} else {
					sPath = o.toString();
				}

				// Recomputed for each segment because the previous insert moved the '?'; for
				// example, "h?q=1" with addPath("a","b") becomes "h/a/b/?q=1".
				int idx = queryBegin();
				if (idx == -1) {
					mUrl.append(sPath);
					addSeparator();
				} else {
					mUrl.insert(idx, sPath);
					addSeparator();
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new Panic(e);
		}

		return this;
	}

	private int queryBegin() {
		return mUrl.indexOf("?");
	}

	public URLBuilder addQuery(Object key, Object value) {
		// Refused because a pair appended after '#' would land inside the fragment.
		if (mHasFragment) {
			throw new Panic("builder cannot do that: url has already a fragment " + mUrl);
		}
		try {
			String k = URLEncoder.encode(key.toString(), "UTF-8");
			if (value == null) {
				// A null value yields "k=" rather than the text "null".
				value = "";
			}
			String v = URLEncoder.encode(value.toString(), "UTF-8");
			// Drops a trailing path slash first, so "h/a/" plus ("k","v") gives "h/a?k=v".
			removeSeparator();

			if (!mHasQuery) {
				mUrl.append('?');
			} else if (!endsWith('?')) {
				mUrl.append('&');
			}
			mHasQuery = true;
			mUrl.append(k).append('=').append(v);
			return this;
		} catch (UnsupportedEncodingException e) {
			throw new Panic(e);
		}
	}

	public boolean endsWith(char ch) {
		if (mUrl.length() == 0) {
			return false;
		}

		return mUrl.charAt(mUrl.length() - 1) == ch;
	}

	public String toString() {
		return mUrl.toString();
	}

	public URL buildURL() {
		Result<URL, HTTPErr> r = URL.parse(toString());
		r.assertOk();
		return r.get();
	}

	@Override
	public int length() {
		return mUrl.length();
	}

	@Override
	public char charAt(int index) {
		return mUrl.charAt(index);
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		return mUrl.subSequence(start, end);
	}
}
