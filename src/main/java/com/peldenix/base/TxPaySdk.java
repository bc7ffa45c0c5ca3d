/*
 * Static support layer for a payment flow: order, user and device state lives in public static
 * fields, and the methods around it provide HTTP calls, MD5 and hex helpers, JSON parsing, dialogs
 * and the final result hand-off. A payment usually starts with initPayParams, which fills the
 * order fields and payMode. collectDeviceInfo then fills deviceId and the screen fields, and
 * checkLogin restores a cached user. Server calls go through postSignedRequest, which sends
 * buildQueryString output plus tokenId to the endpoint that payMode selects. handlePayState ends
 * the flow: it either relaunches TxEntrance from the saved payParams, or sends a signed result
 * Bundle to the merchant app and exits the process. All state is shared and static, so payMode,
 * tokenId, deviceId and the order fields must be set before the helpers that read them run.
 */
package com.peldenix.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldenix.txipay.TxEntrance;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TxPaySdk {

	public static boolean submitFlag = false;
	public static boolean sdkInitialized = false;
	
	/**
	 * Both entries read the same "txipay.server" system property, so setting it points the test
	 * slot and the production slot at one host; without it, index 0 and index 1 keep their
	 * separate defaults.
	 */
	public static final String[] serverBaseUrls = {System.getProperty("txipay.server", "http://test.paygate.example"),System.getProperty("txipay.server", "https://www.paygate.example")};     	//按payMode选择的服务器地址 serverBaseUrls[payMode]


	/**
	 * These arrays are built once at class load from serverBaseUrls and hold exactly two entries
	 * each, so payMode must be 0 or 1 or indexing them throws ArrayIndexOutOfBoundsException.
	 */
	public static final String serverIndexUrl[] =  new String[] { serverBaseUrls[0]+"/mch/api/index", serverBaseUrls[1]+"/mch/api/index" };
    public static final String serverWappayUrl[] = new String[] { serverBaseUrls[0]+"/mch/api/wappay", serverBaseUrls[1]+"/mch/api/wappay" };
    public static final String serverImageUrl[] =  new String[] { serverBaseUrls[0]+"/mch/api/getImage", serverBaseUrls[1]+"/mch/api/getImage" };    //服务器图片地址
	

	public static final String[] ipServer = {"172.16.64.53","203.0.113.10"};	//内网和外网服务器地址
	
	public static final String[] contactEmails = {"dev@mail.example","support@mail.example"};
	public static final String[] sdkClassFiles = {"TxPayerService.class","TxPayerCallback.class"};

	/**
	 * Evaluated once when the class loads, not per call.
	 */
	public static final String dir = Environment.getExternalStorageDirectory()+"/txipay/";
	
	public static String serverBaseUrl = "";
	
	/**
	 * Filled by initPayParams with the raw, untrimmed strings; handlePayState reads it back to
	 * resume an interrupted payment.
	 */
	public static LinkedHashMap payParams = null;     //支付订单的全局参数
	
	public static int totalPayFee = 0;           //支付金额
	public static int browserMode = 0;
	public static int payPar = 0;
	public static int payNum = 0;
	public static int payType = 0;               //订单的支付类型
	public static int cardPayType = 0;
	/**
	 * handlePayState passes 1, -1, -999 and -998 through unchanged and rewrites every other code
	 * to 0.
	 */
	public static int payResultCode = 0;         //支付过程的交易代码
	/**
	 * Parsed from the "mode" parameter; 1 selects the "userInfo" preference key and index 1 of the
	 * URL arrays, any other value selects the test key.
	 */
	public static int payMode = 0;               //支付系统处理的模式(测试还是正式)
	public static int cardRemainder = 0;
	public static int cardFaceValue = 0;
	public static int userBalance = 0;
	public static int userStatus = 0;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static int screenOrientation = 0;
	
	public static boolean oldVersionFlag = false;
	public static boolean startupFlag = false;
	public static boolean payFlag = false;
	public static boolean payStarted = false;
	
	public static String mchContextText = "";
	public static String pendingMessage = "";
	public static String deviceModel = null;
	public static String osVersion = null;
	public static String screenSize = null;
	public static String appVersion = null;
	public static String cardInfo = "";
	public static String payMessage = "";
	public static String mchID = "";
	public static String orderDetail = "";
	public static String subject = "";
	public static String orderID = "";
	public static String appID = "";
	public static String remark = "";
	public static String notifyUrl = "";
	public static String signParam = "";
	public static String tokenValue = "";
	public static String mchName = "";
	public static String mchKey = "";
	public static String mchSecret = "";
	public static String userId = "";
	public static String userAccount = "";
	public static String userNickname = "";
	public static String cardTypeName = "";
	public static String payPassword = "";
	public static String payTypeName = "";
	public static String deviceId = "";
	public static String serverOrderId = "";
	public static String payToken = null;
	public static String txKey = "";
	public static String cipherKey = "";
	public static String signKey = "";
	public static String cardFeature = "";
	public static String alipayOrderInfo = "";
	public static String alipaySign = "";
	
	static String payAction = null;
	public static String mchContext = "";
	/**
	 * Appended to every request body by buildQueryString, so it must be set before the first
	 * signed call.
	 */
	public static String tokenId = "";
	
	/**
	 * Filled by checkLogin with user id, account, URL-encoded nickname and numeric status, in that
	 * order.
	 */
	public static String[] userInfoParts = null;
	
	public static ArrayList selectedItems = null;                      //选中购买的队列     
	public static ArrayList allItems = null ;                          //所有购买的队列
	public static ArrayList pendingList = null;
	
	
	public static String[] resultParts = null;
	
	public static Activity currentActivity = null;
	public static float screenDensity = 0;
	
	static Activity payActivity = null;
	static Handler payHandler = null;
	
	static AlertDialogBuilder dialogBuilder = null;
	
	public static boolean choosePayType = true;
	public static boolean enableCache = true;
	public static int parentPayType = 0;
	
	public static String recognizedCardNo = "";
	public static String recognizedCardPwd = "";
	
	public static String[] cardImageNames = {"", "", ""};
	public static Activity dialogActivity = null;
	public static boolean updateForced = false;
	public static String updateInfo = "";
	
	
	/**
	 * Returns the ConnectivityManager type constant of the active network, or -1 when there is
	 * none or it is not available.
	 */
	public static int getNetworkType(Context context){
    	ConnectivityManager connectivity = (ConnectivityManager) context
    	        .getSystemService(Context.CONNECTIVITY_SERVICE);	        	        
    	NetworkInfo info = connectivity.getActiveNetworkInfo();
    	if (info != null && info.isAvailable()) {
    	            return info.getType();    	            
    	    }
    	return -1;
    }
    
    /**
     * Treats the argument as hundredths and returns a boxed Float: for fee 250, 250*100 = 25000,
     * floor keeps 25000, and 25000/10000 gives 2.5.
     */
    public static Float centsToYuan(int fee){
    	return (float) (Math.floor(fee*100)/10000);
    };
    
    /**
     * readLine strips line terminators and the lines are joined directly, so "a\nb" comes back as
     * "ab". An IOException returns whatever was read so far, and the stream is closed in every
     * case.
     */
    public static String readStream(InputStream is) {  
        InputStreamReader isr;  
        String result = "";  
        try {  
        	String line = "";
            isr = new InputStreamReader(is);  
            BufferedReader br = new BufferedReader(isr);  
            while ((line = br.readLine()) != null) {  
                result += line;  
            }  
        } catch (IOException e) {  
            e.printStackTrace();  
        } finally {  
            try {  
                is.close();  
            } catch (IOException e) {  
                e.printStackTrace();  
            }  
        }  
        return result;  
    }
	
    /**
     * Returns "" on any exception, including a connect timeout after 5000 ms or an HTTP error
     * status (HttpURLConnection throws from getInputStream on 4xx/5xx). Callers therefore cannot
     * tell an empty body from a failed call.
     */
    private static String httpRequest(String requestUrl, String requestMethod, String parmas) {  
    	StringBuffer buffer = new StringBuffer();  
    	HttpURLConnection conn = null;
        try {  
       		URL url = new URL(requestUrl);  
            conn = (HttpURLConnection) url.openConnection();  
            conn.setRequestMethod(requestMethod.toUpperCase());  
            conn.setConnectTimeout(5000);
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.connect();
            // parmas must be non-null; "" sends no body. writeBytes keeps only the low byte of
            // each char, so the body must already be ASCII, which buildQueryString's URL encoding
            // gives.
            if (!parmas.equals("")) {
            	DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            	out.writeBytes(parmas);
            	out.flush();
            	out.close();
            }
          	DataInputStream in = new DataInputStream(conn.getInputStream());
           	BufferedReader reader = new BufferedReader(new InputStreamReader(in));  
            String str = null;  
            while ((str = reader.readLine()) != null) {  
                buffer.append(str);  
            }
        } catch (Exception e) {  
            e.printStackTrace();  
            return "";  
        } finally {   
            if(conn != null) {
            	conn.disconnect();  
            }           
        }  
        return buffer.toString();  
    }         
        
    //提交统一支付接口
    public static String postSignedRequest(String params,LinkedHashMap parms) {
    	// The action goes into the URL without encoding and the parameters go into the POST body,
    	// which starts with "&". Example: action "pay" with {a:"1"} posts "&a=1&token_id=T" to
    	// .../mch/api/index?action=pay.
    	String parmBuilder = buildQueryString(parms);           	
    	String address = serverIndexUrl[payMode];	
    	// Prints only on the devices that logDebug accepts.
    	logDebug("请求地址", address + "?action=" + params + parmBuilder);
    	String result = httpRequest(address + "?action=" + params,"POST",parmBuilder);
    	logDebug("请求结果", result);
    	return result;    	
    }
    
    //获取字典的键值对儿
	public static String buildQueryString(LinkedHashMap parms) {
		String parmBuilder = "";
		if (parms != null) {
			try {
				Iterator iterator = parms.keySet().iterator();				
				while (iterator.hasNext()) {
					Object name = iterator.next();					
					String requestParm = ((String) parms.get(name)).toString();
					requestParm = URLEncoder.encode(requestParm,"utf-8");	
					// URLEncoder turns a space into "+" but leaves "*" unchanged, so the star is
					// encoded by hand: "a b*" becomes "a+b%2A".
					requestParm = (requestParm).replaceAll("\\*","%2A");					
					parmBuilder += "&"+name+"="+requestParm;
				}				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			parmBuilder += "&token_id=" + tokenId;			
		}
		return parmBuilder;
	}
	
	/** 
	* @方法说明:字符数组转化为16进制字符串
	* @param byte[] buffer   字符数组
	* @return 16进制字符串
	*/  
	public static String bytesToHex(byte[] buffer) {
		// A null array returns null rather than "".
		if (buffer == null) { 
		    return null;
		} 
		else { 
			String s = ""; 
			for (int i = 0, j = buffer.length; i < j; i++) {
				// Bytes below 0x10 get a leading zero so each byte takes exactly two lowercase
				// digits: 5 becomes "05" and -1 (0xFF) becomes "ff".
				if ((buffer[i] & 0xFF) < 0x10) {
					s = s+"0"+Integer.toHexString(buffer[i] & 0xFF); 
				} 
				else { 
					s = s+Integer.toHexString(buffer[i] & 0xFF); 
				} 
			} 
			return  s; 
		} 
	} 
	
	/**
	 * Each array element becomes a ContentValues whose values are all strings from getString, so a
	 * nested object is stored as its JSON text. Unparseable input returns an empty list. A
	 * non-object element stops the loop and returns the elements parsed before it.
	 */
	public static List parseJsonArray(String json) {
		List list = new ArrayList();
		try {
			JSONArray json_s = new JSONArray(json);
			int lenght = json_s.length();
			for (int i = 0; i < lenght; i++){
				JSONObject json_s1 = json_s.getJSONObject(i);
				ContentValues cv = new ContentValues();
				Iterator it = json_s1.keys();
				while (it.hasNext()){
					String key = it.next().toString();
					String value = json_s1.getString(key);
					cv.put(key, value);
				 }
				list.add(cv);
			 }
		  } catch (JSONException e) {
		    e.printStackTrace();
		 }			
		return list;
	}
	
	public static void dismissLoading(){
		LoadingDialog.dismissProgress();
	}
	/**
	 * A null message shows the default processing text, "1" shows the loading text, and any other
	 * string is shown as given.
	 */
	public static void showLoading(Context paramContext, String paramString){
		if (paramString == null) 
			paramString = "正在处理, 请稍候…";
		else if (paramString.equals("1")) 
			paramString = "正在加载, 请稍候…";
		LoadingDialog localLoadingDialog = new LoadingDialog(paramContext);
		localLoadingDialog = LoadingDialog.showProgress(paramContext);
		localLoadingDialog.setCancelable(false);
		LoadingDialog.updateMessage(paramString);
		localLoadingDialog.show();	
	}
	
	/**
	 * With payFlag set, the order is reloaded from payParams and TxEntrance is started again, then
	 * payFlag is cleared and this activity finishes. Otherwise the result is normalised, signed
	 * and delivered to the merchant app, and the process exits.
	 */
	public static void handlePayState(final Activity context) {
		if (payFlag) {	
			// payParams must already be filled by initPayParams, and selectedItems and allItems
			// must be non-null, or this branch throws NullPointerException.
			mchContext = (String) payParams.get("mchContext");
			mchID = (String) payParams.get("mchID");
	        appID = (String) payParams.get("appID");
	        orderID = (String) payParams.get("orderID");
	        subject = (String) payParams.get("subject");	        	     
	        payPar = Integer.parseInt((String) payParams.get("payPar"));
	        payNum = Integer.parseInt((String) payParams.get("payNum"));
	        totalPayFee = Integer.parseInt((String) payParams.get("totalPayFee"));
	        payType = Integer.parseInt((String) payParams.get("payType"));
	        remark = (String) payParams.get("remark");
	        notifyUrl = (String) payParams.get("notify");
			selectedItems.clear();
			selectedItems.addAll(allItems);
			showToast(context,"继续进行"+subject+"的支付操作");																					
			payStarted = true;		
			Intent intent = new Intent(context,TxEntrance.class);
			context.startActivity(intent);
			payFlag = false;
			context.finish();			
		}
		else {	
			// Worked cases: code 0 with an empty message becomes "用户放弃支付（未支付）". Code 0 with some
			// message, or a code such as 5, ends as code 0 with "（支付结果待确认）" appended.
			if (payResultCode == 0 && payMessage.equals("")) {
				payMessage = "用户放弃支付（未支付）";						
			}				
			else if (payResultCode != 1 && payResultCode != -1 && payResultCode != -999 && payResultCode != -998){
				payResultCode = 0;
				payMessage += "（支付结果待确认）";		
			}												
			// Fields are joined by "||" in a fixed order ending with the derived key, for example
			// app_id=A||context=C||code=1||message=OK||order=O||key=K. The receiver must rebuild
			// exactly this string to check the lowercase MD5 put in "sign".
			String forsign="app_id="+appID+"||context="+mchContext+"||code="+payResultCode+"||message="+payMessage+"||order="+orderID+"||key="+deriveSignKey(signKey);
			Bundle payBundle = new Bundle();
			payBundle.putString("app_id", appID);
			payBundle.putString("context", mchContext);
			payBundle.putInt("code", payResultCode);
			payBundle.putString("message", payMessage);
			payBundle.putString("order", orderID);
			payBundle.putString("sign", md5(forsign));
			//签名密钥不写入日志
			logDebug("forsign", forsign.substring(0, forsign.lastIndexOf("||key=")));
			Intent intent = new Intent();
			// mchContext is used as the target package, so the merchant app must declare the
			// TxPayerCallback activity or startActivity throws ActivityNotFoundException.
			ComponentName cn = new ComponentName(mchContext, "com.peldenix.txipay.TxPayerCallback");
		    intent.setComponent(cn); 			
			intent.putExtras(payBundle); 
			context.startActivity(intent);																	
			// TxEntrance.instance must be non-null here.
			TxEntrance.instance.finish();
			context.finish();	
			// Ends the whole process right after the callback is started, so all of this static
			// state is discarded.
			System.exit(0);
		}
	}
    								
    //递归删除(目录、文件)
    public static void deleteRecursively(Activity activity,File file){  
        if (file.exists()) {  
            if (file.isFile()) {  
                file.delete();  
            } else if (file.isDirectory()) {  
                File files[] = file.listFiles();  
                for (int i = 0; i < files.length; i++) {    
                    deleteRecursively(activity,files[i]);  
                }  
            }  
            file.delete();   
        } else {  
        	showMessageDialog(activity,"文件不存在",null);
        }  
    }
    
    /**
     * Each dialog helper replaces the shared dialogBuilder, and a null forExit is turned into ""
     * before it reaches the button listener.
     */
    public static void showMessageDialog(final Activity activity,String message,String forExit){
    	if (forExit == null) {
    		forExit = "";
    	}
		dialogBuilder = new AlertDialogBuilder(activity);
		dialogBuilder.setTitle("提示").setMessage(message).setPositiveButton("确定", new OkClickListener(forExit,activity));								
		Dialog loginExit = dialogBuilder.create();
		dialogBuilder.setNotCancelable();
		loginExit.show();			
    }
    public static void showConfirmDialog(final Activity activity,String message,String leftText,String rightText,String forExit){
    	if (forExit == null) {
    		forExit = "";
    	}
		dialogBuilder = new AlertDialogBuilder(activity);
		dialogBuilder.setTitle("提示").setMessage(message).setPositiveButton(leftText, new DialogActionListener(forExit,activity)).setNegativeButton(rightText, new NegativeClickListener(rightText,activity,forExit));								
		Dialog loginExit = dialogBuilder.create();
		dialogBuilder.setNotCancelable();
		loginExit.show();			
    }
    /**
     * The left button gets an ExitListener on the activity; the right button passes forExit and
     * the handler to RetryClickListener.
     */
    public static void showChoiceDialog(final Activity activity,String message,String leftText,String rightText,String forExit,final Handler h){
    	if (forExit == null) {
    		forExit = "";
    	}
		dialogBuilder = new AlertDialogBuilder(activity);
		dialogBuilder.setTitle("提示").setMessage(message).setPositiveButton(leftText, new ExitListener(activity)).setNegativeButton(rightText, new RetryClickListener(forExit,h));	
		Dialog loginExit = dialogBuilder.create();
		dialogBuilder.setNotCancelable();
		loginExit.show();			
    }

    /**
     * The middle button receives the activity, forExit and handler; the right button receives
     * forExit and the handler.
     */
    public static void showThreeButtonDialog(final Activity activity,String message,String leftText,String capText,String rightText,String forExit,final Handler h){
    	if (forExit == null) {
    		forExit = "";
    	}
		dialogBuilder = new AlertDialogBuilder(activity);
		dialogBuilder.setTitle("提示").setMessage(message).setPositiveButton(leftText, new ExitClickListener(activity)).setMiddleButton(capText,new OtherPayTypeClickListener(activity,forExit,h)).setNegativeButton(rightText, new CancelClickListener(forExit,h));	
		Dialog loginExit = dialogBuilder.create();
		dialogBuilder.setNotCancelable();
		loginExit.show();			
    }
    
    /**
     * The forced flag and the activity are stored in static fields before the worker thread
     * starts, so they are already set when the thread begins. The loading dialog uses the "1"
     * loading text.
     */
    public static void startUpdateDownload(Activity activity,String url, String apkName,boolean forced){
    
    	updateForced = forced;
    	dialogActivity = activity;
		showLoading(activity,"1");
		Thread downloadThread = new Thread(new UpdateTask(url,activity,apkName));
		downloadThread.start();
    }
    
    static Handler uiHandler = new UiHandler();
    
    /**
     * The button listeners are built with no arguments, so the activity, handler and action are
     * left in static fields instead. A later call overwrites those of an earlier one.
     */
    public static void showPayDialog(String action, Activity activity,String title,String message,String positiveText, String negativeText,final Handler h){
    	payActivity = activity;
    	payHandler = h;
    	payAction = action; 
		BackBlockingDialog loginExit = new AlertDialogBuilder(activity).setTitle(title).setMessage(message).setPositiveButton(positiveText, new PayCancelListener()).setNegativeButton(negativeText, new PayCloseListener()).create();
		loginExit.show();
		loginExit.setCancelable(false);
    }
    
    public static void logDebug(String tag,String message){
    	// Output appears only when deviceId equals one of the two fixed values; on every other
    	// device nothing is logged.
    	if (deviceId.equals("im-8fdcc894") || deviceId.equals("im-409278a7") ) {
    		System.out.println(tag+ "的信息是：" + message);
    	}
    }
    
    /**
     * Returns "login", "invalid" or "nologin". The cached entry is decrypted with a key of
     * md5(deviceId + "|" + cipherKey), so it only decrypts under the same deviceId and cipherKey.
     * Any failure, such as a bad ciphertext, fewer than four fields or a non-numeric status,
     * clears the stored entry for the current payMode.
     */
    public static String checkLogin(Activity paramContext) {	    	
	    	SharedPreferences Preference = paramContext.getSharedPreferences("SHARED_USER", 0);
	    	String txpayUser = "";
	    	if (payMode == 1) {
	    		txpayUser = Preference.getString("userInfo", "");
			}
			else {
				txpayUser = Preference.getString("userInfoTest", "");
			}
	    	if (!txpayUser.equals("")) {	
	    		try { 
	    			String deviceLogin = deviceId+"|"+cipherKey;           
					String deviceLoginKey = md5(deviceLogin);
		    		final AesCipher cipher = new AesCipher(deviceLoginKey,"5366127117216635");
		    		// The decrypted text is trimmed and split on a literal "|", since split takes
		    		// a regex.
		    		userInfoParts = new String(cipher.decrypt(txpayUser)).trim().split("\\|");
		    		userId = userInfoParts[0];
		    		userAccount = userInfoParts[1];
		    		userNickname = URLDecoder.decode(userInfoParts[2]);
		    		userStatus = Integer.parseInt(userInfoParts[3]);
		    		return "login";		
	    		} 
	    		catch (Exception e) { 		                                   //直接清理掉免登录存储信息
	    			SharedPreferences.Editor userEdit = paramContext.getSharedPreferences("SHARED_USER", 0).edit();
			    	if (payMode == 1) {
			    		userEdit.putString("userInfo", "");
					}
					else {
						userEdit.putString("userInfoTest", "");
					}
			    	userEdit.commit();			
	    			return "invalid";
	    	    } 
	    	}
			else {
				return "nologin";
			}
	    
    }
    
    /**
     * The identifier is tried in this order: IMEI "im", SIM serial "sn", subscriber id "is", the
     * MAC of the interface holding the first IPv4 address "mc", Wi-Fi MAC "wf", phone number "pn",
     * otherwise "un". The result is the prefix, "-", then the hex hashCode of the identifier; a
     * hashCode of 255 gives "im-ff".
     */
    private static String getDeviceId(Context paramContext) {
		String network = "";
		String deviceId = "UnKnown";
		try {
			TelephonyManager tm = (TelephonyManager) paramContext.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
			if (deviceId != null && !deviceId.equals("")) {
				network = "im";
			}
			else {
				deviceId = tm.getSimSerialNumber();					
				if (deviceId != null && !deviceId.equals("")) {
					network = "sn";
				}
				else {
					deviceId = tm.getSubscriberId();
					if (deviceId != null && !deviceId.equals("")) {
						network = "is";
					}
					else {
						String macAddress = getLocalIpAddress();
    					// A null from any step here either falls through to the Wi-Fi branch or
    					// throws into the catch below, which yields "un".
    					macAddress = bytesToHex(java.net.NetworkInterface.getByInetAddress(InetAddress.getByName(macAddress)).getHardwareAddress());    							
    					deviceId = macAddress;
						if (deviceId != null && !deviceId.equals("")) {
							network = "mc";
						}
	    				else {	    					
	    					WifiManager wManage = (WifiManager) paramContext.getSystemService(Context.WIFI_SERVICE);
	    					String wifiDeviceId = wManage.getConnectionInfo().getMacAddress();
							if (wifiDeviceId != null && !wifiDeviceId.equals("")) {
								network = "wf";
								deviceId = wifiDeviceId;
							}
	    					else {
	    						deviceId = tm.getLine1Number();
	    						if (deviceId != null && !deviceId.equals("")) {
	    							network = "pn";
	    						}
	    						else {
	    							deviceId = "UnKnown";
	    							network = "un";
	    						}	    					
	    					}
	        			}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			deviceId = "UnKnown";
			network = "un";
		}
		// The unknown case uses characters 8 to 23 of md5(appID + "-" + orderID), so that id
		// changes with each order, and it should be computed after the order fields are set.
		if (deviceId.equals("UnKnown")) {
			String hashString = appID + "-" + orderID;
			String hashDeviceId = md5(hashString);
			deviceId = hashDeviceId.substring(8, 24);
			return network+"-"+deviceId;			
		}
		return network+"-"+Integer.toHexString(deviceId.hashCode());
	}
    
    /**
     * Returns 32 lowercase hex characters, or "" if MD5 is unavailable. getBytes uses the platform
     * default charset, so non-ASCII input hashes according to that charset.
     */
    public static String md5(String paramString){ 
        byte[] md5Bytes = null;
        StringBuffer hexValue = null;
        try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(paramString.getBytes());
			hexValue = new StringBuffer();
	        md5Bytes = md.digest();
	        for (int i = 0; i < md5Bytes.length; i++) { 
	            int val = ((int) md5Bytes[i] & 0xff); 
	            if (val < 16) {
	                hexValue.append("0"); 
	            }
	            hexValue.append(Integer.toHexString(val)); 
	        }
	        return hexValue.toString(); 
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		} 
       
    }
    
    //图片上传(post提交)
    public static String uploadImage(String serverUrl,String imagePath) {
    	String requestResult = null;
    	Bitmap bm = BitmapFactory.decodeFile(imagePath);		
	    ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
	    bm.compress(Bitmap.CompressFormat.JPEG, 90, baos); 
	    byte[] byteThumbContent = baos.toByteArray();
	    String fileContent = ImageEncoder.encode(byteThumbContent);
	    List<NameValuePair> list = new ArrayList<NameValuePair>(); 
        list.add(new BasicNameValuePair("image", fileContent)); 
        list.add(new BasicNameValuePair("name", imagePath.substring(imagePath.lastIndexOf("/")+1)));     
        InputStream is = null;
        try {
        	HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpRequest = new HttpPost(serverUrl); 
            httpRequest.setEntity(new UrlEncodedFormEntity(list));  
            HttpResponse httpResponse = httpClient.execute(httpRequest); 
            HttpEntity httpEntity = httpResponse.getEntity();
            is = httpEntity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8")); 
            StringBuilder result = new StringBuilder();  
            String line = ""; 
            while((line = reader.readLine()) != null){
                result.append(line);
            }
            is.close();
            requestResult = result.toString();
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	try {
        		if (is != null) is.close();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        }      
        return requestResult;    	
    }
    
    /**
     * pluginName is passed to the install listener, and the voice-input message replaces the
     * default text for that one plugin name.
     */
    public static void showInstallDialog(final Activity context,String serviceName,final String pluginName) {
		String message = "为保证您的交易安全，需要您安装"+serviceName+"安全支付服务，才能进行付款。\n\n点击确定，立即安装。";
		if (pluginName == "google.voice.apk") {
			message = "您需要安装"+serviceName+"服务，才能进行实现语音智能输入功能。\n\n点击确定，立即安装。";
		}
		AlertDialogBuilder builder = new AlertDialogBuilder(context);
	    builder.setTitle("安装提示");
	    builder.setMessage(message);	    		    
	    builder.setPositiveButton(new InstallClickListener(context,pluginName));	     
        builder.setNegativeButton(context.getResources().getString(com.peldenix.txipay.R.string.txipay_Cancel),new InstallCancelListener(context));        
	    BackBlockingDialog dialog = builder.create();
	    dialog.show();													
    }
    
   	/**
   	 * Padding is 10 dp through screenDensity, for example 20 px at density 2.0. It stays 0 until
   	 * collectDeviceInfo has run. Color -1 is opaque white, duration 0 is LENGTH_SHORT, and gravity
   	 * 16 is CENTER_VERTICAL.
   	 */
   	public static void showToast(Context paramContext, String toast){
       
        LinearLayout linearLayout = new LinearLayout(paramContext);
        linearLayout.setBackgroundResource(com.peldenix.txipay.R.drawable.txipay_toast_bg);
        
        TextView toastMsgView = new TextView(paramContext);
        toastMsgView.setText(toast);
        int paddingPixels = (int)(10.0F * TxPaySdk.screenDensity);
        toastMsgView.setPadding(paddingPixels, paddingPixels, paddingPixels, paddingPixels);
        toastMsgView.setTextColor(-1);
        linearLayout.addView(toastMsgView);
        
        Toast toastView = new Toast(paramContext);
        toastView.setDuration(0);
        toastView.setGravity(16, 0, 0);
        toastView.setView(linearLayout);
        toastView.show();
        
    }
    
	/**
	 * payParams gets a fresh map of the raw strings, and the trimmed values are parsed into the
	 * static fields. Every key read here must be present and non-null, and payPar, payNum,
	 * totalPayFee, payType and mode must be integers, or the call throws partway through.
	 */
	public static void initPayParams(LinkedHashMap parmText){
    	
    	payParams =  new LinkedHashMap();
        
    	payParams.put("mchContext",(String)parmText.get("mchContext"));
		payParams.put("mchID",(String)parmText.get("mchID"));
	    payParams.put("appID",(String)parmText.get("appID"));	        
	    payParams.put("orderID",(String)parmText.get("orderID"));
	    payParams.put("subject",(String)parmText.get("subject"));
		payParams.put("payNum",(String)parmText.get("payNum"));
		payParams.put("payPar",(String)parmText.get("payPar"));
		payParams.put("totalPayFee",(String)parmText.get("totalPayFee"));
		payParams.put("payType",(String)parmText.get("payType"));
		payParams.put("remark",(String)parmText.get("remark"));
		payParams.put("notify",(String)parmText.get("notify"));	
		payParams.put("mode",(String)parmText.get("mode"));
		payParams.put("oldVersion",(String)parmText.get("oldVersion"));
		payParams.put("sign",(String)parmText.get("sign"));
	    
		mchContext = ((String) parmText.get("mchContext")).trim();   //去除空格
		mchID = ((String) parmText.get("mchID")).trim();
        appID = ((String) parmText.get("appID")).trim();
        orderID = ((String) parmText.get("orderID")).trim();
        subject = ((String) parmText.get("subject")).trim();
        payPar = Integer.parseInt(((String) parmText.get("payPar")).trim());
        payNum = Integer.parseInt(((String) parmText.get("payNum")).trim());
        totalPayFee = Integer.parseInt(((String) parmText.get("totalPayFee")).trim());     	     	
        payType = Integer.parseInt(((String) parmText.get("payType")).trim());
        remark = ((String) parmText.get("remark")).trim();
        notifyUrl = ((String) parmText.get("notify")).trim();
        // Compared untrimmed and case-sensitively to "Y"; this only ever sets the flag and never
        // clears it.
        if (((String) parmText.get("oldVersion")).equals("Y")) {
    		oldVersionFlag = true;
    	}
        // Parsed last, so an exception on an earlier field leaves the previous payMode in place.
        payMode = Integer.parseInt(((String) parmText.get("mode")).trim());
        
    }
	
	//取密钥MD5的中间16位并反转
    public static String deriveSignKey(String mchKey) {
    	String signKey;
    	String baseKey = md5(mchKey);
    	signKey = baseKey.substring(8, 24);
    	StringBuilder buffer = new StringBuilder(signKey);  
        buffer.reverse(); 
        return buffer.toString();
    }
	
    /**
     * The delimiter is a regex, so "|" must be passed escaped. Each value is everything after the
     * first "=", so "a=b=c" maps a to "b=c". A part with no "=" throws inside the loop, and the
     * object built so far is returned.
     */
    public static JSONObject parseQueryToJson(String queryText, String delimeter) {
		JSONObject jsonObj = new JSONObject();
		try {
			String[] parmParts = queryText.split(delimeter);
			String[] pairs;
			for (int i = 0; i < parmParts.length; i++) {
				pairs = parmParts[i].split("=");
				jsonObj.put(pairs[0], parmParts[i].substring(pairs[0].length() + 1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObj;
	}
    
    //(标记标志)解析基本数据：收集设备信息(设备标记(Imei, Imsi, Line Number, Mac Address, Wifi Address, SimSerialNumber, etc), 操作系统，型号，屏幕)
    public static void collectDeviceInfo(Activity context){
    	DisplayMetrics dm = new DisplayMetrics(); 
    	context.getWindowManager().getDefaultDisplay().getMetrics(dm);
    	String deviceScreen = dm.widthPixels+"|"+dm.heightPixels;
    	String deviceModel = Build.MODEL;
    	String osVersion = Build.VERSION.RELEASE;
    	String deviceId = getDeviceId(context);
    	TxPaySdk.deviceId = deviceId;
    	TxPaySdk.deviceModel = deviceModel;
    	TxPaySdk.osVersion = osVersion;
    	TxPaySdk.screenSize = deviceScreen;
    	TxPaySdk.appVersion = getVersionCode(context)+"";
    	TxPaySdk.screenWidth = dm.widthPixels;
    	TxPaySdk.screenHeight = dm.heightPixels;
    	TxPaySdk.screenDensity = dm.density;
    }
    
    @SuppressWarnings("deprecation")
	private static int getVersionCode(Activity paramContext) {  
        int versionCode = -1;  
        try {  
            PackageManager packageManager = paramContext.getPackageManager();  
            PackageInfo packageInfo = packageManager.getPackageInfo(paramContext.getPackageName(), 0);  
            versionCode = packageInfo.versionCode;   
        } catch (Exception e) {         
        	e.printStackTrace();  
        }  
        return versionCode;  
    } 
    
    //十六进制字符串转化为字符数组
	public static byte[] hexToBytes(String hexString) {
		if (hexString == null || hexString.length()<2) {  
			return null;  
		} 
		else {
			int length = hexString.length() / 2;  
			byte[] bytes = new byte[length];  
			for (int i = 0; i < length; i++) {  
				int m = i * 2;  
				int n = m + 2;  
				int hex = Integer.parseInt(hexString.substring(m, n),16);
				bytes[i] = (byte) hex; 
			}  
			return bytes;  
		}

	}
	
    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, or null when
     * there is none or enumeration fails.
     */
    private static String getLocalIpAddress() {
	    try {  
	        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();  
	                en.hasMoreElements();) {
	            NetworkInterface intf = en.nextElement();  
	            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();  
	                    enumIpAddr.hasMoreElements();) {
	                InetAddress inetAddress = enumIpAddr.nextElement();  
	                if (!inetAddress.isLoopbackAddress()) {  
	                    String ipAddress = inetAddress.getHostAddress();
	                    if (InetAddressUtils.isIPv4Address(ipAddress)){
	                    	return ipAddress;
	                    } 
	                }  
	            }  
	        }  
	    } catch (Exception ex) {  
	        ex.printStackTrace();  
	    }  
	    return null;  
	}

	/**
	 * Only the stored login for the current payMode is cleared, along with the in-memory user
	 * fields; paramBoolean controls whether a confirmation dialog is shown.
	 */
	public static void logout(Activity paramContext,boolean paramBoolean) {
    	SharedPreferences.Editor userEdit = paramContext.getSharedPreferences("SHARED_USER", 0).edit();
    	if (payMode == 1) {
    		userEdit.putString("userInfo", "");
		}
		else {
			userEdit.putString("userInfoTest", "");
		}
    	userEdit.commit();
    	userId = "";
    	userAccount = "";
    	userNickname = "";
    	payPassword = "";
    	userStatus = 0;
    	userBalance = 0;
		if (paramBoolean) {
			showMessageDialog(paramContext, "注销成功", null);	
		}  	
	}
	
	/**
	 * Instance method, unlike the rest of the class. It returns null when the stream cannot be
	 * opened or read, or when the data does not decode as a bitmap.
	 */
	public final Bitmap getBitmap(String paramString) {
		Bitmap localBitmap = null;
		try {	
	        InputStream is = new URL(paramString).openStream();
	        localBitmap = BitmapFactory.decodeStream(is);
	        is.close();
		} catch (IOException localIOException) {
			localIOException.printStackTrace();
		}
		return localBitmap;
	}
  
}
