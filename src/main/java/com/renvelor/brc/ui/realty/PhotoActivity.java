/*
 * Shows a cube panorama in a WebView that runs the bundled krpano.html page. An XML scene file is
 * first created locally. The six face image URLs from a Photo3D are then written into its image
 * elements, and the file's path is handed to the page through the JavaScript function setPath. The
 * Photo3D comes either directly from the "0" extra or from a server query when that extra is a URL
 * string. Page loading and photo arrival can finish in either order, so setPath is called from
 * onPageFinished when a photo is already set, and from output when the page has already loaded.
 */
package com.renvelor.brc.ui.realty;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.Photo3D;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.InitUtil;
import com.renvelor.brc.widget.SimpleCallback;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * @ClassName: PhotoActivity
 * @Description:查看全景图
 * 
 */
public class PhotoActivity extends BaseActivity{

	/**
	 * Filled by ViewUtils.inject in onCreate.
	 */
	@ViewInject(R.id.web)
	private WebView webView;
	
	@ViewInject(R.id.return_btn)
	private View returnBtn;
	
	/**
	 * Set either from the intent extra or after a successful query; onPageFinished checks it to
	 * decide whether the XML is ready.
	 */
	private Photo3D photo = null;
	// 页面加载完才有 setPath
	private boolean pageLoaded = false;
	
	final String mimeType = "text/html";
	final String encoding = "utf-8";
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		
		// Injection must follow setContentView so the annotated views exist.
		ViewUtils.inject(activity);
		
		showLoading();
		// 写入本地xml
		InitUtil.createPhotoXml(activity);
		
		// 返回
		returnBtn = findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 设置属性
		WebSettings webSettings = webView.getSettings();
		// krpano runs as JavaScript and reads the local XML file, so both JavaScript and file
		// access are enabled.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		try{
			// 支持跨源
			if (Build.VERSION.SDK_INT >= 16) {
				Class<?> clazz = webView.getSettings().getClass();
				Method method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
				if (method != null) {
					method.invoke(webView.getSettings(), true);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// This flag lets output know it may call setPath directly.
				pageLoaded = true;
				// 全景图先于页面写好时, 这时再给路径
				if (photo != null) view.loadUrl("javascript:setPath('"+InitUtil.getXmlPath(activity)+"')");
			}
		});
		// Loading starts before the photo data is known; the scene path is supplied later through
		// setPath.
		webView.loadUrl("file:///android_asset/krpano.html");
		
		// Any extra other than a String or a Photo3D starts neither a query nor an XML update.
		Object obj = getIntent().getExtras().getSerializable("0");
		if(obj instanceof String){
			String newsUrl = (String) obj;
			queryPhoto(newsUrl);
		}else if(obj instanceof Photo3D){
			photo = (Photo3D) obj;
			updateXml(photo);
		}
		
	}

	// 根据url获取全景图json串
	private void queryPhoto(String newsUrl){
		ApiClient.getInstance().query3DPhoto(newsUrl,new SimpleCallback() {
			@Override
			public void doExtra(org.json.JSONObject object) {
				// Only a 200 status with a "data" object is used; any other response shows a toast
				// and closes the screen.
				if(200 == status.getCode()){
					org.json.JSONObject obj = object.optJSONObject("data");
					if(obj != null){
						try {
							// Takes the first element of data.res. A missing or empty array throws
							// JSONException, which is only printed, so the XML is not updated.
							org.json.JSONObject result = obj.getJSONArray("res").getJSONObject(0);
							photo = Photo3D.parse(result);
							updateXml(photo);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						toast(getString(R.string.str_quanjingtushibai));
						finish();
					}
				}else{
					toast(getString(R.string.str_quanjingtushibai));
					finish();
				}
			}
		});
	}
	
	// 根据bean更新xml文件
	public void updateXml(Photo3D photo){
		try {
			File fXmlFile = new File(InitUtil.getXmlPath(activity));
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder;
			dBuilder = dbFactory.newDocumentBuilder();
			Document document = dBuilder.parse(fXmlFile);
			Element root = document.getDocumentElement();
			NodeList tag = root.getChildNodes();
			// Walks only direct children at each level, root → scene → image → face element. Text
			// nodes and other elements are skipped by the name checks.
			for (int i = 0; i < tag.getLength(); i++) {
				if ("scene".equals(tag.item(i).getNodeName())) {
					NodeList childs = tag.item(i).getChildNodes();
					for (int j = 0; j < childs.getLength(); j++) {
						if ("image".equals(childs.item(j).getNodeName())) {
							NodeList results = childs.item(j).getChildNodes();
							for (int k = 0; k < results.getLength(); k++) {
								if ("left".equals(results.item(k).getNodeName())) {
									// Sets the first attribute in the element's attribute map,
									// whatever its name, so each face element is expected to carry
									// only its url attribute.
									results.item(k).getAttributes().item(0).setNodeValue(photo.getLeftpic());
								} else if ("front".equals(results.item(k).getNodeName())) {
									results.item(k).getAttributes().item(0).setNodeValue(photo.getFrontpic());
								} else if ("right".equals(results.item(k).getNodeName())) {
									results.item(k).getAttributes().item(0).setNodeValue(photo.getRightpic());
								} else if ("back".equals(results.item(k).getNodeName())) {
									results.item(k).getAttributes().item(0).setNodeValue(photo.getBackpic());
								} else if ("up".equals(results.item(k).getNodeName())) {
									results.item(k).getAttributes().item(0).setNodeValue(photo.getToppic());
								}
								// A separate if, but the names are distinct, so at most one branch
								// matches per element.
								if ("down".equals(results.item(k).getNodeName())) {
									results.item(k).getAttributes().item(0).setNodeValue(photo.getBottompic());
								}
							}
						}
					}
				}
			}
			// 写入xml文件
			output(root,InitUtil.getXmlPath(activity));
		} catch (Exception e) {
			// On any failure, including a missing XML file, output is never reached, so neither
			// setPath nor hideLoading runs.
			e.printStackTrace();
		}
	}

	// 写入xml文件并给webView设置路径
	public void output(Node node, String filename) {
		TransformerFactory transFactory = TransformerFactory.newInstance();
		try {
			Transformer transformer = transFactory.newTransformer();
			// The file is written and declared as gb2312, not UTF-8.
			transformer.setOutputProperty("encoding", "gb2312");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			DOMSource source = new DOMSource();
			source.setNode(node);
			StreamResult result = new StreamResult();
			// Opening the stream truncates the existing file, which is then replaced by the
			// serialized DOM.
			result.setOutputStream(new FileOutputStream(filename));
			transformer.transform(source, result);
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// If the page is still loading, onPageFinished makes this call instead once it finishes.
		if (pageLoaded) webView.loadUrl("javascript:setPath('"+InitUtil.getXmlPath(activity)+"')");
		hideLoading();
	}

	// 拼接字符串
	private String createXml(Photo3D photo){
		// Builds the same krpano structure as a string: a start action loading scene1,
		// autorotation, field of view limited to 30–120, and a cube image with six face URLs taken
		// from the photo.
		StringBuilder sb = new StringBuilder();
		sb.append("<krpano onstart=\"action(start);\" >");
		sb.append(" <action name=\"start\" >");
		sb.append("\tloadscene(scene1 , null, MERGE);");
		sb.append(" </action>");
		sb.append("<autorotate  accel=\"1.5\" enabled=\"true\" horizon=\"0\" speed=\"5\" waittime=\"1\" />");
		sb.append("<scene name=\"scene1\" >");
		sb.append("<view fisheye=\"0\" fov=\"80\" fovmax=\"120\" fovmin=\"30\" />");
		sb.append(" <image progressive=\"false\" type=\"CUBE\" >");
		sb.append("  <left url=\"" + photo.getLeftpic() + "\" />");
		sb.append("  <front url=\"" + photo.getFrontpic() + "\" />");
		sb.append("  <right url=\"" + photo.getRightpic() + "\" />");
		sb.append("  <back url=\"" + photo.getBackpic() + "\" />");
		sb.append("  <up url=\"" + photo.getToppic() + "\" />");
		sb.append("  <down url=\"" + photo.getBottompic() + "\" />");
		sb.append(" </image>");
		sb.append("</scene>");
		sb.append("</krpano>");
		System.out.println("$$$$"+sb.toString());
		return sb.toString();
	}
}
