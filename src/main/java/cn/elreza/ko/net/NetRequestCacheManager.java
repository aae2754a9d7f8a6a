/*
 * Stores successful response text on disk per request and reads it back, naming each file from the
 * EncryptUtils.md5 of the request's URL with query string plus a .cache suffix. A directory must
 * be set through configSaveDirPath first; until then save does nothing, getCache returns null and
 * isCacheExpired returns true. isCacheExpired judges freshness from the file's last-modified time,
 * and clean empties and removes the directory.
 */
package cn.elreza.ko.net;

import android.content.Context;
import android.text.TextUtils;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.util.EncryptUtils;
import cn.elreza.ko.util.FileSystemBasicUtils;
import cn.elreza.ko.util.FormatUtils;

import java.io.File;

public class NetRequestCacheManager
{

	/**
	 * Only BY_DATE and BY_TIME are tested in isCacheExpired; under NONE or FORCE_REFRESH an
	 * existing file is still reported as expired.
	 */
	public static final int CACHE_POLICY_NONE = 0;
	public static final int CACHE_POLICY_BY_DATE = 1;
	public static final int CACHE_POLICY_BY_TIME = 2;
	public static final int CACHE_POLICY_FORCE_REFRESH = 3;

	private static final String CACHE_FILE_NAME_BY_DATE_FORMAT = "%1$s.cache";

	private static final Logger LOG = Logger.getLogger(NetRequestCacheManager.class);

	/**
	 * Static state shared by every request; null until configSaveDirPath runs.
	 */
	private static String mCacheDirPath;

	/**
	 * One hour in milliseconds, replaced by configCacheExpireTime and read only under
	 * CACHE_POLICY_BY_TIME.
	 */
	private static long mCacheExpiredTime = 60 * 60 * 1000;

	public static void configSaveDirPath(Context pCtx)
	{
		mCacheDirPath = pCtx.getCacheDir().getAbsolutePath();
		LOG.d("CacheDirPath: " + mCacheDirPath);
	}

	public static void configSaveDirPath(Context pCtx, String pDirPath)
	{
		// The context is not used here; the given path is taken as it is.
		mCacheDirPath = pDirPath;
		LOG.d("CacheDirPath: " + mCacheDirPath);
	}

	public static void save(KORequest pReq, String pSucceedRespJson)
	{
		// Empty response text is never written, so an empty or missing file both mean no cache.
		if (pReq != null && !TextUtils.isEmpty(pSucceedRespJson) && !TextUtils.isEmpty(mCacheDirPath))
		{
			final String pathValue = pReq.getUrlWithQueryString();
			// The same name derivation appears in isCacheExpired and getCache; all three must
			// match or saved entries are no longer found.
			final String cacheFileName = String.format(CACHE_FILE_NAME_BY_DATE_FORMAT, EncryptUtils.md5(pathValue));
			FileSystemBasicUtils.writeFile(pSucceedRespJson, mCacheDirPath, cacheFileName, false);
			LOG.d("Cache is saved for: " + pathValue + ", file: " + cacheFileName);
		}
	}

	public static boolean isCacheExpired(KORequest pReq, int cachePolicy)
	{
		// Starts as expired, so a null request, an unset directory or a missing file all report
		// expired.
		boolean b = true;
		if (pReq != null && !TextUtils.isEmpty(mCacheDirPath))
		{
			final String fullUrlValue = pReq.getFullUrl();
			final String pathValue = pReq.getUrlWithQueryString();
			final String cacheFileName = String.format(CACHE_FILE_NAME_BY_DATE_FORMAT, EncryptUtils.md5(pathValue));
			final String filePath = mCacheDirPath + "/" + cacheFileName;
			LOG.d("Check isCacheExpired(" + fullUrlValue + ") " + pathValue + ", file: " + filePath);
			File file = new File(filePath);

			if (file.exists())
			{
				if (cachePolicy == CACHE_POLICY_BY_DATE)
				{
					final String now = FormatUtils.parseDate(System.currentTimeMillis());
					final String cache = FormatUtils.parseDate(file.lastModified());
					LOG.d("isCacheExpired(" + fullUrlValue + ") T:" + now + ", C:" + cache);
					// Any difference between the two parseDate strings counts as expired.
					b = !now.equals(cache);
				}
				else if (cachePolicy == CACHE_POLICY_BY_TIME)
				{
					final long currMillis = System.currentTimeMillis();
					// Strictly greater: with the default hour, a file 3,600,000 ms old is still
					// fresh and one 3,600,001 ms old is expired.
					b = (currMillis - file.lastModified() > mCacheExpiredTime);
				}
			}

		}
		return b;
	}

	public static boolean hasCache(KORequest pReq)
	{
		// Reads the whole file just to test it; an empty file counts as no cache.
		return !TextUtils.isEmpty(getCache(pReq));
	}

	public static String getCache(KORequest pReq)
	{
		String value = null;
		if (pReq != null && !TextUtils.isEmpty(mCacheDirPath))
		{
			final String pathValue = pReq.getUrlWithQueryString();
			final String cacheFileName = String.format(CACHE_FILE_NAME_BY_DATE_FORMAT, EncryptUtils.md5(pathValue));
			value = FileSystemBasicUtils.readFile(mCacheDirPath, cacheFileName);
			if (!TextUtils.isEmpty(value))
			{
				LOG.d("Cache is loaded for: " + pathValue);
			}
			else
			{
				LOG.w("Cache is empty for: " + pathValue);
			}
		}

		return value;
	}

	public static void configCacheExpireTime(long pExpireTimeInMillionSeconds)
	{
		mCacheExpiredTime = pExpireTimeInMillionSeconds;
	}

	public static void clean()
	{
		if (!TextUtils.isEmpty(mCacheDirPath))
		{
			File file = new File(mCacheDirPath);
			if (file.exists())
			{
				// File.delete removes a directory only when it is empty, so the cache files go first.
				File[] files = file.listFiles();
				// listFiles returns null when the path is not a directory or cannot be read.
				if (files != null)
				{
					for (File child : files)
					{
						// Only direct children are deleted and each result is ignored, so a
						// subdirectory that is not empty remains and keeps the directory itself
						// from being removed.
						child.delete();
					}
				}
				file.delete();
			}
		}
	}
}
