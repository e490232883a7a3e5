/*
 * Lazily builds one shared environment that opens the private Conference preferences, registers
 * the conference SDK implementations with CommonFactory, points Config at the stored site URL and
 * exposes the conference implementation. initialize works in a fixed order: the preferences come
 * first because every later step reads them, then registration, then a background thread that
 * resolves the site name and writes the site values back, and finally the conference
 * implementation is cached on SApplication.
 */
package ht.sview;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.prirozo.conference.common.CommonFactory;
import com.prirozo.conference.common.impl.AudioCommonImpl;
import com.prirozo.conference.common.impl.ChatCommomImpl;
import com.prirozo.conference.common.impl.ConfManageCommonImpl;
import com.prirozo.conference.common.impl.ConferenceCommonImpl;
import com.prirozo.conference.common.impl.DocCommonImpl;
import com.prirozo.conference.common.impl.FileCommonImpl;
import com.prirozo.conference.common.impl.ShareDtCommonImpl;
import com.prirozo.conference.common.impl.UserCommonImpl;
import com.prirozo.conference.common.impl.VideoCommonImpl;
import com.prirozo.conference.transfer.Config;

public class ConferenceEnvironment {

	public static SharedPreferences preferences;

	public static ConferenceEnvironment instance = null;

	private SApplication application;

	public ConferenceCommonImpl conferenceCommon = null;

	public CommonFactory commonFactory;

	public ConferenceEnvironment() {
		this.commonFactory = CommonFactory.getInstance();

	}

	/**
	 * The first call constructs and initializes the instance, so the static preferences field
	 * stays null until some code has called getInstance.
	 */
	public static ConferenceEnvironment getInstance() {
		if (instance == null) {
			instance = new ConferenceEnvironment();
			instance.initialize();
		}

		return instance;
	}

	public void clearSession() {

	}

	public void releaseSession() {

	}

	public void setActive(boolean active) {

	}

	public void initialize() {
		preferences = SApplication.getInstance().getSharedPreferences(
				"Conference", Context.MODE_PRIVATE);
		// An unset chat implementation is taken to mean that nothing is registered yet, so a later
		// initialize keeps the existing set of implementations.
		if (CommonFactory.getInstance().getChatCommom() == null) {
			CommonFactory.getInstance().setAudioCommon(new AudioCommonImpl())
					.setConferenceCommon(new ConferenceCommonImpl())
					.setDocCommon(new DocCommonImpl())
					.setSdCommon(new ShareDtCommonImpl())
					.setUserCommon(new UserCommonImpl())
					.setVideoCommon(new VideoCommonImpl())
					.setChatCommom(new ChatCommomImpl())
					.setFileCommon(new FileCommonImpl())
					.setConfManageCommon(new ConfManageCommonImpl());
		}

		// The saved siteUrl takes precedence; the literal is used only when no value has been
		// stored yet.
		final String siteUrl = preferences.getString("siteUrl", "http://ucpsdk.infowarelab.cn");
		Config.Site_URL = siteUrl;
		// The site name lookup runs on its own thread so that initialize returns at once; SiteName
		// and the saved site values are therefore not ready when initialize returns.
		new Thread() {

			public void run() {
				Config.SiteName = com.prirozo.conference.transfer.Config
						.getSiteName(siteUrl);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("siteName", Config.SiteName);
				editor.putString("siteId", Config.SiteId);
				editor.putString("siteUrl", Config.Site_URL);
				editor.putString("liveServer",
						Config.HAS_LIVE_SERVER + "");
				editor.commit();
			}
		}.start();
		conferenceCommon = (ConferenceCommonImpl) commonFactory
				.getConferenceCommon();
		SApplication.conferenceImpl = conferenceCommon;
	}

	public ConferenceCommonImpl getConferenceCommon() {
		return conferenceCommon;

	}

	public SApplication getApplication() {
		return application;
	}

	public void setApplication(SApplication application) {
		this.application = application;
	}

	private void startExitService() {
		Intent exitService = new Intent(SApplication.getInstance(),
				ExitAppService.class);
		SApplication.getInstance().startService(exitService);
	}

}
