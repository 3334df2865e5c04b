// Stand-in for the X5 (Tencent) browser SDK: the settings of an X5 WebView, handed on to the system WebView's settings.
package com.tencent.smtt.sdk;

/**
 * X5's own WebSettings is a class of its own and not an android.webkit.WebSettings, while this
 * stub subclasses the system settings class, so it can be passed wherever the system type is
 * expected.
 */
public class WebSettings extends android.webkit.WebSettings {
	/**
	 * Every setter and getter here goes to these system settings, while X5 hands calls to its own
	 * core's settings when that core is loaded and to the system ones only otherwise.
	 */
	private final android.webkit.WebSettings s;

	WebSettings(android.webkit.WebSettings s) {
		this.s = s;
	}

	@Override
	public void setAppCacheEnabled(boolean flag) {
		s.setAppCacheEnabled(flag);
	}

	public void setNavDump(boolean p0) {
		s.setNavDump(p0);
	}

	public boolean getNavDump() {
		return s.getNavDump();
	}

	public void setSupportZoom(boolean p0) {
		s.setSupportZoom(p0);
	}

	public boolean supportZoom() {
		return s.supportZoom();
	}

	public void setMediaPlaybackRequiresUserGesture(boolean p0) {
		s.setMediaPlaybackRequiresUserGesture(p0);
	}

	public boolean getMediaPlaybackRequiresUserGesture() {
		return s.getMediaPlaybackRequiresUserGesture();
	}

	public void setBuiltInZoomControls(boolean p0) {
		s.setBuiltInZoomControls(p0);
	}

	public boolean getBuiltInZoomControls() {
		return s.getBuiltInZoomControls();
	}

	public void setDisplayZoomControls(boolean p0) {
		s.setDisplayZoomControls(p0);
	}

	public boolean getDisplayZoomControls() {
		return s.getDisplayZoomControls();
	}

	public void setAllowFileAccess(boolean p0) {
		s.setAllowFileAccess(p0);
	}

	public boolean getAllowFileAccess() {
		return s.getAllowFileAccess();
	}

	public void setAllowContentAccess(boolean p0) {
		s.setAllowContentAccess(p0);
	}

	public boolean getAllowContentAccess() {
		return s.getAllowContentAccess();
	}

	public void setLoadWithOverviewMode(boolean p0) {
		s.setLoadWithOverviewMode(p0);
	}

	public boolean getLoadWithOverviewMode() {
		return s.getLoadWithOverviewMode();
	}

	public void setEnableSmoothTransition(boolean p0) {
		s.setEnableSmoothTransition(p0);
	}

	public boolean enableSmoothTransition() {
		return s.enableSmoothTransition();
	}

	public void setUseWebViewBackgroundForOverscrollBackground(boolean p0) {
		s.setUseWebViewBackgroundForOverscrollBackground(p0);
	}

	public boolean getUseWebViewBackgroundForOverscrollBackground() {
		return s.getUseWebViewBackgroundForOverscrollBackground();
	}

	public void setSaveFormData(boolean p0) {
		s.setSaveFormData(p0);
	}

	public boolean getSaveFormData() {
		return s.getSaveFormData();
	}

	public void setSavePassword(boolean p0) {
		s.setSavePassword(p0);
	}

	public boolean getSavePassword() {
		return s.getSavePassword();
	}

	public void setTextZoom(int p0) {
		s.setTextZoom(p0);
	}

	public int getTextZoom() {
		return s.getTextZoom();
	}

	public void setAcceptThirdPartyCookies(boolean p0) {
		s.setAcceptThirdPartyCookies(p0);
	}

	public boolean getAcceptThirdPartyCookies() {
		return s.getAcceptThirdPartyCookies();
	}

	public void setDefaultZoom(android.webkit.WebSettings.ZoomDensity p0) {
		s.setDefaultZoom(p0);
	}

	public android.webkit.WebSettings.ZoomDensity getDefaultZoom() {
		return s.getDefaultZoom();
	}

	public void setLightTouchEnabled(boolean p0) {
		s.setLightTouchEnabled(p0);
	}

	public boolean getLightTouchEnabled() {
		return s.getLightTouchEnabled();
	}

	public void setUserAgent(int p0) {
		s.setUserAgent(p0);
	}

	public int getUserAgent() {
		return s.getUserAgent();
	}

	public void setUseWideViewPort(boolean p0) {
		s.setUseWideViewPort(p0);
	}

	public boolean getUseWideViewPort() {
		return s.getUseWideViewPort();
	}

	public void setSupportMultipleWindows(boolean p0) {
		s.setSupportMultipleWindows(p0);
	}

	public boolean supportMultipleWindows() {
		return s.supportMultipleWindows();
	}

	public void setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm p0) {
		s.setLayoutAlgorithm(p0);
	}

	public android.webkit.WebSettings.LayoutAlgorithm getLayoutAlgorithm() {
		return s.getLayoutAlgorithm();
	}

	public void setStandardFontFamily(String p0) {
		s.setStandardFontFamily(p0);
	}

	public String getStandardFontFamily() {
		return s.getStandardFontFamily();
	}

	public void setFixedFontFamily(String p0) {
		s.setFixedFontFamily(p0);
	}

	public String getFixedFontFamily() {
		return s.getFixedFontFamily();
	}

	public void setSansSerifFontFamily(String p0) {
		s.setSansSerifFontFamily(p0);
	}

	public String getSansSerifFontFamily() {
		return s.getSansSerifFontFamily();
	}

	public void setSerifFontFamily(String p0) {
		s.setSerifFontFamily(p0);
	}

	public String getSerifFontFamily() {
		return s.getSerifFontFamily();
	}

	public void setCursiveFontFamily(String p0) {
		s.setCursiveFontFamily(p0);
	}

	public String getCursiveFontFamily() {
		return s.getCursiveFontFamily();
	}

	public void setFantasyFontFamily(String p0) {
		s.setFantasyFontFamily(p0);
	}

	public String getFantasyFontFamily() {
		return s.getFantasyFontFamily();
	}

	public void setMinimumFontSize(int p0) {
		s.setMinimumFontSize(p0);
	}

	public int getMinimumFontSize() {
		return s.getMinimumFontSize();
	}

	public void setMinimumLogicalFontSize(int p0) {
		s.setMinimumLogicalFontSize(p0);
	}

	public int getMinimumLogicalFontSize() {
		return s.getMinimumLogicalFontSize();
	}

	public void setDefaultFontSize(int p0) {
		s.setDefaultFontSize(p0);
	}

	public int getDefaultFontSize() {
		return s.getDefaultFontSize();
	}

	public void setDefaultFixedFontSize(int p0) {
		s.setDefaultFixedFontSize(p0);
	}

	public int getDefaultFixedFontSize() {
		return s.getDefaultFixedFontSize();
	}

	public void setLoadsImagesAutomatically(boolean p0) {
		s.setLoadsImagesAutomatically(p0);
	}

	public boolean getLoadsImagesAutomatically() {
		return s.getLoadsImagesAutomatically();
	}

	public void setBlockNetworkImage(boolean p0) {
		s.setBlockNetworkImage(p0);
	}

	public boolean getBlockNetworkImage() {
		return s.getBlockNetworkImage();
	}

	public void setBlockNetworkLoads(boolean p0) {
		s.setBlockNetworkLoads(p0);
	}

	public boolean getBlockNetworkLoads() {
		return s.getBlockNetworkLoads();
	}

	public void setJavaScriptEnabled(boolean p0) {
		s.setJavaScriptEnabled(p0);
	}

	public void setAllowUniversalAccessFromFileURLs(boolean p0) {
		s.setAllowUniversalAccessFromFileURLs(p0);
	}

	public void setAllowFileAccessFromFileURLs(boolean p0) {
		s.setAllowFileAccessFromFileURLs(p0);
	}

	public void setPluginsEnabled(boolean p0) {
		s.setPluginsEnabled(p0);
	}

	public void setPluginState(android.webkit.WebSettings.PluginState p0) {
		s.setPluginState(p0);
	}

	public void setDatabasePath(String p0) {
		s.setDatabasePath(p0);
	}

	public void setGeolocationDatabasePath(String p0) {
		s.setGeolocationDatabasePath(p0);
	}

	public void setDatabaseEnabled(boolean p0) {
		s.setDatabaseEnabled(p0);
	}

	public void setDomStorageEnabled(boolean p0) {
		s.setDomStorageEnabled(p0);
	}

	public boolean getDomStorageEnabled() {
		return s.getDomStorageEnabled();
	}

	public String getDatabasePath() {
		return s.getDatabasePath();
	}

	public boolean getDatabaseEnabled() {
		return s.getDatabaseEnabled();
	}

	public void setGeolocationEnabled(boolean p0) {
		s.setGeolocationEnabled(p0);
	}

	public boolean getJavaScriptEnabled() {
		return s.getJavaScriptEnabled();
	}

	public boolean getAllowUniversalAccessFromFileURLs() {
		return s.getAllowUniversalAccessFromFileURLs();
	}

	public boolean getAllowFileAccessFromFileURLs() {
		return s.getAllowFileAccessFromFileURLs();
	}

	public boolean getPluginsEnabled() {
		return s.getPluginsEnabled();
	}

	public android.webkit.WebSettings.PluginState getPluginState() {
		return s.getPluginState();
	}

	public void setJavaScriptCanOpenWindowsAutomatically(boolean p0) {
		s.setJavaScriptCanOpenWindowsAutomatically(p0);
	}

	public boolean getJavaScriptCanOpenWindowsAutomatically() {
		return s.getJavaScriptCanOpenWindowsAutomatically();
	}

	public void setDefaultTextEncodingName(String p0) {
		s.setDefaultTextEncodingName(p0);
	}

	public String getDefaultTextEncodingName() {
		return s.getDefaultTextEncodingName();
	}

	public void setUserAgentString(String p0) {
		s.setUserAgentString(p0);
	}

	public String getUserAgentString() {
		return s.getUserAgentString();
	}

	public void setNeedInitialFocus(boolean p0) {
		s.setNeedInitialFocus(p0);
	}

	public void setRenderPriority(android.webkit.WebSettings.RenderPriority p0) {
		s.setRenderPriority(p0);
	}

	public void setCacheMode(int p0) {
		s.setCacheMode(p0);
	}

	public int getCacheMode() {
		return s.getCacheMode();
	}

	public void setMixedContentMode(int p0) {
		s.setMixedContentMode(p0);
	}

	public int getMixedContentMode() {
		return s.getMixedContentMode();
	}

	public void setVideoOverlayForEmbeddedEncryptedVideoEnabled(boolean p0) {
		s.setVideoOverlayForEmbeddedEncryptedVideoEnabled(p0);
	}

	public boolean getVideoOverlayForEmbeddedEncryptedVideoEnabled() {
		return s.getVideoOverlayForEmbeddedEncryptedVideoEnabled();
	}

	public void setOffscreenPreRaster(boolean p0) {
		s.setOffscreenPreRaster(p0);
	}

	public boolean getOffscreenPreRaster() {
		return s.getOffscreenPreRaster();
	}

	public void setSafeBrowsingEnabled(boolean p0) {
		s.setSafeBrowsingEnabled(p0);
	}

	public boolean getSafeBrowsingEnabled() {
		return s.getSafeBrowsingEnabled();
	}

	public void setDisabledActionModeMenuItems(int p0) {
		s.setDisabledActionModeMenuItems(p0);
	}

	public int getDisabledActionModeMenuItems() {
		return s.getDisabledActionModeMenuItems();
	}
}
