/*
 * Gathers license texts from two asset folders and shows them together as one HTML page in a web
 * view. getLicenses merges one map per folder. showLicenses turns each entry into a bold heading
 * plus text, fills a raw-resource HTML template with CSS, title and body, and hands the result to
 * the injected web view service. The bean is a singleton whose context and web view service are
 * injected. Each show stores the given handler in a public field and sets useWebView to true.
 */
package jp.cyriria.sdk.services;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import jp.cyriria.sdk.models.internal.WebViewIdentifier;
import jp.cyriria.sdk.services.interfaces.ILicenseService;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
* オープンソース利用許諾表記表示サービス
* 
*/
@EBean(scope = EBean.Scope.Singleton)
public class LicenseService implements ILicenseService {
	private static final String TAG = "LicenseService";
	@RootContext protected Context context;
	public LicenseHandler licenseHandler;
	@Bean WebViewService webViewService;
	/**
	 * Asset folder read second in getLicenses, so its entries replace same-named entries from
	 * LICENSE_FILES.
	 */
	protected String CYRIRIA_SDK_LICENSE_FILES = "cyririaSdkLicenses";
	protected String LICENSE_FILES = "licenses";
	public boolean useWebView = false;

	/** 表示対象のライセンス情報を収集し Map<作品名, ライセンス文> にして返す */
    @Override
	public HashMap<String, String> getLicenses() {
		HashMap<String, String> licenseHashMap = new HashMap<String, String>();
		// Order matters: putAll of the second folder overwrites any key present in both, so a work
		// listed in both folders shows only the text from CYRIRIA_SDK_LICENSE_FILES.
		licenseHashMap.putAll(getLicensesFromAssets(LICENSE_FILES));
		licenseHashMap.putAll(getLicensesFromAssets(CYRIRIA_SDK_LICENSE_FILES));
		return licenseHashMap;
	}
	
	/** assetsにあるライセンス表記ファイルを列挙する */
	protected HashMap<String, String> getLicensesFromAssets(final String directory) {
		AssetManager assetManager = context.getAssets();
		String[] fileNames;
		try {
			fileNames = assetManager.list(directory);
		} catch (IOException e) {
			// A failure to list the folder yields an empty map, so the other folder's licenses can
			// still be shown.
			return new HashMap<String, String>();
		}

		HashMap<String, String> licenseHashMap = new HashMap<String, String>();
		for (String fileName : fileNames) {
			try (InputStream stream = assetManager.open(directory+"/"+fileName)) {
				byte[] buffer = new byte[stream.available()];
				stream.read(buffer);

				// The key is the file name up to its first dot, e.g. "lib.v2.txt" becomes "lib".
				// Files with the same stem in one folder collapse to one entry, and the last one
				// read wins.
				String name = fileName.split("\\.")[0];
				String description = new String(buffer);
				licenseHashMap.put(name, description);
			} catch (IOException e) {
				// A file that fails to open or read is left out, and the loop goes on with the
				// rest.
				e.printStackTrace();
			}
		}
		return licenseHashMap;
	}
	
    @Override
	public void showLicenses(final LicenseHandler handler) {
		showLicenses(handler, getLicenses());
	}

    protected void showLicenses(final LicenseHandler handler, final HashMap<String, String> licenseHashMap) {
		StringBuilder stringBuilder = new StringBuilder();

		// HashMap iteration order is not defined, so license blocks appear in no fixed order.
		for (Map.Entry<String, String> license : licenseHashMap.entrySet()) {
			stringBuilder.append("This software is based in part on <B>");
			stringBuilder.append(license.getKey());
			stringBuilder.append("</B>:\n");
			stringBuilder.append(license.getValue());
			stringBuilder.append("<hr>\n");
		}
		String title = "ライセンス";
		String body = new String(stringBuilder);
		licenseHandler = handler;

		useWebView = true;
	    String template 		= LoadData("license_template_html");
	    String css 				= LoadData("license_template_css");
		// Substitution order matters: a placeholder appearing inside the CSS is replaced by the
		// later calls, but placeholders inside the body are not, since the body goes in last.
		String data = template.replace("%CSS%", css).replace("%TITLE%", title);
		// Turns plain-text line breaks, both inside license texts and after each heading, into
		// <br> so they survive HTML rendering.
		data = data.replace("%BODY%", body.replace("\n", "<br>"));
		webViewService.openWithData(WebViewIdentifier.LICENSE, data);
	}
	
    
    private String LoadData(String inFile) {
    	String tContents = "";
    	// Finds the raw resource by name within the app's own package. An IOException while
    	// reading leaves the result empty, so the template gets an empty substitution.
    	int resourceId = context.getResources().getIdentifier(inFile, "raw",
    	                context.getPackageName());
    	try (InputStream stream = context.getResources().openRawResource(resourceId)) {
	        int size = stream.available();
	        byte[] buffer = new byte[size];
	        stream.read(buffer);
	        tContents = new String(buffer);
	        } catch (IOException e) {
	                e.printStackTrace();
    	}
        return tContents;
    }
    
	    
}
