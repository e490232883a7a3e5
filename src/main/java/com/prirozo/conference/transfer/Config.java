/*
 * Wraps a conference server's HTTP "remoteServlet" API for the Android client: methods build query
 * URLs from Site_URL and SiteName, fetch replies through NetUtil, parse the XML with DOM and map
 * it into ConfigBean, LoginBean, ConferenceBean, ContactBean and ConferenceOrg objects. Much of
 * the state is static and shared by every caller: url and response carry the current request and
 * its raw reply between a method and the worker thread it starts, loginBean holds the last known
 * user, and confId holds the conference that createAttendees later targets. Call order matters:
 * getSiteName fills SiteId and HAS_LIVE_SERVER, which later list and lookup calls read. startConf
 * must also run before getConfigString(…, true) or getConfig(…, true), because both reuse its
 * stored reply. Short join links go through a JSON short-URL service, with a direct link as the
 * fallback.
 */
package com.prirozo.conference.transfer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.prirozo.conference.domain.ConferenceBean;
import com.prirozo.conference.domain.ConferenceOrg;
import com.prirozo.conference.domain.ConfigBean;
import com.prirozo.conference.domain.ContactBean;
import com.prirozo.conference.domain.LoginBean;
import com.prirozo.conference.domain.OrgUserBean;
import com.prirozo.conference.domain.UserBean;
import com.prirozo.conference.util.FileUtil;
import com.prirozo.conference.util.NetUtil;
import com.prirozo.conference.util.StringCrypUtil;
import com.prirozo.conference.util.StringUtil;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Only configBean and myConferenceBean are per instance. Every network helper is static and works
 * on the shared static fields, so two Config objects still share one loginBean, url and response.
 */
public class Config implements Serializable {
	private static final Logger log = Logger.getLogger(Config.class);

	/**
	 * Base of every request URL. Because it is a mutable public static, changing it redirects all
	 * later calls made by any instance.
	 */
	public static String Site_URL = "http://192.168.0.86";
	/**
	 * Sent as the siteName parameter. When it is empty, getConfigParam, getConfUrl and getShortUrl
	 * send "mobile" instead, and getRecentContacts reloads it from shared preferences.
	 */
	public static String SiteName = "box";
	/**
	 * Filled by getSiteName, or set to "0" when the reply has no siteId element. createAttendees
	 * reloads it from shared preferences while it is still empty.
	 */
	public static String SiteId = "";
	/**
	 * Set by getSiteName from the liveServer element. When true, the list methods send a second
	 * query to the "live" path and merge its results.
	 */
	public static boolean HAS_LIVE_SERVER = false;

	@SuppressWarnings("unused")
	private boolean joined = false;
	@SuppressWarnings("unused")
	private boolean entered = false;
	/**
	 * Request URL shared between builders and worker threads. getConfUrl writes it and setConfList
	 * reads it, so each getConfUrl call must be followed directly by its setConfList call, before
	 * anything else reassigns it.
	 */
	private static StringBuilder url;
	/**
	 * Conference id of the last joinConf request (getConfigParam) or startConf call.
	 * createAttendees sends it as confKey; until one of those runs it is null, and the URL then
	 * carries "null".
	 */
	private static String confId;
	private static final long serialVersionUID = 1L;
	private ConfigBean configBean;
	/**
	 * Shared across all instances. The LoginBean constructor, validateUser and setLoginBean
	 * replace or fill it, and getConfUrl prefers its uid over the caller's user.
	 */
	private static LoginBean loginBean;
	/**
	 * Raw text of the most recent reply. Worker threads assign it and callers read it after
	 * join(). Only setConfList clears it before a request, so elsewhere a failed request leaves
	 * the earlier reply in place.
	 */
	private static String response;
	private static final int NO_CONFERENCE = 1002;
	public static final String NEED_LOGIN = "needLogin";
	public static final String PASSWORD = "confPassword";

	/**
	 * XML element names of a conference entry, matched by getConferenceBeanFromConferenceNode and
	 * getConfInfoByElement; unmatched names are ignored.
	 */
	public static final String HOST_NAME = "hostName";
	public static final String HOST_ID = "hostID";
	public static final String CREATOR_ID = "creatorID";
	public static final String CREATOR_NAME = "creatorName";
	public static final String ATTENDEE_JOIN_URL = "attendeeJoinUrl";
	
	public static final String DURATION = "duration";

	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String START_TIME = "startTime";
	public static final String STATUS = "status";
	public static final String CONF_TYPE = "confType";
	/**
	 * Used both as the URL path segment ("/meeting/…" or "/live/…") and as the ConferenceBean type
	 * value.
	 */
	public static final String MEETING = "meeting";
	public static final String LIVE = "live";
	/**
	 * Raw XML of the latest startConf reply. getConfig(loginBean, true) parses this string instead
	 * of fetching a new configuration.
	 */
	public static String startConfResponse = null;
	/**
	 * Passed as state to getConfUrl, which sends it as confListType. State 1 also adds a seven-day
	 * time window; getConfsList passes a literal 1 for the public lists.
	 */
	public static final int CONFS = 0;
	public static final int PROGRESSCONFS = 1;
	public static final String TAG = Config.class.getSimpleName();
	/**
	 * Starts as "confParams" and is overwritten with the raw joinConf reply each time
	 * getConfig(loginBean, false) runs.
	 */
	public static String tag = "confParams";
    int i =  Integer.MAX_VALUE;

	private ConferenceBean myConferenceBean;

	/**
	 * Leaves configBean null until setConfigBean or one of the getConfig methods assigns it.
	 */
	public Config() {
		 
	}

	/**
	 * Parses an XML reply the caller already holds; no request is made.
	 */
	public Config(String configXml){
		this.configBean = this.getConfig(configXml);
	}
	
	public Config(LoginBean loginBean){
		// A uid of 0 means the new login carries no user id. It inherits the id of the previously
		// stored login, so a join made after validateUser keeps the authenticated id.
		if (loginBean.getUid() == 0) {
			if(Config.loginBean != null){
				loginBean.setUid(Config.loginBean.getUid());
			}
			
		}
		// This replaces the shared login for every instance, so later getConfUrl calls send this
		// login's uid.
		Config.loginBean = loginBean;
		// Performs a blocking joinConf request, because isBackTag is false.
		this.configBean = this.getConfig(loginBean,false);
	}


	/**
	 * Probes a site and returns its name. When the reply's return code is "0" it also sets SiteId
	 * and HAS_LIVE_SERVER. It returns "" on an empty reply, a non-zero code or a caught exception,
	 * and null when the document has no root element.
	 */
	public static String getSiteName(String siteUrl) {
		log.info("getsiteurl:" + siteUrl);
		String siteName = "";
			
			// The "?from=ET" query is appended to the caller's URL verbatim, so siteUrl is
			// expected to carry no query string of its own.
			StringBuffer url = new StringBuffer(siteUrl + "?from=ET");
			try {
				// Unlike most methods here, the GET runs on the calling thread, and the reply goes
				// into a local that hides the static response.
				String response = NetUtil.doGet(url.toString());	
				log.info("response(siteName):" + response);
				// A null or empty reply returns "" and leaves SiteId and HAS_LIVE_SERVER
				// untouched.
				if (response == null || response.equals("")) {
					return siteName;
				}
				
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document document = builder.parse(new InputSource(new StringReader(
						response)));
				Element root = document.getDocumentElement();
				if(root == null){
					return null;
				}
				NodeList returnNodes = root.getElementsByTagName("return");
				// If the reply lacks a return element, item(0) is null. The resulting
				// NullPointerException is not among the caught types, so it reaches the caller.
				if(returnNodes.item(0).getFirstChild().getNodeValue().equals("0")){
					siteName = root.getElementsByTagName("siteName").item(0).getTextContent();
					// A missing siteId element gives "0" rather than keeping the old value.
					if(root.getElementsByTagName("siteId").item(0) != null){
						SiteId = root.getElementsByTagName("siteId").item(0).getTextContent();
					}else{
						SiteId = "0";
					}
					
					// A missing liveServer element leaves HAS_LIVE_SERVER at whatever an earlier
					// call set. Only the exact text "1" enables it; "true" or " 1" disables it.
					if(root.getElementsByTagName("liveServer").item(0) != null){
						String liveServer = root.getElementsByTagName("liveServer").item(0).getTextContent();
						if(liveServer.equals("1")){
							HAS_LIVE_SERVER = true;
						}else{
							HAS_LIVE_SERVER = false;
						}
					}
				}
				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
					
		return siteName;
	}

	/**
	 * Issues no request. It parses whatever XML the shared response field currently holds and
	 * returns the text of the last serverName element. It returns null when there is none or when
	 * parsing throws.
	 */
	private String getOperator() {
		String operator = null;
		@SuppressWarnings("unused")
		StringBuffer url = new StringBuffer(Site_URL
				+ "/meeting/remoteServlet?funcName=getServerInfoList&i18n=zh_cn&levels=2");
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(new InputSource(new StringReader(
					response)));
			Element root = document.getDocumentElement();
			NodeList serverNames = root.getElementsByTagName("serverName");
		
			// Only the final index is kept. With three serverName elements, the loop returns the
			// third element's text.
			for (int i = 0; i < serverNames.getLength(); i++) {
				if(i == serverNames.getLength()-1){
					operator = serverNames.item(i).getTextContent();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return operator;
	}

	/**
	 * Gets the config XML from startConfResponse (isBackTag true) or a fresh joinConf request
	 * (false). It reads the return and ErrorMessage children of the root and the key/value pairs
	 * under message/ps. Failures are turned into error codes: "102" for malformed XML or a
	 * host-related argument error, "101" for other argument errors, and "100" for anything else.
	 */
	public ConfigBean getConfig(LoginBean loginBean,boolean isBackTag) {
		ConfigBean configBean = new ConfigBean();
		String configString  = "";
		if(isBackTag){
			// Relies on a prior startConf. If startConfResponse is still null, new
			// StringReader(null) throws a NullPointerException, and the generic handler sets error
			// code "100".
			configString = startConfResponse;	
		}else{
			configString = getConfigParam(loginBean,loginBean.getType());
			// Keeps the raw reply so getTag can return it later.
			Config.tag = configString;
		}

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder;

			builder = factory.newDocumentBuilder();
			Document document = builder.parse(new InputSource(new StringReader(
					configString)));
			Element root = document.getDocumentElement();
			NodeList nodelist = root.getChildNodes();
			if (nodelist != null) {
				for (int i = 0; i < nodelist.getLength(); i++) {
					Node node = nodelist.item(i);
					// Only direct children of the root are examined, so a return element nested
					// deeper is ignored.
					if ("return".equals(node.getNodeName())) {
						configBean.setErrorCode(node.getFirstChild()
								.getNodeValue());
					} else if ("message".equals(node.getNodeName())) {
						NodeList messageList = node.getChildNodes();
						for (int k = 0; k < messageList.getLength(); k++) {
							Node messageNode = messageList.item(k);
							if ("ps".equals(messageNode.getNodeName())) {
								NodeList pNodeList = messageNode.getChildNodes();
								for (int j = 0; j < pNodeList.getLength(); j++) {
									NodeList _pNodeList = pNodeList.item(j).getChildNodes();
									// Each p entry is read by position: child 0 is the key and
									// child 1 the value. Entries with an empty key are skipped.
									// The value stays "" unless there are exactly two children and
									// the second holds text. Example: children "MeetingNo" and
									// "123" lead to setConfigProp(bean, "meetingno", "123").
									if (_pNodeList.item(0).hasChildNodes()) {
										String key = _pNodeList.item(0)
												.getFirstChild().getNodeValue();
										String value = "";
										if (_pNodeList.getLength() == 2
												&& _pNodeList.item(1)
														.hasChildNodes()) {
											value = _pNodeList.item(1)
													.getFirstChild()
													.getNodeValue();
										}
										log.info(key + "=" + value);
										// Lower-casing makes key matching case-insensitive:
										// "MeetingNo" and "meetingno" reach the same branch.
										setConfigProp(configBean,
												key.toLowerCase(), value);
									}
								}
							}
						}
					} else if ("ErrorMessage".equals(node.getNodeName())) {
						configBean.setErrorMessage(node.getFirstChild()
								.getNodeValue());
					}
				}
			}

		} catch (SAXParseException e) {
			// Malformed XML, for example an HTML error page returned by the server, is reported
			// with the same code as a host problem.
			configBean.setErrorCode("102");
			configBean.setErrorMessage(e.getMessage());
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			// NumberFormatException from setConfigProp is an IllegalArgumentException, so a bad
			// numeric value lands here. Its message reads "For input string: …", so it becomes
			// "101" unless that text contains "host" and Site_URL is not an IP.
			if (!StringUtil.isIP(Site_URL)
					&& e.getMessage().toLowerCase().contains("host"))
				configBean.setErrorCode("102");
			else
				configBean.setErrorCode("101");
			configBean.setErrorMessage(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			configBean.setErrorCode("100");
			configBean.setErrorMessage(e.getMessage());
			e.printStackTrace();
		}

		log.info(configBean.toString());
		return configBean;
	}

	/**
	 * Builds a joinConf URL into the shared url, records the conference id in confId, and blocks
	 * until a worker thread has fetched the reply. The result is the shared response, so a request
	 * that throws returns whatever an earlier call left there.
	 */
	private String getConfigParam(LoginBean loginbean,String confType) {
		confId = loginbean.getConferenceId();
		
		url = new StringBuilder();
		// The login type becomes the path segment; type "live" gives Site_URL +
		// "/live/remoteServlet?".
		url.append(Site_URL + "/"+confType+"/remoteServlet?");
		
		
		url.append("funcName=joinConf&");
		url.append("confId=").append(loginbean.getConferenceId()).append("&");
		// A uid of 0 is sent as userId=0, which is the case of joining without a login.
		if (loginbean.getUid() != 0) {
			url.append("userId=" + loginbean.getUid() + "&");
		} else {
			url.append("userId=0&");
		}
		// User name and password are URL-encoded with spaces as %20. The conference id is appended
		// raw.
		url.append("userName=").append(encodeParam(loginbean.getUsername())).append("&");
		url.append("confPassword=").append(encodeParam(loginbean.getPassword())).append("&");
		url.append("os=ios&");
		if (SiteName != null && !SiteName.equals("")) {
			url.append("siteName=" + SiteName);
		} else {
			url.append("siteName=" + "mobile");
		}
		
		url.append("&userAreaCode=" + "top");

		
		// The regex masks the password value up to the next "&" before logging. For example,
		// "confPassword=ab%20c&os=ios" is logged as "confPassword=***&os=ios".
		log.info("getConfigParam"+url.toString().replaceAll("confPassword=[^&]*", "confPassword=***"));
		try {		
			// The request runs on a worker thread, while join() below keeps the method synchronous
			// for its caller. The thread reads the static url, which must not be reassigned before
			// it finishes.
			Thread t = new Thread() {
				@Override
				public void run() {
					try {
						response = NetUtil.doGet(url.toString());
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};
			t.start();
			// If the wait is interrupted, the method falls through and returns the current
			// response as is.
			t.join();

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return response;
		
	}

	/**
	 * Ignores its argument and returns the raw reply last stored by any request in this class.
	 */
	public String getConfigString(LoginBean loginbean) {
		System.out.println("getConfigString 1");
		return response;
	}

	/**
	 * With isBackTag true, it re-parses the stored startConf reply into configBean, sets the chair
	 * name to the caller's username, and returns that raw reply. With false, it returns null and
	 * changes nothing.
	 */
	public String getConfigString(LoginBean loginbean,boolean isBackTag) {
		System.out.println("getConfigString 2");
		String userUrl = null;
		if(isBackTag){
			this.configBean = this.getConfig(loginbean,true);
			// Replaces the chair name that setConfigProp derived from meetingcreatorid.
			configBean.setConfInfo_m_chairName(loginbean.getUsername());
			
			System.out.println(configBean.getConfInfo_m_chairName()+"++"+configBean.getConfInfo_m_hostKey());	
			userUrl = startConfResponse;
			
		}
		
		return userUrl;
	}

	/**
	 * Authenticates with a form POST to /cas/auth2 and copies the fields of each
	 * cas:authenticationSuccess element into the shared loginBean. It then fetches the joinConf
	 * configuration and returns that same shared object. A reply without a success element, or any
	 * exception, yields null.
	 */
	public LoginBean validateUser(UserBean userbean) {
		// The shared login may be absent before the first constructor call. A fresh bean is
		// created so the parsed fields have somewhere to go.
		if(loginBean == null){
			log.info("loginBean is null");
			loginBean = new LoginBean();
		}
		// Matches passwords of ASCII letters and digits only. Both branches post the same form and
		// return the same results, so this check changes only which copy of the code runs.
		String isCloudId= "^[A-Za-z0-9]+$";
		boolean istrue = false;
		istrue = StringUtil.checkInput(userbean.getPassword(), isCloudId);
	if(!istrue)	{
		StringBuilder url = new StringBuilder(Site_URL + "/cas/auth2");
		
		// Each entry is a ready "name=value" pair handed to NetUtil.doPost; nothing is URL-encoded
		// here.
		final String[] param = new String[] {"site="+SiteName,"service=meeting",
				"userName=" + userbean.getUsername(),
				"password=" + userbean.getPassword()
		};

		Log.i("config", "configpost"+url.toString());
		try {
			Thread t = new Thread() {
				@Override
				public void run() {
					try {
						response = NetUtil.doPost(url.toString(), param);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e1) {
						e1.printStackTrace();
					}

				}
			};

			t.start();
			// Parsing starts only after the worker finishes. A null response makes new
			// StringReader(null) throw, and the catch returns null.
			t.join();
			log.info(response);
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();

			DocumentBuilder builder = factory.newDocumentBuilder();

			Document document = builder.parse(new InputSource(new StringReader(
					response)));
			Element root = document.getDocumentElement();

			// The factory is not namespace-aware by default, so "cas:authenticationSuccess" is
			// matched as a literal qualified name. A reply using another prefix would not match.
			NodeList elements = root
					.getElementsByTagName("cas:authenticationSuccess");
			log.info("elementsLength:" + elements.getLength());
			if (elements.getLength() > 0) {
				for (int i = 0; i < elements.getLength(); i++) {
					Element _element = (Element) elements.item(i);
					NodeList nodelist = _element.getChildNodes();
					for (int j = 0; j < nodelist.getLength(); j++) {
						log.info("element");
						String nodeName = nodelist.item(j).getNodeName();
						// A non-numeric or empty userid throws. The catch below then returns null,
						// even though fields set earlier in the loop stay on the shared loginBean.
						if ("cas:userid".equals(nodeName)) {
							loginBean.setUid(Integer.valueOf(nodelist.item(j)
									.getFirstChild().getNodeValue()));
						} else if ("cas:userName".equals(nodeName)) {
							loginBean.setUsername(nodelist.item(j)
									.getFirstChild().getNodeValue());
						} else if ("cas:nickName".equals(nodeName)) {
							// An empty nickName or firstName element yields "" rather than leaving
							// the previous value.
							if(nodelist.item(j).getFirstChild() != null && nodelist.item(j).getFirstChild().getNodeValue() != null){
								loginBean.setNickname(nodelist.item(j)
										.getFirstChild().getNodeValue());
							}else{
								loginBean.setNickname("");
							}
							
						} else if ("cas:firstName".equals(nodeName)) {
							if(nodelist.item(j).getFirstChild() != null && nodelist.item(j).getFirstChild().getNodeValue() != null){
								loginBean.setRealname(nodelist.item(j)
										.getFirstChild().getNodeValue());
							}else{
								loginBean.setRealname("");
							}
						} else if ("cas:roles".equals(nodeName)) {
							// An empty roles element stores null, unlike the name fields, which
							// store "".
							if (nodelist.item(j).getFirstChild() != null) {
								loginBean.setCreateConfRole(nodelist.item(j)
										.getFirstChild().getNodeValue());
							} else {
								loginBean.setCreateConfRole(null);
							}
						}

					}
				}

				// A successful login also triggers a joinConf request. It uses the conference id
				// and type already held by the shared loginBean.
				this.configBean = this.getConfig(loginBean,false);
				log.info("element end");
				return loginBean;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}else {
		// Same request and parsing as the branch above. Here the catch only logs, and control
		// reaches the final return null.
		StringBuilder url = new StringBuilder(Site_URL + "/cas/auth2");

		final String[] param = new String[] {"site="+SiteName,"service="+"meeting",
				"userName=" + userbean.getUsername(),
				"password=" + userbean.getPassword()
		};
		
		log.info(url.toString());
		Log.i("config", "config"+url.toString());
		try {
			Thread t = new Thread() {
				@Override
				public void run() {
					try {
						response = NetUtil.doPost(url.toString(), param);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e1) {
						e1.printStackTrace();
					}

				}
			};

			t.start();
			t.join();
			log.info(response);
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();

			DocumentBuilder builder = factory.newDocumentBuilder();

			Document document = builder.parse(new InputSource(new StringReader(
					response)));
			Element root = document.getDocumentElement();

			NodeList elements = root
					.getElementsByTagName("cas:authenticationSuccess");
			log.info("elementsLength:" + elements.getLength());
			if (elements.getLength() > 0) {
				for (int i = 0; i < elements.getLength(); i++) {
					Element _element = (Element) elements.item(i);
					NodeList nodelist = _element.getChildNodes();
					for (int j = 0; j < nodelist.getLength(); j++) {
						log.info("element");
						String nodeName = nodelist.item(j).getNodeName();
						if ("cas:userid".equals(nodeName)) {
							loginBean.setUid(Integer.valueOf(nodelist.item(j)
									.getFirstChild().getNodeValue()));
						} else if ("cas:userName".equals(nodeName)) {
							loginBean.setUsername(nodelist.item(j)
									.getFirstChild().getNodeValue());
						} else if ("cas:nickName".equals(nodeName)) {
							if(nodelist.item(j).getFirstChild() != null && nodelist.item(j).getFirstChild().getNodeValue() != null){
								loginBean.setNickname(nodelist.item(j)
										.getFirstChild().getNodeValue());
							}else{
								loginBean.setNickname("");
							}
						} else if ("cas:firstName".equals(nodeName)) {
							if(nodelist.item(j).getFirstChild() != null && nodelist.item(j).getFirstChild().getNodeValue() != null){
								loginBean.setRealname(nodelist.item(j)
										.getFirstChild().getNodeValue());
							}else{
								loginBean.setRealname("");
							}
						} else if ("cas:roles".equals(nodeName)) {
							if (nodelist.item(j).getFirstChild() != null) {
								loginBean.setCreateConfRole(nodelist.item(j)
										.getFirstChild().getNodeValue());
							} else {
								loginBean.setCreateConfRole(null);
							}
						}

					}
				}

				this.configBean = this.getConfig(loginBean,false);
				log.info("element end");
				return loginBean;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	 }
		return null;
	}



	
	  /**
	   * Lists recent invitees of the user whose id is stored in the "Conference" preferences. Each
	   * child of the invitees element becomes a ContactBean. The list is empty when the return
	   * code is not "0", and holds only the contacts parsed so far when an exception interrupts
	   * the loop.
	   */
	  public static ArrayList<ContactBean> getRecentContacts(Context context) {

		    ArrayList<ContactBean> list = new ArrayList<ContactBean>();

		    StringBuilder url = new StringBuilder(Site_URL
		        + "/meeting/remoteServlet?funcName=getRecentInvitees&");
		    SharedPreferences prefs = context.getSharedPreferences(
					 "Conference", Context.MODE_PRIVATE);
				// With no stored id, the request is sent with userId=0.
				int userId = prefs.getInt("userid", 0);
				// The site name read from preferences is cached in the static SiteName, so later
				// calls by any method use it as well.
				if (SiteName == null || SiteName.equals("")) {
					SiteName = FileUtil.readSharedPreferences(context,
							"Conference", "siteName");
				}
		    url.append("userId=").append(userId).append("&");
		    url.append("siteName=").append(SiteName);
		    log.info(url.toString());
		    try {
		      Thread t = new Thread() {

		        @Override
		        public void run() {
		          try {
		            response = NetUtil.doGet(url.toString());
		          } catch (ClientProtocolException e) {
		            e.printStackTrace();
		          } catch (IOException e) {
		            e.printStackTrace();
		          }

		        }
		      };

		      t.start();
		      t.join();

		      log.info(response);

		      DocumentBuilderFactory factory = DocumentBuilderFactory
		          .newInstance();

		      DocumentBuilder builder = factory.newDocumentBuilder();

		      Document document = builder.parse(new InputSource(new StringReader(
		          response)));

		      Element root = document.getDocumentElement();

		      NodeList returnNodeList = root.getElementsByTagName("return");
		      String returnValue = returnNodeList.item(0)
		          .getFirstChild().getNodeValue();

		      if (returnValue.equals("0")) {
		    	 
		    	  Element invitees = (Element) root.getElementsByTagName("invitees").item(0);
		          NodeList nodelist = invitees.getChildNodes();

		        for (int i = 0; i < nodelist.getLength(); i++) {
		          ContactBean contactBean = new ContactBean();
		          // Every child of invitees is cast to Element. A text node between entries throws
		          // ClassCastException, and the catch returns the contacts gathered before it.
		          Element _node = (Element) nodelist.item(i);
		          String userid = getElementValue(_node,"userId");
		          String email = getElementValue(_node,"email");
		          String phoneNumber  = getElementValue(_node,"phoneNumber");
		          // A missing or empty userId is stored as "0".
		          if(userid == null || userid.equals("")){
		        	  userid = "0";
		          }
		          contactBean.setId(userid);
		          contactBean.setName(getElementValue(_node,"inviteeName"));
		          contactBean.setEmail(email);
					// Hyphens are stripped before the check, which accepts exactly 11 digits
					// starting with 1. Example: "138-0000-0000" becomes "13800000000" and passes,
					// and the hyphenated form is kept for display. Anything else stores "" as the
					// phone number and shows the email instead.
					String isCloudId= "^1\\d{10}$";
					if (StringUtil.checkInput(phoneNumber.replaceAll("-", "").trim(), isCloudId)) {
						contactBean.setDisplayKey(phoneNumber);
						contactBean.setPhoneNumber(phoneNumber);
					} else {
						contactBean.setPhoneNumber("");
						contactBean.setDisplayKey(email);
					}
			          contactBean.setReadyDel(false);
		          list.add(contactBean);
		        }
		      }
		    } catch (Exception e) {
		      e.printStackTrace();
		    }
		    return list;
		  }


	  /**
	   * Fetches public lists (state 1, seven-day window) and, for a logged-in user, private lists
	   * (CONFS). Each runs on the meeting path and, when HAS_LIVE_SERVER is set, also on the live
	   * path. The results go back through mHandler as a map under "pub" and "my", with in-progress
	   * counts in arg1 and arg2.
	   */
	  public static void getConfsList(UserBean user, Handler mHandler) {

		    Message msg = new Message();

		    List<ConferenceBean> allPubConferenceList  = new ArrayList<ConferenceBean>();
		    List<ConferenceBean> allPriConferenceList  = new ArrayList<ConferenceBean>();
		    
		    
		    List<ConferenceBean> myProgressConferenceList = new ArrayList<ConferenceBean>();
		    List<ConferenceBean> pubConferenceList = new ArrayList<ConferenceBean>();
		    

		    Map<String,List<ConferenceBean>> map = new HashMap<String,List<ConferenceBean>>();
		    
		    List<ConferenceBean> priProgressConferenceList = new ArrayList<ConferenceBean>();
		    ArrayList<ConferenceBean> priConferenceList = new ArrayList<ConferenceBean>();
		    
		    /**
		     * 所有公开的会议的查询
		     */
		    url = getConfUrl(1,"meeting",user,mHandler);
		    // Each setConfList call reads the url assigned on the line above, so these pairs must
		    // stay adjacent.
		    setConfList(pubConferenceList,myProgressConferenceList,"meeting");
		    
		    if(HAS_LIVE_SERVER){
			    url = getConfUrl(1,"live",user,mHandler);
			    setConfList(pubConferenceList,myProgressConferenceList,"live");
		    }
		    
		    
		    /**
		     * 把多组公开的会议的放在一个list里面
		     */
		    allPubConferenceList.addAll(pubConferenceList);
		    // In-progress conferences are prepended. Example: regular [A, B] and in-progress [P]
		    // give [P, A, B].
		    allPubConferenceList.addAll(0, myProgressConferenceList);


		    /**
		     *  查询私有会议
		     */
		    if (user.getUid() != 0 && !"".equals(user.getUsername())) {
		        url = getConfUrl(CONFS,"meeting",user,mHandler);
		    	setConfList(priConferenceList,priProgressConferenceList,"meeting");
		    	
		    	if(HAS_LIVE_SERVER){
		    		url = getConfUrl(CONFS,"live",user,mHandler);
			    	setConfList(priConferenceList,priProgressConferenceList,"live");
		    	}
		    	
		    }
		    
		    
		    /**
		     * 把多组私有的会议放在一个list里面
		     */
		    allPriConferenceList.addAll(priConferenceList);
		    allPriConferenceList.addAll(0, priProgressConferenceList);
		    
		    
		    
		    /**
		     * 把公开的会议和私有会议放入一个map集合
		     */
		    map.put("pub", allPubConferenceList);
		    map.put("my", allPriConferenceList);
		    
		    
		    msg.what = 0;
		    msg.obj = map;
		    msg.arg1 = myProgressConferenceList.size();
		    msg.arg2 = priProgressConferenceList.size();
		    // handleMessage is called directly, so the handler code runs synchronously on this
		    // thread rather than through the handler's message queue.
		    mHandler.handleMessage(msg);

		    log.info("confs:" + pubConferenceList.size());
		  }
	  
	  
	  /**
	   * Fetches only the user's own lists (CONFS) from the meeting path, plus the live path when
	   * enabled. The result is handed to mHandler with what 1, arg1 the in-progress count and arg2
	   * the regular count.
	   */
	  public static void getMyConfsList(UserBean user, Handler mHandler) {

		    Message msg = new Message();

		    List<ConferenceBean> myProgressConferenceList = new ArrayList<ConferenceBean>();
		    ArrayList<ConferenceBean> myConferenceList = new ArrayList<ConferenceBean>();
		    List<ConferenceBean> allMyConferenceList  = new ArrayList<ConferenceBean>();
		    url = getConfUrl(CONFS,"meeting",user,mHandler);
		    setConfList(myConferenceList,myProgressConferenceList,"meeting");
		    
		    if(HAS_LIVE_SERVER){
		    	url = getConfUrl(CONFS,"live",user,mHandler);
		    	setConfList(myConferenceList,myProgressConferenceList,"live");
		    }
		    
		    allMyConferenceList.addAll(myConferenceList);
		    allMyConferenceList.addAll(0, myProgressConferenceList);
		    
		    
		    msg.what = 1;
		    msg.obj = allMyConferenceList;
		    msg.arg1 = myProgressConferenceList.size();
		    msg.arg2 = myConferenceList.size();

		    mHandler.handleMessage(msg);

		  }

	  
	  
	
	/**
	 * Returns one list for the given state. With a live server the order is meeting in-progress,
	 * live in-progress, meeting regular, live regular; without one it is meeting in-progress, then
	 * meeting regular. mHandler is used only by getConfUrl to signal an empty site name.
	 */
	public static List<ConferenceBean> getConferenceList(UserBean user,
			   Handler mHandler,int state){
		List<ConferenceBean>  priProgressConferenceList  = new ArrayList<ConferenceBean>();
		List<ConferenceBean> priConferenceList = new ArrayList<ConferenceBean>();
		List<ConferenceBean>  allConferenceList  = new ArrayList<ConferenceBean>();
		List<ConferenceBean> liveConferenceList = new ArrayList<ConferenceBean>();
		List<ConferenceBean> liveProgressConferenceList  = new ArrayList<ConferenceBean>();
		
		url = getConfUrl(state,"meeting",user,mHandler);
		setConfList(priConferenceList,priProgressConferenceList,"meeting");

	    if(HAS_LIVE_SERVER){
	    	url = getConfUrl(state,"live",user,mHandler);
	    	setConfList(liveConferenceList,liveProgressConferenceList,"live");
	    	// Traced order: start [L], prepend meeting regular giving [M, L], prepend live
	    	// in-progress giving [LP, M, L], prepend meeting in-progress giving [MP, LP, M, L].
	    	allConferenceList.addAll(liveConferenceList);
	    	allConferenceList.addAll(0, priConferenceList);
	    	allConferenceList.addAll(0, liveProgressConferenceList);
	    	allConferenceList.addAll(0, priProgressConferenceList);
	    }else{
	    	allConferenceList.addAll(priConferenceList);
	    	allConferenceList.addAll(0, priProgressConferenceList);
	    }
	    log.info("progressConfs:" + priProgressConferenceList.size()
	    		+" conf size = "+priConferenceList.size()+" liveConf size = "+liveConferenceList.size()+" liveprogress size = "+liveProgressConferenceList.size());
	    
	    log.info("confs:" + priConferenceList.size());
	    log.info("conference size = "+allConferenceList.size());
	    
		return allConferenceList;
	}
	
	
	
	  /**
	   * Builds a getConfListByCondition URL into the shared url and returns that same builder. The
	   * caller's next setConfList call depends on this assignment.
	   */
	  private static StringBuilder getConfUrl(int state,String confType,UserBean user, Handler mHandler){
		  
		    url = new StringBuilder(Site_URL
					+ "/"+confType+"/remoteServlet?funcName=getConfListByCondition&");
		    
		    
		    
			String startTime = "";
			String endTime = "";

			// For state 1 the window runs from today at 00:00:00 local time to the same time seven
			// days later. On day D the two values are D at 00:00:00 and D+7 at 00:00:00, because
			// milliseconds are not reset but the format drops them. Any other state sends both
			// values empty.
			if (state == 1) {

				Date date = new Date();
				date.setHours(0);
				date.setMinutes(0);
				date.setSeconds(0);
				log.info("date = " + date.toLocaleString());

				// 7天内的会议列表
				startTime = StringUtil.dateToStr(date, "yyyy-MM-dd'T'HH:mm:ss");

				Calendar calendar = Calendar.getInstance();

				calendar.setTime(date);
				calendar.add(Calendar.DATE, 7);
				endTime = StringUtil.dateToStr(calendar.getTime(),
						"yyyy-MM-dd'T'HH:mm:ss");
			}

			url.append("startTime=" + startTime + "&endTime=" + endTime + "&");
		    
			// The user name is sent only for a positive uid.
			if(user.getUid() > 0){
			      int userid = user.getUid();
			      url.append("userName=").append(encodeParam(user.getUsername())).append("&");
			    }
			    String siteName = Config.SiteName;
			    log.info("siteName config:"+siteName);
			    if(siteName.trim().length() <=0){
			    	// Queues a message with what -1 so the UI can react to a missing site name.
			    	// The URL is still built, using "mobile".
			    	mHandler.sendEmptyMessage(-1);
			    	url.append("siteName=" + "mobile"+"&");
			    }else{
			    	url.append("siteName="+siteName);
			    }
			   
			    
			    // The stored login's uid takes precedence over the uid of the user passed in,
			    // whenever it is non-zero.
			    if(loginBean != null && loginBean.getUid() != 0){
			    	 url.append("&userId=").append(loginBean.getUid()).append("&");
			    }else{
			    	url.append("&userId=").append(user.getUid()).append("&");
			    }
		    
		    
		    // The state value is sent as is, so 0 requests CONFS and 1 requests PROGRESSCONFS.
		    url.append("confListType=").append(state);
		    
			log.info(url.toString());
			
			return url;
	  }

	  /**
	   * Fetches the URL held in the shared url and, when the return code is "0", appends entries
	   * from progressConfs to the second list and from confs to the first. Any failure is only
	   * printed, which leaves the lists as they were at that point.
	   */
	  private static void setConfList(List<ConferenceBean> allConferenceList,
			List<ConferenceBean> myProgressConferenceList,String confType) {

	    try {
	      Thread t = new Thread() {
	        @Override
	        public void run() {
	          try {
	            // Clearing first means a failed request leaves null. The parse then throws, and
	            // the catch leaves both lists unchanged instead of re-reading an earlier reply.
	            response = null;
	            response = NetUtil.doGet(url.toString());
	          } catch (ClientProtocolException e) {
	            e.printStackTrace();
	          } catch (IOException e) {
	            e.printStackTrace();
	          }

	        }
	      };

	      t.start();

	      t.join();

	      log.info(response);
	      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

	      DocumentBuilder builder;

	      builder = factory.newDocumentBuilder();

	      Document document;

	      document = builder.parse(new InputSource(new StringReader(response)));

	      Element root = document.getDocumentElement();

	      NodeList returnNodeList = root.getElementsByTagName("return");

	      String returnValue = returnNodeList.item(0)
	          .getFirstChild().getNodeValue();

	      if (returnValue.equals("0")) {

	        // 正在开的
	        Element progressConfs = (Element) root
	            .getElementsByTagName("progressConfs").item(0);
	        // A missing progressConfs element throws before confs is read, so neither list gains
	        // entries.
	        if (progressConfs.hasChildNodes()) {
	          // Entries from progressConfs are flagged mine=true and entries from confs
	          // mine=false.
	          getConferenceBeanFromConferenceNode(myProgressConferenceList,
	              progressConfs, true,confType);
	          log.info("get progressConfs");
	        }

	        // 会议列表
	        Element confs = (Element) root.getElementsByTagName("confs").item(0);

	        if (confs.hasChildNodes()) {
	          getConferenceBeanFromConferenceNode(allConferenceList, confs, false,confType);
	          log.info("get confs");
	        }
	      }

	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	  }
	  
	
	/**
	 * Turns each child of _element into a ConferenceBean. Grandchildren are matched by node name,
	 * and their text is read through getNodeValueByItemIndex, which yields "" when absent. Each
	 * bean is tagged with confType and the flag it receives. A non-numeric needLogin throws
	 * NumberFormatException out to setConfList, which discards the remaining entries.
	 */
	private static void getConferenceBeanFromConferenceNode(
		      List<ConferenceBean> conferenceList, Element _element,boolean isMyConference,String confType) {

	    NodeList nodeList = _element.getChildNodes();

	    for (int i = 0; i < nodeList.getLength(); i++) {
	      NodeList list = nodeList.item(i).getChildNodes();
	      ConferenceBean bean = new ConferenceBean();
	      for (int j = 0; j < list.getLength(); j++) {
	        String nodeName = list.item(j).getNodeName();
	        String nodeValue = getNodeValueByItemIndex(list, j);
	        // The value is looked up a second time only for the log line.
	        log.info("name = "+nodeName+" value = "+getNodeValueByItemIndex(list, j));
	        
	        if (nodeName.equals(ID)) {
	          bean.setId(nodeValue);
	        } else if (nodeName.equals(NAME)) {
	          bean.setName(nodeValue);
	        } else if (nodeName.equals(PASSWORD)) {
	          bean.setConfPassword(nodeValue);
	        } else if (nodeName.equals(START_TIME)) {
	          bean.setStartTime(nodeValue);
	          // The startTime text is also parsed into a Date, read as GMT in the pattern with
	          // milliseconds.
	          bean.setStartDate(changeStr2Date(bean.getStartTime()));
	        } else if (nodeName.equals(STATUS)) {
	          bean.setStatus(nodeValue);
	        } else if (nodeName.equals(CONF_TYPE)) {
	          bean.setConfType(nodeValue);
	        } else if (nodeName.equals(HOST_NAME)) {
	          bean.setHostName(nodeValue);
	        } else if (nodeName.equals(HOST_ID)) {
	          bean.setHostID(nodeValue);
	        } else if (nodeName.equals(CREATOR_ID)) {
	          bean.setCreatorID(nodeValue);
	        } else if (nodeName.equals(CREATOR_NAME)) {
	          bean.setCreatorName(nodeValue);
	        } else if (nodeName.equals(ATTENDEE_JOIN_URL)) {
	          bean.setAttendeeJoinUrl(nodeValue);
	        } else if (nodeName.equals(NEED_LOGIN)) {
	          bean.setNeedLogin(Integer.parseInt(nodeValue));
	        }else if (nodeName.equals(DURATION)) {
		          bean.setDuration(nodeValue);
		        }
	      }
	      bean.setMine(isMyConference);
	      bean.setType(confType);
	      conferenceList.add(bean);
	    }

	  }
	  
	  /**
	   * The text is interpreted as GMT, so "…T08:00:00.000" denotes 08:00 UTC whatever the device
	   * time zone.
	   */
	  private static Date changeStr2Date(String startTime) {
		    return StringUtil.strToDateInGMT(startTime, "yyyy-MM-dd'T'HH:mm:ss.SSS");
	  }
	  
	  
	  /**
	   * Loads one level of the site organization for a user. parentNodeId is sent only when it is
	   * non-blank. The GET runs on the calling thread, and its reply goes into a local that hides
	   * the static response.
	   */
	  public static ConferenceOrg getConferenceOrg(UserBean user,
			  String parentNodeId){
		    ConferenceOrg conferenceOrg = new ConferenceOrg();

		    List<ConferenceOrg>  childrenList= new ArrayList<ConferenceOrg>();
		    List<OrgUserBean>  orgUserList= new ArrayList<OrgUserBean>();
		    
		    int userId = user.getUid();

		    StringBuilder url = new StringBuilder(Site_URL
			        + "/meeting/remoteServlet?funcName=getSiteOrgnization&");
		    url.append("userId=").append(userId);
		    if (null != parentNodeId && parentNodeId.trim().length() > 0) {
		      url.append("&").append("parentNodeId=").append(parentNodeId);
		    }
		    try {
		      log.info("conferenceOrg:" + url);
		      String response = NetUtil.doGet(url.toString());
		      log.info(response);
		      DocumentBuilderFactory factory = DocumentBuilderFactory
		          .newInstance();

		      DocumentBuilder builder = factory.newDocumentBuilder();

		      Document document = builder.parse(new InputSource(new StringReader(
		          response)));

		      Element root = document.getDocumentElement();

		      NodeList returnNodeList = root.getElementsByTagName("return");
		      String returnValue = returnNodeList.item(0)
		          .getFirstChild().getNodeValue();
		      if (returnValue.equals("0")) {

		        // getElementsByTagName searches all descendants, so org and user elements are
		        // collected at any depth. Entries with an empty orgId or userId are skipped.
		        NodeList orgNodes = root.getElementsByTagName("org");
		        for(int i = 0;i<orgNodes.getLength();i++){
		        	ConferenceOrg _org = new ConferenceOrg();
		        	Element _element = (Element)orgNodes.item(i);
		        	String orgId =    getElementValue(_element,"orgId");
		        	if(orgId!= null && !orgId.equals("")){
		        	_org.setOrgId(orgId);
		        	_org.setOrgCode(getElementValue(_element,"orgCode"));
		        	_org.setOrgName(getElementValue(_element,"orgName"));
		        	_org.setOrgParentId(getElementValue(_element,"orgParentId"));
		        	childrenList.add(_org);
		        	}
		        }
		        
		        NodeList userNodes = root.getElementsByTagName("user");
		        for(int j = 0;j<userNodes.getLength();j++){
		        	OrgUserBean orgUser = new OrgUserBean();
		        	Element _element = (Element)userNodes.item(j);
		        	String userid = getElementValue(_element,"userId");
		        	if(userid!= null && !userid.equals("")){
		        	orgUser.setUserId(userid);
		        	orgUser.setUserRealname(getElementValue(_element,"userRealname"));
		        	orgUser.setUserName(getElementValue(_element,"userName"));
		        	orgUser.setUserEmail(getElementValue(_element,"userEmail"));
		        	orgUser.setUserLevel(getElementValue(_element,"userLevel"));
		        	orgUser.setPhone(getElementValue(_element,"phone"));
		        	orgUser.setExtension(getElementValue(_element,"extension"));
		        	orgUserList.add(orgUser);
		        	}
		        }
		       
		        
		      }
		      // A non-zero return code still sets empty lists. When an exception is thrown,
		      // neither setter runs, and the returned object keeps its default fields.
		      conferenceOrg.setChildren(childrenList);
		      conferenceOrg.setUsers(orgUserList);
		    } catch (Exception e) {
		      e.printStackTrace();
		    }
		  
		return conferenceOrg;
		  
	  }
	  
	  
	  /**
	   * Requests a new conference (funcName getConf, confType 1) on the calling thread. It returns
	   * "-1" on failure, or "<return>:<confId>"; for example, return 0 and confId 12345 give
	   * "0:12345". The shared response field is not touched.
	   */
	  public static String getConfId(int uid,String nickName,String siteId,ConferenceBean conferenceBean){
		  
		  String result = "-1";
		  
		  // Locale.toString gives forms such as "en_US".
		  String language = Locale.getDefault().toString();
		  
		  if(StringUtil.isNumber(String.valueOf(uid))){
			  
			  StringBuilder builder = new StringBuilder(Site_URL+"/meeting/remoteServlet?");
			  
			  builder.append("funcName=getConf").append("&");
			  builder.append("userId=").append(uid).append("&");
			  builder.append("userName=").append(encodeParam(nickName)).append("&");
			  builder.append("conferenceName=").append(encodeParam(conferenceBean.getName())).append("&");
			  builder.append("confPassword=").append(encodeParam(conferenceBean.getConfPassword())).append("&");
			  builder.append("attendees=").append("&");
			  builder.append("emails=").append(encodeParam(conferenceBean.getEmails())).append("&");
			  builder.append("attendeeUserIds=").append("&");
			  builder.append("token=").append("&");
			  builder.append("timeZoneOffset=").append("-480").append("&");
			  builder.append("duration=").append(conferenceBean.getDuration()).append("&");
			  // Start time, duration and open type are appended without encoding.
			  builder.append("startTime=").append(conferenceBean.getStartTime()).append("&");
			  builder.append("openType=").append(conferenceBean.getConfType()).append("&");
			  // Per the inline note, attendees may join 15 minutes before the start. The other
			  // constant values are sent as they stand.
			  builder.append("joinBeforeTime=").append("15").append("&");//会前15分钟入会
			  builder.append("maxAmount=").append("4").append("&");
			  builder.append("conferencePattern=").append("1").append("&");
			  builder.append("siteId=").append(siteId).append("&");
			  builder.append("language=").append(language).append("&");
			  builder.append("confType=").append("1");
			  
			  
			  try{
				  String response = NetUtil.doGet(builder.toString());
				  
				  log.info(response);

				  
				  DocumentBuilderFactory factory = DocumentBuilderFactory
					        .newInstance();
				  
				  DocumentBuilder documentBuilder = factory.newDocumentBuilder();
				  
				  Document document = documentBuilder.parse(new InputSource(new StringReader(response)));
				  
				  Element root  = document.getDocumentElement();
				  
				  NodeList returnNodeList = root.getElementsByTagName("return");
				  
				  String returnValue  = returnNodeList.item(0).getFirstChild().getNodeValue();
				  
				  // The code is stored before the confId lookup. A reply with a return element but
				  // no confId throws after this point, so only the bare code is returned, for
				  // example "0".
				  result  = returnValue;
				  // When this check runs, item(0) above has already been read, so the length is at
				  // least 1 here.
				  if(returnNodeList.getLength() > 0){
					 
					  NodeList confIdNodeList = root.getElementsByTagName("confId");
					  String confId =    confIdNodeList.item(0).getFirstChild().getNodeValue();
					  result = result  +":" +confId;
					  
				  }
				  
				  
			  }catch(Exception e){
				  e.printStackTrace();
			  }
			  
		  }
		
		  return result;
	  }
	  
	  
	  /**
	   * Same request and result format as getConfId, but the request ends with confType=2.
	   */
	  public static String getFixedConfId(int uid,String nickName,String siteId,ConferenceBean conferenceBean){
		  
		  String result = "-1";
		  
		  String language = Locale.getDefault().toString();
		  
		  if(StringUtil.isNumber(String.valueOf(uid))){
			  
			  StringBuilder builder = new StringBuilder(Site_URL+"/meeting/remoteServlet?");
			  
			  builder.append("funcName=getConf").append("&");
			  builder.append("userId=").append(uid).append("&");
			  builder.append("userName=").append(encodeParam(nickName)).append("&");
			  builder.append("conferenceName=").append(encodeParam(conferenceBean.getName())).append("&");
			  builder.append("confPassword=").append(encodeParam(conferenceBean.getConfPassword())).append("&");
			  builder.append("attendees=").append("&");
			  builder.append("emails=").append(encodeParam(conferenceBean.getEmails())).append("&");
			  builder.append("attendeeUserIds=").append("&");
			  builder.append("token=").append("&");
			  builder.append("timeZoneOffset=").append("-480").append("&");
			  builder.append("duration=").append(conferenceBean.getDuration()).append("&");
			  builder.append("startTime=").append(conferenceBean.getStartTime()).append("&");
			  builder.append("openType=").append(conferenceBean.getConfType()).append("&");
			  builder.append("joinBeforeTime=").append("15").append("&");//会前15分钟入会
			  builder.append("maxAmount=").append("4").append("&");
			  builder.append("conferencePattern=").append("1").append("&");
			  builder.append("siteId=").append(siteId).append("&");
			  builder.append("language=").append(language).append("&");
			  builder.append("confType=").append("2");
			  
			  try{
				  String response = NetUtil.doGet(builder.toString());
				  
				  log.info(response);

				  
				  DocumentBuilderFactory factory = DocumentBuilderFactory
					        .newInstance();
				  
				  DocumentBuilder documentBuilder = factory.newDocumentBuilder();
				  
				  Document document = documentBuilder.parse(new InputSource(new StringReader(response)));
				  
				  Element root  = document.getDocumentElement();
				  
				  NodeList returnNodeList = root.getElementsByTagName("return");
				  
				  String returnValue  = returnNodeList.item(0).getFirstChild().getNodeValue();
				  
				  result  = returnValue;
				  if(returnNodeList.getLength() > 0){
					 
					  NodeList confIdNodeList = root.getElementsByTagName("confId");
					  String confId =    confIdNodeList.item(0).getFirstChild().getNodeValue();
					  result = result  +":" +confId;
					  
				  }
				  
				  
			  }catch(Exception e){
				  e.printStackTrace();
			  }
			  
		  }
		
		  return result;
	  }
	  
	  
	  /**
	   * 开始会议（启动会议）
	   */
	  public static String startConf(int uid,String nickName,String siteId,ConferenceBean conferenceBean){
		
		  // The default result "-1:error" is returned when the uid check fails or when the reply
		  // cannot be read.
		  String result = "-1:error";
		  // Records the conference id before any request, so a later createAttendees call targets
		  // this conference even if the start fails.
		  confId = conferenceBean.getId();
		  if(StringUtil.isNumber(String.valueOf(uid))){
			  
			  StringBuilder builder = new StringBuilder(Site_URL+"/meeting/remoteServlet?");
			  
			  builder.append("funcName=startConf").append("&");
			  builder.append("confId=").append(conferenceBean.getId()).append("&");
			  builder.append("userName=").append(encodeParam(nickName)).append("&");
			  builder.append("userId=").append(uid).append("&");
			  builder.append("confPassword=").append(encodeParam(conferenceBean.getConfPassword())).append("&");
			  builder.append("email=").append("&");
			  builder.append("os=").append("ios").append("&");
			  builder.append("siteId=").append(siteId);
			

			  
			  try{
				 // The GET runs on the calling thread but writes the static response, and
				 // startConfResponse below keeps a copy for getConfigString and getConfig.
				 response = NetUtil.doGet(builder.toString());
				  
				  log.info(response);
				  
				  // The raw reply is saved before parsing, so even unparseable text becomes the
				  // input of a later getConfig(loginBean, true).
				  startConfResponse  	=	response;		
				DocumentBuilderFactory factory = DocumentBuilderFactory
					        .newInstance();
				  
				  DocumentBuilder documentBuilder = factory.newDocumentBuilder();
				  
				  Document document = documentBuilder.parse(new InputSource(new StringReader(response)));
				  
				  Element root  = document.getDocumentElement();
				  
				  NodeList returnNodeList = root.getElementsByTagName("return");
				  
				 
				  
				  // Only the return code text is returned, for example "0".
				  if(returnNodeList.getLength() > 0){
					  result  = returnNodeList.item(0).getFirstChild().getNodeValue();
				  }
				  
				  
				  
			  }catch(Exception e){
				  e.printStackTrace();
			  }
			  
		  }
		
		  return result;
	  }
	  
	  
	  
	  
	  
	  /**
	   * Invites people to the conference held in confId, using the uid stored in the "Conference"
	   * preferences. Names, emails and phones are URL-encoded; userIds is appended raw. It returns
	   * the server's return code, or "-1".
	   */
	  public static String createAttendees(final Context mContext,String names,String emails,String mobiles,String userIds){
		  String result  = "-1";
		  
			SharedPreferences prefs = mContext.getSharedPreferences(
					"Conference", Context.MODE_PRIVATE);
			
			int uid = prefs.getInt("userid", 0);
			// SiteId is reloaded from preferences only while it is still empty, and the result is
			// cached in the static field.
			if(SiteId.equals("")){
				SiteId = FileUtil.readSharedPreferences(mContext,
						"Conference", "siteId");
			}
		  if(StringUtil.isNumber(String.valueOf(uid))){
			  
			  
			  StringBuilder url = new StringBuilder(Site_URL
						+ "/meeting/remoteServlet?");
			
			url.append("funcName=createAttendees").append("&");
			url.append("siteId=").append(SiteId).append("&");
			url.append("confKey=").append(confId).append("&");
			url.append("userId=").append(uid).append("&");
			url.append("attendeeNames=").append(encodeParam(names)).append("&");
			url.append("emails=").append(encodeParam(emails)).append("&");
			url.append("telephones=").append(encodeParam(mobiles)).append("&");
			url.append("attendeeUserIds=").append(userIds);
			
			try {
				Thread t = new Thread() {

					@Override
					public void run() {
						try {
							response = NetUtil.doGet(url.toString());
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				};
				t.start();
				t.join();

				log.info(response);
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document document = builder.parse(new InputSource(new StringReader(
						response)));
				Element root = document.getDocumentElement();
				NodeList returnNodeList = root.getElementsByTagName("return");
				if(returnNodeList.getLength() > 0){
					result = returnNodeList.item(0).getFirstChild().getNodeValue();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		
		  }
		 
		  return result;
	  }
	  
	  
	  /**
	   * Encodes value as UTF-8 and replaces "+" with "%20", so spaces become %20 while a literal
	   * plus, already encoded as %2B, is untouched. Example: "Ann Lee+1" becomes "Ann%20Lee%2B1".
	   * String.valueOf turns null into "null". UTF-8 is always supported, so the fallback return
	   * is not expected to run.
	   */
	  private static String encodeParam(String value) {
		    try {
		      return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
		    } catch (UnsupportedEncodingException e) {
		      return value;
		    }
	  }

	  /**
	   * Returns the value of the first child of the first descendant with that name. A missing
	   * element or child gives "". If that first child is an element rather than text, DOM returns
	   * null.
	   */
	  private static String getElementValue(Element element, String name) {
		    String value = "";
		    try {
		      value = element.getElementsByTagName(name).item(0)
		          .getFirstChild().getNodeValue();
		    } catch (Exception e) {
		    }
		    return value;
		  }
	  
	  /**
	   * Returns the value of the first child of the node at index. A node without children, such
	   * as a whitespace text node, makes item(0) null, and the swallowed exception gives "".
	   */
	  private static String getNodeValueByItemIndex(NodeList _nodeList,int index){
		    String result  = "";
		    try{
		    	result  = _nodeList.item(index).getChildNodes().item(0).getNodeValue();
		    }catch(Exception e){
		    }
		    
		    return result;
	  } 
	  

	  /**
	   * Copies one lower-cased key into confiBean. Numeric keys go through parseInt or parseLong,
	   * so an empty or non-numeric value throws NumberFormatException, which aborts the whole walk
	   * in the calling getConfig. Keys that match no branch are dropped silently.
	   */
	  private void setConfigProp(ConfigBean confiBean, String key, String value)
	      throws UnsupportedEncodingException {
	    if ("meetingcreatorid".equals(key)) {
	      // Keeps only the text after the last ";". For example, "12;host" gives "host", and text
	      // without ";" is kept whole because lastIndexOf returns -1.
	      confiBean.setConfInfo_m_chairName(value.substring(value.lastIndexOf(";") + 1));
	    } else if ("meetingduration".equals(key)) {
	      confiBean.setConfInfo_m_durationTime(Long.parseLong(value));
	    } else if ("meetingpassword".equals(key)) {
	      confiBean.setConfInfo_m_confPassword(value);
	    } else if ("joinbefore".equals(key)) {
	      confiBean.setConfInfo_m_confFlag(Integer.parseInt(value));
	    } else if ("servicetype".equals(key)) {
	      confiBean.setConfInfo_m_serviceType(Integer.parseInt(value));
	    } else if ("securityflag".equals(key)) {
	      confiBean.setUserInfo_m_securityFlag(Integer.parseInt(value));
	    } else if ("maxattendeenumber".equals(key)) {
	      confiBean.setConfInfo_m_numberAttendee(Integer.parseInt(value));
	    } else if ("clusterid".equals(key)) {
	      confiBean.setConfInfo_m_clusterID(value);
	    } else if ("meetingno".equals(key)) {
	      confiBean.setM_confID(value);
	    } else if ("userrole".equals(key)) {
	      confiBean.setUserInfo_m_dwRole(value);
	    } else if ("meetingname".equals(key)) {
	      confiBean.setConfInfo_m_confName(value);
	    } else if ("userid".equals(key)) {
	      confiBean.setM_userID_dwUserID(Integer.parseInt(value));
	    } else if ("confareacode".equals(key)) {
	      confiBean.setConfInfo_m_confArea(value);
	    } else if ("confrights".equals(key)) {
	      confiBean.setUserInfo_m_dwPrivilege(Long.parseLong(value));
	    } else if ("coursenum".equals(key)) {
	      confiBean.setCourseNum(value);
	    } else if ("keyword".equals(key)) {
	      confiBean.setUserInfo_m_keyWord(value);
	    } else if ("siteid".equals(key)) {
	      // The single siteid value fills both the site id and the domain id.
	      confiBean.setConfInfo_m_confSiteID(Integer.parseInt(value));
	      confiBean.setM_userID_dwDomainID(Integer.parseInt(value));
	    } else if ("userinfoname".equals(key)) {
	      confiBean.setUserName(value);
	    } else if ("extenddata".equals(key)) {
	      confiBean.setM_webExtendData(value);
	    } else if ("controllerlist".equals(key)) {
	      confiBean.setControllers(value);
	    } else if ("userareacode".equals(key)) {
	      // The reply value is ignored, and the same "top" that getConfigParam sends as
	      // userAreaCode is stored.
	      confiBean.setUserInfo_m_userArea("top");
	    } else if ("meetingstarttime".equals(key)) {
	      // This key uses a space-separated pattern without milliseconds, unlike the "T" patterns
	      // used for conference lists. The stored number is epoch milliseconds.
	      confiBean.setConfInfo_m_startTime(StringUtil.strToDate(value,
	          "yyyy-MM-dd HH:mm:ss").getTime());
	    } else if ("hostkey".equals(key)) {
	      confiBean.setConfInfo_m_hostKey(value);
	    } else if ("token".equals(key)) {
	      confiBean.setConfInfo_m_token(value);
	    } else if ("userlistflag".equals(key)) {
	      // known keys below are not stored
	    } else if ("videofilemaxsize".equals(key)) {
	    } else if ("defaultrights".equals(key)) {
	    } else if ("audioconnect".equals(key)) {
	    } else if ("singleserver".equals(key)) {
	    } else if ("videochannels".equals(key)) {// 视频通道
	    } else if ("licencetype".equals(key)) {
	    } else if ("audioquality".equals(key)) {
	    } else if ("language".equals(key)) {
	    } else if ("audiochannels".equals(key)) {
	    } else if ("defaultmode".equals(key)) {
	    } else if ("meetingtype".equals(key)) {
	    } else if ("intergratevalue".equals(key)) {
	      // Only this key in the trailing group is stored; the keys between it and token are
	      // recognised and then discarded.
	      confiBean.setM_IntergrateValue(Integer.parseInt(value));
	    }
	  }

	/**
	 * Returns the raw joinConf reply from the last getConfig(loginBean, false), or the initial
	 * "confParams".
	 */
	public static String getTag() {
		return tag;
	}

	public static void setTag(String tag) {
		Config.tag = tag;
	}

	/**
	 * Returns the static login, so every Config instance sees the same object.
	 */
	public LoginBean getLoginBean() {
		return loginBean;
	}

	public void setLoginBean(LoginBean loginBean) {
		Config.loginBean = loginBean;
	}

	public ConfigBean getConfigBean() {
		return configBean;
	}

	public void setConfigBean(ConfigBean configBean) {
		this.configBean = configBean;
	}

	public ConferenceBean getMyConferenceBean() {
		return myConferenceBean;
	}

	public void setMyConferenceBean(ConferenceBean myConferenceBean) {
		this.myConferenceBean = myConferenceBean;
	}
	  
	/**
	 * Looks up a conference on the meeting path. If its status is "2", it queries the live path
	 * instead and returns null when the live status is also "2". A bean comes back only when the
	 * chosen reply's return code is "0". Missing message or status elements throw, and the result
	 * is null.
	 */
	public static ConferenceBean getConferenceByNumber(String confId) {

		// String.valueOf turns a null id into "null", which the number check is then given.
		if (StringUtil.isNumber(String.valueOf(confId))) {

			final 	String conferenceUrl = Site_URL
					+ "/"+
					MEETING
					+ "/remoteServlet?funcName=getConfInfo&confId=" + confId
					+ "&siteName=" + Config.SiteName;
			final 	String liveConferenceUrl = Site_URL
					+ "/live/remoteServlet?funcName=getConfInfo&confId=" + confId
					+ "&siteName=" + Config.SiteName;
			try {
				Thread t = new Thread() {
					@Override
					public void run() {
						try {
							response = NetUtil.doGet(conferenceUrl.toString());
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				};
				t.start();
				t.join();

				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();

				DocumentBuilder builder = factory.newDocumentBuilder();
				Document document = builder.parse(new InputSource(
						new StringReader(response)));

				log.info("getConferenceByNumber1" + response);
				Element root = document.getDocumentElement();
				NodeList returnNodes = root.getElementsByTagName("return");

				Element messageElement = (Element) root.getElementsByTagName(
						"message").item(0);
				NodeList messageNodes = messageElement.getChildNodes();
				// Both the return code and the status are read before either is checked. A reply
				// without a status element therefore throws even when its return code signals an
				// error.
				String _return = returnNodes.item(0).getFirstChild()
						.getNodeValue();

				String _status = messageElement.getElementsByTagName("status")
						.item(0).getChildNodes().item(0).getNodeValue();

				if (_status.equals("2")) {
					t = new Thread() {
						@Override
						public void run() {
							try {
								response = NetUtil.doGet(liveConferenceUrl
										.toString());
							} catch (ClientProtocolException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					};
					t.start();
					t.join();

					log.info("getConferenceByNumber2" + response);

					factory = DocumentBuilderFactory.newInstance();
					builder = factory.newDocumentBuilder();
					document = builder.parse(new InputSource(new StringReader(
							response)));

					root = document.getDocumentElement();

					NodeList liveReturnNodes = root
							.getElementsByTagName("return");

					messageElement = (Element) root
							.getElementsByTagName("message").item(0);
					NodeList liveMessageNodes = messageElement.getChildNodes();

					String liveReturn = liveReturnNodes.item(0).getFirstChild()
							.getNodeValue();

					_status = messageElement.getElementsByTagName("status")
							.item(0).getChildNodes().item(0).getNodeValue();

					if (_status.equals("2")) {
						return null;
					} else {
						if (liveReturn.equals("0")) {
							return getConfInfoByElement(liveMessageNodes,"live");
						}

					}

				} else {
					// A non-"2" meeting status with return code "0" gives a bean typed "meeting".
					if (_return.equals("0")) {
						return getConfInfoByElement(messageNodes,MEETING);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	  
	  /**
	   * Builds one ConferenceBean from the children of a message element. It differs from
	   * getConferenceBeanFromConferenceNode in three ways: the id, name and password arrive as
	   * confId, subject and password; needLogin is parsed as a boolean, so "true" gives 1 and
	   * anything else 0; and the mine flag is never set.
	   */
	  private static ConferenceBean getConfInfoByElement(NodeList messageNodes,String confType){
		  ConferenceBean  conferenceBean = new ConferenceBean();
		  
			for(int i = 0;i<messageNodes.getLength();i++){
				 String nodeName = messageNodes.item(i).getNodeName();
				 String nodeValue = getNodeValueByItemIndex(messageNodes, i);
				 
				   if (nodeName.equals("confId")) {
				        conferenceBean.setId(nodeValue);
				      } else if (nodeName.equals("subject")) {
				        conferenceBean.setName(nodeValue);
				      } else if (nodeName.equals("password")) {
				        conferenceBean.setConfPassword(nodeValue);
				      } else if (nodeName.equals(START_TIME)) {
				        conferenceBean.setStartTime(nodeValue);
				        conferenceBean.setStartDate(changeStr2Date(conferenceBean.getStartTime()));
				      } else if (nodeName.equals(STATUS)) {
				        conferenceBean.setStatus(nodeValue);
				      } else if (nodeName.equals(CONF_TYPE)) {
				        conferenceBean.setConfType(nodeValue);
				      } else if (nodeName.equals(HOST_NAME)) {
				        conferenceBean.setHostName(nodeValue);
				      } else if (nodeName.equals(HOST_ID)) {
				        conferenceBean.setHostID(nodeValue);
				      } else if (nodeName.equals(CREATOR_ID)) {
				        conferenceBean.setCreatorID(nodeValue);
				      } else if (nodeName.equals(CREATOR_NAME)) {
				        conferenceBean.setCreatorName(nodeValue);
				      } else if (nodeName.equals(ATTENDEE_JOIN_URL)) {
				        conferenceBean.setAttendeeJoinUrl(nodeValue);
				      } else if (nodeName.equals(NEED_LOGIN)) {
				        conferenceBean.setNeedLogin(Boolean.parseBoolean(nodeValue)? 1:0);
				      } else if (nodeName.equals(DURATION)) {
				        conferenceBean.setDuration(nodeValue);
				      }
			}
			conferenceBean.setType(confType);
		 return conferenceBean; 
	  }

	  
	  
	  /**
	   * Runs the same return/message/ps walk as getConfig(LoginBean, boolean) on XML the caller
	   * supplies. It does not log the pairs and does not map exceptions to codes: any failure only
	   * sets the error message, and errorCode keeps whatever the return element gave before the
	   * failure.
	   */
	  public ConfigBean getConfig(String orgconfigString) {
			ConfigBean configBean = new ConfigBean();
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder;

				builder = factory.newDocumentBuilder();
				Document document = builder.parse(new InputSource(new StringReader(
						orgconfigString)));
				Element root = document.getDocumentElement();
				NodeList nodelist = root.getChildNodes();
				if (nodelist != null) {
					for (int i = 0; i < nodelist.getLength(); i++) {
						Node node = nodelist.item(i);
						if ("return".equals(node.getNodeName())) {
							configBean.setErrorCode(node.getFirstChild()
									.getNodeValue());
						} else if ("message".equals(node.getNodeName())) {
							NodeList messageList = node.getChildNodes();
							for (int k = 0; k < messageList.getLength(); k++) {
								Node messageNode = messageList.item(k);
								if ("ps".equals(messageNode.getNodeName())) {
									NodeList pNodeList = messageNode.getChildNodes();
									for (int j = 0; j < pNodeList.getLength(); j++) {
										NodeList _pNodeList = pNodeList.item(j).getChildNodes();
										if (_pNodeList.item(0).hasChildNodes()) {
											String key = _pNodeList.item(0)
													.getFirstChild().getNodeValue();
											String value = "";
											if (_pNodeList.getLength() == 2
													&& _pNodeList.item(1)
															.hasChildNodes()) {
												value = _pNodeList.item(1)
														.getFirstChild()
														.getNodeValue();
											}
											setConfigProp(configBean,
													key.toLowerCase(), value);
										}
									}
								}
							}
						} else if ("ErrorMessage".equals(node.getNodeName())) {
							configBean.setErrorMessage(node.getFirstChild()
									.getNodeValue());
						}
					}
				}

			} catch (Exception e) {
				configBean.setErrorMessage(e.getMessage());
				e.printStackTrace();
			}

			return configBean;
		}

	  
	  /**
	   * Parses a getConfInfo reply already in hand. With return code "0", status "2" gives a bean
	   * typed "live" and any other status one typed "meeting"; otherwise, or on any exception, it
	   * returns null. Unlike getConferenceByNumber, no second request is made.
	   */
	  public static ConferenceBean getConferenceBean(String confInfo){
		  
		  try{
			  
			    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document document = builder.parse(new InputSource(new StringReader(confInfo)));
				
				log.info("getConferenceByNumber1"+confInfo);
				Element root = document.getDocumentElement();
				NodeList returnNodes  = root.getElementsByTagName("return");
				
				Element messageElement = (Element)root.getElementsByTagName("message").item(0);
				NodeList messageNodes = messageElement.getChildNodes();
				String _return = returnNodes.item(0).getFirstChild().getNodeValue();
		
				String _status = messageElement.getElementsByTagName("status").item(0).getChildNodes().item(0).getNodeValue();
				
				if(_return.equals("0")){
				  if(_status.equals("2")){
						return getConfInfoByElement(messageNodes,LIVE);
					}else{
						 return getConfInfoByElement(messageNodes,MEETING);
						
					}
				}
		  }catch(Exception e){
			  e.printStackTrace();
		  }
		return null;
	    
	  }
	  
	  public static String getShortUrl(String confNumber,final String site){
	  
	        // The shared url is reassigned here and read by the worker thread below.
	        url=new StringBuilder("http://api.t.sina.com.cn/short_url/shorten.json?");
	        url.append("source=").append(site).append("&");
	        url.append("url_long=").append(Site_URL+"/mobileWebJoin?token=");

	        // The plain "confKey=…&site=…" text is encrypted into the token. If encryption throws,
	        // the long URL ends in an empty "token=".
	        StringBuilder sb=new StringBuilder("confKey=");
	        sb.append(confNumber);

	        sb.append("&site=");
    		if(SiteName != null && !SiteName.equals("")){
    			sb.append(SiteName);
    		}else{
    			sb.append("mobile");
    		}
	        
	        String token="";
	        try {
	            token=StringCrypUtil.encrypt(sb.toString());
	            // The token is appended without URL encoding inside the url_long value.
	            url.append(token);

	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    log.info("getShortUrl"+url.toString());
	    try {
	    	
	        Thread t = new Thread() {
	            @Override
	            public void run() {
	                try {
	                    response = NetUtil.doGet(url.toString());
	                } catch (ClientProtocolException e) {
	                    e.printStackTrace();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }

	            }
	        };
	        t.start();
	        t.join();

	    } catch (InterruptedException e) {
	        e.printStackTrace();
	    }
	    // Fallback direct link, returned when the reply is not a JSON array whose first object has
	    // url_short. It uses SiteName raw, so an empty name gives "site=" instead of the "mobile"
	    // used in the token.
	    String result=Site_URL+"/mobileWebJoin?"+"confKey="+confNumber+"&site="+SiteName+"&joinTime="+"2017-03-10";

	    try {
	        // response is not cleared before this request, so a failed request parses whatever an
	        // earlier call left there.
	        JSONArray array =new JSONArray(response);

	        JSONObject object=(JSONObject) array.get(0);
	        result=object.getString("url_short");
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
	    return result;
	
	  }
	  
	  
	  /**
	   * A null, empty or literal "null" token falls back to getShortUrl, which builds and encrypts
	   * its own token. Any other token is used as given, with the same short-URL request and the
	   * same fallback link.
	   */
	  public static String getShortUrlByToken(String confNumber,final String site, String token){
		  String result ;
		  if (token == null || token.equals("") || token.equals("null")) {
			  result = getShortUrl(confNumber,site);
		  } else {
		        url=new StringBuilder("http://api.t.sina.com.cn/short_url/shorten.json?");
			        url.append("source=").append(site).append("&");
			        url.append("url_long=").append(Site_URL+"/mobileWebJoin?token=").append(token);
			        log.info("getShortUrl"+url.toString());
			    try {
			    	
			        Thread t = new Thread() {
			            @Override
			            public void run() {
			                try {
			                    response = NetUtil.doGet(url.toString());
			                } catch (ClientProtocolException e) {
			                    e.printStackTrace();
			                } catch (IOException e) {
			                    e.printStackTrace();
			                }

			            }
			        };
			        t.start();
			        t.join();

			    } catch (InterruptedException e) {
			        e.printStackTrace();
			    }
			    result=Site_URL+"/mobileWebJoin?"+"confKey="+confNumber+"&site="+SiteName+"&joinTime="+"2017-03-10";

			    try {
			        JSONArray array =new JSONArray(response);

			        JSONObject object=(JSONObject) array.get(0);
			        result=object.getString("url_short");
			    } catch (JSONException e) {
			        e.printStackTrace();
			    }
		  }
		
		    return result;
	  }
	  
}
