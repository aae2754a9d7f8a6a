/*
 * Builds a request whose chosen parameters are also collected into a signing list.
 * generateSecureSign sorts that list, joins the secure key, each pair and the token with
 * ampersands, passes the result to EncryptUtils.md5 and adds the output as the sign parameter.
 * config and every secure put must come before generateSecureSign, since the sign covers only what
 * has been collected so far.
 */
package cn.elreza.ko.net;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.util.EncryptUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KOSecureRequest extends KORequest
{

	private static final Logger LOG = Logger.getLogger(KOSecureRequest.class);

	/**
	 * Set only through config; written first in the signed string.
	 */
	private String mSecureKey;

	/**
	 * Set only through config; written last in the signed string.
	 */
	private String mSecureToken;

	/**
	 * Pairs marked secure by put or putAsGET, kept apart from the ordinary parameters;
	 * generateSecureSign sorts this list in place.
	 */
	protected List<KeyValuePair> mSecureParams = new ArrayList<KeyValuePair>();

	public KOSecureRequest(String host, int port)
	{
		super(host, port);
	}

	public KOSecureRequest(String host, int port, String pathPrefix)
	{
		super(host, port, pathPrefix);
	}

	public KOSecureRequest(String host, int port, String pathPrefix, String relativeUrl)
	{
		super(host, port, pathPrefix, relativeUrl);
	}

	public KOSecureRequest(String host, String pathPrefix, String relativeUrl)
	{
		super(host, pathPrefix, relativeUrl);
	}

	public KOSecureRequest(String url, boolean urlIsRelative)
	{
		super(url, urlIsRelative);
	}

	public KOSecureRequest(String relativeUrl)
	{
		this(relativeUrl, true);
	}

	public void config(String secureKey, String token)
	{
		this.mSecureKey = secureKey;
		this.mSecureToken = token;
	}

	private void putSecureParamIntoList(String key, String value)
	{
		KeyValuePair kv = new KeyValuePair(key, value);
		// Skips a pair the list already contains, judged by KeyValuePair.equals, so putting the
		// same pair twice signs it once.
		if (!this.mSecureParams.contains(kv))
		{
			this.mSecureParams.add(kv);
		}
	}

	public void put(String key, String value, boolean isSecureParam)
	{
		// The value always goes into the ordinary parameters; the flag only decides whether it is
		// signed as well.
		super.put(key, value);
		if (isSecureParam)
		{
			putSecureParamIntoList(key, value);
		}
	}

	public void put(String key, int value, boolean isSecureParam)
	{
		this.put(key, String.valueOf(value), isSecureParam);
	}

	public void put(String key, long value, boolean isSecureParam)
	{
		this.put(key, String.valueOf(value), isSecureParam);
	}

	public void put(String key, boolean value, boolean isSecureParam)
	{
		this.put(key, String.valueOf(value), isSecureParam);
	}

	public void put(String key, float value, boolean isSecureParam)
	{
		this.put(key, String.valueOf(value), isSecureParam);
	}

	public void put(String key, short value, boolean isSecureParam)
	{
		this.put(key, String.valueOf(value), isSecureParam);
	}

	public void put(String key, double value, boolean isSecureParam)
	{
		this.put(key, String.valueOf(value), isSecureParam);
	}

	public void putAsGET(String key, int value, boolean isSecureParam)
	{
		this.putAsGET(key, String.valueOf(value), isSecureParam);
	}

	public void putAsGET(String key, String value, boolean isSecureParam)
	{
		// Goes into the query-string map instead of the map used by put, but joins the same
		// signing list.
		mParamsAsGET.put(key, value);
		if (isSecureParam)
		{
			this.putSecureParamIntoList(key, value);
		}
	}

	public void putAsGET(String key, long value, boolean isSecureParam)
	{
		this.putAsGET(key, String.valueOf(value), isSecureParam);
	}

	public void putAsGET(String key, boolean value, boolean isSecureParam)
	{
		this.putAsGET(key, String.valueOf(value), isSecureParam);
	}

	public String generateSecureSign()
	{
		StringBuilder sb = new StringBuilder();
		String md5 = null;
		// With no secure parameters nothing is signed: no sign parameter is added and null is
		// returned.
		if (mSecureParams != null && mSecureParams.size() > 0)
		{
			Collections.sort(mSecureParams);
			// Example: key K, sorted pairs a and b, token T give K&a&b&T, where each pair's text
			// comes from KeyValuePair.toString.
			sb.append(mSecureKey + "&");
			for (KeyValuePair kv : mSecureParams)
			{
				sb.append(kv.toString() + "&");
			}
			sb.append(mSecureToken);
			String orig = sb.toString();
			md5 = EncryptUtils.md5(orig);

			LOG.dd("After md5: %s", md5);

			// Uses the inherited two-argument put, so sign itself never enters the signing list,
			// and calling this again signs the same pairs.
			put("sign", md5);
		}

		return md5;
	}
}
