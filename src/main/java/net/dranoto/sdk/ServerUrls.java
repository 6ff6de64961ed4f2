/*
 * Holds the server endpoints, built at class load from the octoba.webBase and octoba.apiBase
 * system properties or their defaults. The final URLs are computed once during class
 * initialization, so later changes to currentWebBase or currentApiBase do not alter them.
 */
package net.dranoto.sdk;

public final class ServerUrls {
	static String webBase = System.getProperty("octoba.webBase", "https://adnetwork.example/");

	static String apiBase = System.getProperty("octoba.apiBase", "https://api.adnetwork.example/");

	static String currentWebBase = webBase;
	static String agreementWebBase = webBase;
	static String currentApiBase = apiBase;
	final static String adAppsUrl = currentWebBase + "webview/ad_apps/";

	final static String cutinUrl = currentWebBase + "webview/ad_apps/cutin";

	final static String initUrl = currentApiBase + "init/";

	final static String appcUrl = currentApiBase + "AppC/";

	final static String listXmlUrl = currentApiBase + "v1.0/ja/list.xml";

	final static String agreementUrl = agreementWebBase + "webview/ad_apps/agreement/";

}
