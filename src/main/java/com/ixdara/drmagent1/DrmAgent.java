/*
 * Bridges DCF content files and the platform DRM store. readDcfHeader parses a file's header, and
 * getDcfCid, getRoReq and drQuery all build on it; drQuery then looks the content id up in
 * DrmRightsManager. setRoRes goes the other way: it turns a server's XML answer into a DrmRights
 * with a play constraint and installs it, and drDelete removes stored rights. The class keeps no
 * state besides a shared logger, and every call reparses the file.
 */
package com.ixdara.drmagent1;

import android.drm.mobile1.DrmConstraintInfo;
import android.drm.mobile1.DrmException;
import android.drm.mobile1.DrmRights;
import android.drm.mobile1.DrmRightsManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * OMA DRM v1 agent: reads the header of a DCF file, builds the rights request for it, installs the
 * rights object the server answers with into the device's DRM store and queries that store.
 */
public class DrmAgent {
	private static Logger log = LogConfig.createLogger(DrmAgent.class);

	/**
	 * The headers of a DCF are text; a longer header block is not read.
	 */
	private static final long MAX_HEADERS_LEN = 64 * 1024;

	/**
	 * Reads the DCF header: version, the two lengths, content type and URI, then the headers length
	 * and data length as variable-length values, then the headers, one per CRLF-ended line.
	 */
	static DcfHeader readDcfHeader(File file) throws IOException {
		// The fields must be read in this order, since each length read earlier sizes a later
		// read; the finally block closes the stream on success and on error.
		DataInputStream dis = new DataInputStream(new FileInputStream(file));
		try {
			DcfHeader h = new DcfHeader();
			h.version = dis.readUnsignedByte();
			h.contentTypeLen = dis.readUnsignedByte();
			h.contentUriLen = dis.readUnsignedByte();
			h.contentType = DcfHeader.readString(dis, h.contentTypeLen);
			h.contentUri = DcfHeader.readString(dis, h.contentUriLen);
			h.headersLen = DcfHeader.readVarLong(dis);
			h.dataLen = DcfHeader.readVarLong(dis);
			// MAX_HEADERS_LEN is passed to readBytes as a cap on headersLen; a null result from
			// readBytes leaves the header list empty.
			byte[] hb = DcfHeader.readBytes(dis, h.headersLen, MAX_HEADERS_LEN);
			// The bytes are decoded with the platform default charset. split drops trailing empty
			// strings, so a final CRLF adds no empty header: two lines each ending in CRLF give
			// two headers.
			h.headers = (hb == null) ? new String[0] : new String(hb).split("\r\n");
			h.printInfo2(file.getName());
			return h;
		} finally {
			dis.close();
		}
	}

	/**
	 * The content id of a DCF file (its content URI), or null if the file cannot be read.
	 */
	public String getDcfCid(File file) {
		// Any IOException from opening or parsing is logged and turned into null, which drQuery
		// treats as no rights.
		try {
			return readDcfHeader(file).contentUri;
		} catch (IOException e) {
			log.warn("getDcfCid() " + file + ": " + e);
			return null;
		}
	}

	/**
	 * The rights request for a DCF file: its content URI and content type, then its own headers
	 * (such as Rights-Issuer), one per line. Empty if the file cannot be read.
	 */
	public String getRoReq(File file) {
		try {
			DcfHeader h = readDcfHeader(file);
			StringBuilder sb = new StringBuilder();
			sb.append("Content-URI: ").append(h.contentUri).append("\r\n");
			sb.append("Content-Type: ").append(h.contentType).append("\r\n");
			for (String header : h.headers) {
				// Blank lines are skipped and each kept header is trimmed, so every line of the
				// request ends in exactly one CRLF.
				if (header.trim().length() > 0) sb.append(header.trim()).append("\r\n");
			}
			return sb.toString();
		} catch (IOException e) {
			log.warn("getRoReq() " + file + ": " + e);
			return "";
		}
	}

	/**
	 * The rights the device's DRM store holds for the content of a DCF file; null if it holds none
	 * or the file cannot be read.
	 */
	public DrmRights drQuery(File file) {
		String cid = getDcfCid(file);
		if (cid == null) return null;
		return DrmRightsManager.getInstance().queryRights(cid);
	}

	public void drDelete(DrmRights rights) {
		DrmRightsManager.getInstance().deleteRights(rights);
	}

	/**
	 * Installs the rights object found in a server answer (an OMA DRM v1 &lt;o-ex:rights&gt;
	 * element, anywhere in the text) into the device's DRM store. Only the play permission is
	 * kept, with its count, start and end dates and interval (in seconds); -1 or null where the
	 * object sets no limit. A rights object without play permission gives rights without it.
	 */
	public DrmRights setRoRes(String roRes) throws DrmException {
		Element rightsEl;
		try {
			rightsEl = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(roRes.getBytes("UTF-8"))).getDocumentElement();
			// The default factory is not namespace-aware, so node names keep their prefix and
			// localName strips it. If the root is not rights, the first rights element anywhere
			// below it is used.
			if (!"rights".equals(localName(rightsEl))) rightsEl = first(rightsEl, "rights");
		} catch (Exception e) {
			// Any failure here, including a null roRes or malformed XML, becomes a DrmException.
			throw new DrmException("unreadable rights object: " + e);
		}
		if (rightsEl == null) throw new DrmException("no rights object");
		// uid is the first uid element in document order below rights, at any depth; a missing one
		// gives a null id.
		DrmRights rights = new DrmRights(text(first(rightsEl, "uid")));
		Element play = first(rightsEl, "play");
		if (play != null) {
			// Without a constraint element c is null, and since first and text pass null through,
			// every limit below falls to its unlimited value.
			Element c = first(play, "constraint");
			String count = text(first(c, "count"));
			String interval = text(first(c, "interval"));
			try {
				// The interval is an XML duration measured from now and converted to seconds, so
				// P2D gives 172800 while P1M depends on the current month. A non-numeric count or
				// a bad duration or date is rethrown as DrmException.
				rights.setConstraint(DrmRights.DRM_PERMISSION_PLAY, new DrmConstraintInfo(
						count == null ? -1 : Integer.parseInt(count),
						date(text(first(c, "start"))), date(text(first(c, "end"))),
						interval == null ? -1L : DatatypeFactory.newInstance().newDuration(interval)
								.getTimeInMillis(new Date()) / 1000));
			} catch (Exception e) {
				throw new DrmException("bad play constraint: " + e);
			}
		}
		return DrmRightsManager.getInstance().installRights(rights);
	}

	private static Date date(String s) throws Exception {
		// Parsing starts at the beginning of s and ignores trailing text, so a zone suffix such as
		// Z is dropped and the time is read in the default time zone.
		return s == null ? null : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(s);
	}

	private static String localName(Node n) {
		String name = n.getNodeName();
		// Keeps everything after the first colon, so o-ex:rights gives rights; a name without a
		// colon is returned whole because indexOf gives -1.
		return name.substring(name.indexOf(':') + 1);
	}

	/**
	 * The first element below parent whose name, without prefix, is name; null if none.
	 */
	private static Element first(Element parent, String name) {
		if (parent == null) return null;
		// getElementsByTagName with * lists all descendants in document order, not only children,
		// so a match may sit at any depth.
		NodeList all = parent.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			if (name.equals(localName(all.item(i)))) return (Element) all.item(i);
		}
		return null;
	}

	private static String text(Element e) {
		// Returns the trimmed text of the element and all its descendants; a null element passes
		// through as null, so chained lookups need no checks.
		return e == null ? null : e.getTextContent().trim();
	}
}
