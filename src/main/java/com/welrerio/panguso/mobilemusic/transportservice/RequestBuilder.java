/*
 * Maps a request type to a new Request that carries the type, a server path and, for some types,
 * an HTTP method. The one-argument build covers the plain types. The two DRM types each need a
 * sub-type and go through their own overload, which fixes the method and picks either a first-time
 * path or a renewal path. A type or sub-type with no mapping throws IllegalArgumentException, so
 * no Request is returned for it.
 */
package com.welrerio.panguso.mobilemusic.transportservice;

import com.welrerio.panguso.mobilemusic.transportservice.Request.DrmReqType;
import com.welrerio.panguso.mobilemusic.transportservice.Request.PolicyReqType;
import com.welrerio.panguso.mobilemusic.transportservice.Request.RequestType;

public class RequestBuilder {

	/**
	 * Every path ends in "?" so query parameters can follow directly. A null type throws
	 * NullPointerException at the switch. REQ_TYPE_GET_DRM_RIGHTS and REQ_TYPE_GET_DRM_POLICY have
	 * no case here, so they fall to default. For example, build(REQ_TYPE_GET_DRM_RIGHTS) throws,
	 * and that request must be built with build(REQ_TYPE_GET_DRM_RIGHTS, DRM_REQ_TYPE_FIRST)
	 * instead.
	 */
	public static Request build(RequestType type){
		Request req = new Request();
		req.setReqType(type);
		switch (type) {
		case REQ_TYPE_INIT_SERVICE:
			req.setPath("serviceinfo.aspx?");
			req.setMethodType("GET");
			break;
		case REQ_TYPE_GET_CONTENT_LIST:
			req.setPath("content.aspx?");
			req.setMethodType("GET");
			break;
		case REQ_TYPE_GET_CATALOG_LIST:
			req.setPath("group.aspx?");
			req.setMethodType("GET");
			break;
		case REQ_TYPE_GET_CONTENT_INFO:
			req.setPath("getcontentinfo.aspx?");
			req.setMethodType("GET");
			break;
		case REQ_TYPE_GET_SEARCH_CONTENT_LIST:
			req.setPath("searchcontent.aspx?");
			req.setMethodType("GET");
			break;  
		case REQ_TYPE_WAP_PUSH:
			req.setPath("send.aspx?");
			req.setMethodType("GET");
			break; 
		// From this case through REQ_TYPE_CANCEL_SONG only the path is set, so the method type
		// stays whatever a new Request holds.
		case REQ_TYPE_SHOW_INFO:
			req.setPath("info.aspx?");
			break;
		case REQ_TYPE_SET_TONE:
			req.setPath("tone/toneset.aspx?");
			break;
		case REQ_TYPE_RECOMMEND_SONG:
			req.setPath("drm/recommend.aspx?");
			break;
		case REQ_TYPE_PRESENT_SONG:
			req.setPath("drm/present.aspx?");
			break;
		case REQ_TYPE_ORDER_TONE:
			req.setPath("tone/subscribe.aspx?");
			break;
		case REQ_TYPE_GET_TONE_INFO:
			req.setPath("tone/toneinfo.aspx?");
			break;
		case REQ_TYPE_ORDER_ONLINE_MUSIC:
			req.setPath("sub/subscription.aspx?");
			break;
		case REQ_TYPE_USE_ONLINE_MUSIC:
			req.setPath("sub/querymonth.aspx?");
			break;
		case REQ_TYPE_USER_OP:
			req.setPath("operaterecord.aspx?");
			break;
		case REQ_TYPE_CANCEL_ONLINE_MUSIC:
			req.setPath("sub/cancelsub.aspx?");
			break;
		case REQ_TYPE_CANCEL_SONG:
			req.setPath("drm/cancelsub.aspx?");
			break;
		// These three cases, for subscription, playlist and download list, are the only
		// single-argument types that send POST.
		case REQ_TYPE_SUBSCRIBE_SONG:
			req.setPath("drm/subscription.aspx?");
			req.setMethodType("POST");
			break;
		case REQ_TYPE_PLAYLIST:
			req.setPath("playlist.aspx?");
			req.setMethodType("POST");
			break;
		case REQ_TYPE_DOWNLOADLIST:
			req.setPath("downloadlist.aspx?");
			req.setMethodType("POST");
			break;
		case REQ_TYPE_GET_LRC:
			req.setPath("lrcinfo.aspx?");
			req.setMethodType("GET");
			break;
		default:
			throw new IllegalArgumentException("illegal request type");
		}
		return req;
	}
	
	public static Request build(RequestType type, DrmReqType tType){
		// The check runs before any Request is built, so a mismatched type never produces a partly
		// filled object.
		if(type != RequestType.REQ_TYPE_GET_DRM_RIGHTS){
			throw new IllegalArgumentException("only REQ_TYPE_GET_DRM_RIGHTS is legal");
		}
		
		Request req = new Request();
		req.setReqType(type);
		req.setMethodType("POST");
		// A null tType throws NullPointerException here, and the Request built above is then
		// dropped.
		switch (tType) {
		case DRM_REQ_TYPE_FIRST:
			req.setPath("drm/operaterecord.aspx?");
			break;
		case DRM_REQ_TYPE_RENEW:
			req.setPath("drm/drmpush.aspx?");
			break;
		default:
			throw new IllegalArgumentException("illegal DrmReqType");
		}
		
		return req;
	}
	
	public static Request build(RequestType type, PolicyReqType tType){
		// This overload has the same shape as the DRM rights overload, except that policy lookups
		// use GET.
		if(type != RequestType.REQ_TYPE_GET_DRM_POLICY){
			throw new IllegalArgumentException("only REQ_TYPE_GET_DRM_POLICY is legal");
		}
		
		Request req = new Request();
		req.setReqType(type);
		req.setMethodType("GET");
		switch (tType) {
		case POLICY_REQ_TYPE_FIRST:
			req.setPath("drm/songinfo.aspx?");
			break;
		case POLICY_REQ_TYPE_RENEW:
			req.setPath("drm/policy.aspx?");
			break;
		default:
			throw new IllegalArgumentException("illegal PolicyReqType");
		}
		
		return req;
	}
}
