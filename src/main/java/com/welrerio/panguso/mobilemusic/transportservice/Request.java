/*
 * Collects what is needed to send one request and builds its final URL. getURL starts from the
 * whole URL given to setUrl, or else from the music host, SERVER_FOLDER and path. It then appends
 * the parameters in the order they were added. Headers and body are only held here and read back
 * through getHeaders and getEntity.
 */
package com.welrerio.panguso.mobilemusic.transportservice;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppConfig;

/**
 * One request to the music server: its type, path (or a whole URL the server gave), method,
 * query parameters, headers and body. RequestBuilder fills in the path and method by type.
 */
public class Request {

	public enum RequestType {
		REQ_TYPE_INIT_SERVICE,
		REQ_TYPE_GET_CONTENT_LIST,
		REQ_TYPE_GET_CATALOG_LIST,
		REQ_TYPE_GET_CONTENT_INFO,
		REQ_TYPE_GET_SEARCH_CONTENT_LIST,
		REQ_TYPE_WAP_PUSH,
		REQ_TYPE_SHOW_INFO,
		REQ_TYPE_SET_TONE,
		REQ_TYPE_RECOMMEND_SONG,
		REQ_TYPE_PRESENT_SONG,
		REQ_TYPE_ORDER_TONE,
		REQ_TYPE_GET_TONE_INFO,
		REQ_TYPE_ORDER_ONLINE_MUSIC,
		REQ_TYPE_USE_ONLINE_MUSIC,
		REQ_TYPE_USER_OP,
		REQ_TYPE_CANCEL_ONLINE_MUSIC,
		REQ_TYPE_CANCEL_SONG,
		REQ_TYPE_SUBSCRIBE_SONG,
		REQ_TYPE_PLAYLIST,
		REQ_TYPE_DOWNLOADLIST,
		REQ_TYPE_GET_LRC,
		REQ_TYPE_GET_DRM_RIGHTS,
		REQ_TYPE_GET_DRM_POLICY
	}

	/** First rights request after a download, or renewal of the rights of a local file. */
	public enum DrmReqType {
		DRM_REQ_TYPE_FIRST,
		DRM_REQ_TYPE_RENEW
	}

	/** Policies of a song before its download, or policies to renew a local file's rights. */
	public enum PolicyReqType {
		POLICY_REQ_TYPE_FIRST,
		POLICY_REQ_TYPE_RENEW
	}

	/** The server's paths sit below this folder of the music host (assets/se.properties music_host). */
	static final String SERVER_FOLDER = "/rdp/v5.1/";

	private RequestType m_reqType;
	private String m_path = "";
	/**
	 * When this is non-null it replaces the host and path entirely; parameters are still appended
	 * to it.
	 */
	private String m_url = null;
	private String m_methodType = "GET";
	/**
	 * Kept as a list of pairs rather than a map, so a name may repeat and the parameters keep
	 * their order.
	 */
	private final List<String[]> m_params = new ArrayList<String[]>();
	/**
	 * Kept in insertion order; putting a name that is already present replaces its value but keeps
	 * its place.
	 */
	private final Map<String, String> m_headers = new LinkedHashMap<String, String>();
	private String m_entity = null;

	public RequestType getReqType() {
		return m_reqType;
	}

	public void setReqType(RequestType type) {
		m_reqType = type;
	}

	public void setPath(String path) {
		m_path = path;
	}

	/**
	 * A whole URL from the server, used instead of the music host and path.
	 */
	public void setUrl(String url) {
		m_url = url;
	}

	public String getMethodType() {
		return m_methodType;
	}

	public void setMethodType(String methodType) {
		m_methodType = methodType;
	}

	public void addParameter(String name, String value) {
		m_params.add(new String[] { name, value });
	}

	public void addHeader(String name, String value) {
		m_headers.put(name, value);
	}

	public Map getHeaders() {
		return m_headers;
	}

	public String getEntity() {
		return m_entity;
	}

	public void setEntity(String entity) {
		m_entity = entity;
	}

	/**
	 * The URL (set, or http://music_host/rdp/v5.1/ + path) with the parameters appended as
	 * name=value pairs, values URL-encoded in UTF-8; a null value is sent empty.
	 */
	public String getURL() {
		StringBuilder sb = new StringBuilder(m_url != null ? m_url
				: "http://" + AppConfig.musicHost + SERVER_FOLDER + m_path);
		for (String[] p : m_params) {
			char last = sb.length() > 0 ? sb.charAt(sb.length() - 1) : '?';
			if (last != '?' && last != '&') sb.append(sb.indexOf("?") < 0 ? '?' : '&');
			sb.append(p[0]).append('=');
			try {
				sb.append(p[1] == null ? "" : URLEncoder.encode(p[1], "UTF-8"));
			} catch (java.io.UnsupportedEncodingException e) {
				// Every Java platform supports UTF-8, so this raw append is not reached in
				// practice.
				sb.append(p[1]);
			}
		}
		return sb.toString();
	}
}
