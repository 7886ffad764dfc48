/*
 * Performs HTTP GET requests with an optional on-disk response cache, routing through the device's
 * mobile proxy when needed. send() builds the query string from the data map, first tries
 * getDataFromCache, and otherwise opens a connection via getConnect, applies request headers and
 * timeouts, reads the body in chunks and stores bytes and lower-cased headers through setResult.
 * After a network attempt, setDownLoadCache(String) writes the response and its expiry to two
 * files named by the URL's MD5. Cancellation is cooperative: cancel() sets a flag that
 * checkCacnelStatus turns into a CancelException at each checkpoint in send().
 */
package cn.calnotra.lib.ajax;

import android.content.Context;
import android.database.Cursor;
import android.net.Proxy;
import android.net.Uri;

import cn.calnotra.lib.Config;
import cn.calnotra.lib.ToolUtil;
import cn.calnotra.lib.ajax.HttpUtil.NetworkState;
import cn.calnotra.lib.storage.FileStorage;
import cn.calnotra.lib.storage.StorageFactory;
import cn.calnotra.util.SimbaLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public class HttpGet implements HttpRequest 
{
	protected static final int 		BUFFERSIZE = 1024;
	protected static final int		PROGRESS_NOTIFY_OFFSET = 1000;
	protected static final String 	LOG_TAG = HttpGet.class.getName();
	protected long requestStart = 0;
	protected long requestEnd = 0;
	protected int tryCount = 0;
	
	/**
	 * Key added to the cached header map to hold the absolute expiry time; it is removed from the
	 * in-memory map after writing and after reading.
	 */
	private static String MAX_AGE = "hmaxage";
	/**
	 * Proxy-Authorization value shared by all instances; it is rebuilt only when the network state
	 * changes.
	 */
	private static volatile String mProxyUser = null;
	private static volatile boolean mHaveInitProxyUser = false;
	private static volatile NetworkState mLastNetState = null;
	
	protected String mUrl;
	protected HashMap<String, Object> 	mData;
	
	protected HashMap<String, String> mResponseHeader;
	protected HashMap<String, String> mRequestHeader;
	protected int mGetDataTimeout = Config.GET_DATA_TIME_OUT;
	protected int mPostDataTimeout = Config.POST_DATA_TIME_OUT;
	protected int mConnecTimeout = Config.CONNECT_TIME_OUT;
	/**
	 * Bounds how many times send() re-requests after a WML content type, counted by tryCount.
	 */
	protected int mTryLimit = 2;
	protected int mHttpStatus;
	
	protected OnProgressListener mOnProgressListener = null;
	protected long lastProgressNotifyTime;
	protected final Context mContext;
	protected boolean mCancel = false;
	protected boolean mStop = false;
	private String responseDefaultCharSet = "utf-8";
	protected String requestCharset = "utf-8";
	protected boolean mIsNeedResponse = true;

	private boolean mDownloadCache = false;
	private boolean responseFromCache = false;
	HttpURLConnection mConn = null;
	/**
	 * Cache lifetime in seconds; zero means the expiry is taken from the response headers instead.
	 */
	private long mCacheMaxAge = 0;
	
	protected Object responseData;
	private long 	 mIfModifiedSince;//if-modified-since http header
	/**
	 * Set true only when getConnect rewrites the URL to go straight to the proxy host.
	 */
	protected boolean mIsLimited;//use cmwap
	
	private FileStorage mFileStorage;
	
	private int		id;

	/**
	 * Static, so cache reads and writes are serialized across every instance, not just this one.
	 */
	private static Object mLock = new Object();

	public HttpGet(Context context)
	{
		mContext = context;
		mRequestHeader = new HashMap<String, String>();
		mResponseHeader = new HashMap<String, String>();
	}
	
	@Override
	public boolean isResponseFromCache(){
		return responseFromCache;
	}
	@Override
	public void setDownLoadCache(boolean needCache){
		this.mDownloadCache = needCache;
	}
	
	@Override
	public void setDownLoadCacheTime(long maxAge){
		mCacheMaxAge = maxAge;
	}
	
	public boolean isDownLoadCache(){
		return mDownloadCache;
	}
	
	/**
	 * Synchronized on the class so the shared proxy fields change together. mHaveInitProxyUser is
	 * set before the query runs, so a failed or empty lookup is not retried until the network
	 * state changes; an empty cursor keeps the previous mProxyUser. The credential is "Basic "
	 * plus the Base64 of "user:password" from the preferred APN row.
	 */
	public static void initPorxyUser(Context context, NetworkState state)
	{
		synchronized (HttpGet.class){
			if (mLastNetState == null || mLastNetState != state){
				mHaveInitProxyUser = false;
				mLastNetState = state;
			}
			
			if (mHaveInitProxyUser == false){
				mHaveInitProxyUser = true;
				try {
					Uri uri = Uri.parse("content://telephony/carriers/preferapn");
					Cursor apn = context.getContentResolver().query(uri, null, null, null, null);
					try {
						if(apn != null && apn.moveToNext()) {
							String name = apn.getString(apn.getColumnIndex("user"));
							String pwd = apn.getString(apn.getColumnIndex("password"));

							//生成认证
							String user = name + ":" + pwd;
							String code = ToolUtil.base64Encode(user.getBytes());
							mProxyUser = "Basic " + code;//保存,网络切换时才需要重新读取
						}
					} finally {
						if (apn != null) apn.close();
					}
				} catch (Exception e) {
					
				}
			}	
		}
	}
	
	@Override
	public long getRequestTime(){
		return requestEnd - requestStart;
	}
	
	/**
	 * 设置返回数据的默认字符集,当获取不到content-char头部时,使用此默认字符集
	 * @param responseDefaultCharSet
	 */
	@Override
	public void setResponseDefaultCharset(String responseDefaultCharSet){
		this.responseDefaultCharSet = responseDefaultCharSet;
	}
	
	@Override
	public void setRequestCharset(String requestCharset){
		this.requestCharset = requestCharset;
	}
	
	@Override
	public Cookie getCookie() {
		Cookie cookie = null;
		HashMap<String, String> responseHeader = this.getResponseHeader();
		if( responseHeader != null )
		{
			String setCookie = responseHeader.get("set-cookie");
			if( setCookie != null )
			{
				String cookieVal[] = setCookie.split("<--->");
				
				String pattern = "^([^\\=]+)=([^;]*)";
				Pattern p = Pattern.compile(pattern);
				
				cookie = new Cookie();
				
				int len = cookieVal.length;
				for( int i = 0; i < len; i++ )
				{
					Matcher matcher = p.matcher(cookieVal[i]);
					
					if( matcher.find() )
						cookie.set(matcher.group(1), matcher.group(2));
				}
			}
		}
		
		return cookie;
	}
	
	/**
	 * Throws HttpUnavailableException at once when there is no network, so no connect timeout is
	 * spent. On mobile with a default proxy host there are two routes: a host matching
	 * isCMCCServer gets the URL rewritten to that host and the real host passed in X-Online-Host;
	 * any other host is used as an HTTP proxy, with Proxy-Authorization when a credential was
	 * read. Any other case opens a direct connection, unless mConn is already set.
	 */
	protected HttpURLConnection getConnect(Context context, URL url) throws Exception
	{
		if (url == null) {
			throw new IOException(LOG_TAG + "|" + "getConnect|url is empty");
		}
		// 网络不可用时直接抛出异常,不等待
		NetworkState state = HttpUtil.getNetworkState(this.mContext);
		if (state == NetworkState.UNAVAIL){
			throw new HttpUnavailableException("net is unavailable");
		}
		
		//get user proxy
		initPorxyUser(this.mContext, state);
		
		this.mIsLimited = false;//默认不使用代理
		
		if (state == NetworkState.MOBILE)//使用wap代理
		{
			String host = Proxy.getDefaultHost(); 
			if (host != null && host.length() > 0) { 
				if (this.isCMCCServer(host)) 
				{
					//如果是移动网区分是内网还是外网地址，如果是内网地址，不需要代理登录
					//url=http://10.0.0.172:80/xxxx
					this.mIsLimited = true;//使用cmwap
					StringBuffer new_address = new StringBuffer(80);
					new_address.append("http://"); 
					new_address.append(Proxy.getDefaultHost());//ip
					String file = url.getFile();
					//检测url是否是get+data的形式
					if (file != null && file.startsWith("?")){//aa.php?dd="fdf"
						new_address.append("/");
					}
					new_address.append(file);
					URL new_url = new URL(new_address.toString()); 
					mConn = (HttpURLConnection)new_url.openConnection(); 
					mConn.setRequestProperty("X-Online-Host", url.getHost() + ":" + url.getPort());//中国移动wap服务头
				}
				else
				{
					java.net.Proxy p = new java.net.Proxy(java.net.Proxy.Type.HTTP,
											new InetSocketAddress(Proxy.getDefaultHost(),Proxy.getDefaultPort())); 
					mConn =(HttpURLConnection)url.openConnection(p);
					//使用电信wap代理,需要做登录验证
					if( mProxyUser != null )
						mConn.setRequestProperty("Proxy-Authorization", mProxyUser);
				}
			}
		}
		
		if (mConn == null)
			mConn = (HttpURLConnection)url.openConnection();
		
		if( mConn instanceof HttpsURLConnection )
		{
			SimbaLog.d(LOG_TAG, "mConn is the instance of HttpsURLConnection");
		}

		return mConn;
	}
	
	/**
	 * 检测是否是cmwap的wap使用  10.0.0.172外网 10.0.0.172内网
	 * @param ip
	 * @return
	 */
	private boolean isCMCCServer(String ip){
		boolean ret = false;
		String pattern = "^[0]{0,1}10\\.[0]{1,3}\\.[0]{1,3}\\.172$";//0123.0123.0123.172
		Pattern p = Pattern.compile(pattern,Pattern.MULTILINE);
		Matcher m = p.matcher(ip);
		
		if( m.find() )
			ret = true;
		
		return ret;
	}
	
	/**
	 * Returns false at once when caching is off. The header file must exist and its stored expiry
	 * must be in the future before the data file is read. Read failures are logged and count as a
	 * miss. On a hit the cached bytes and headers replace the response fields and the status is
	 * forced to 200, so callers cannot tell the difference apart from isResponseFromCache.
	 */
	public boolean getDataFromCache(String url){
		boolean ret = false;
		if (mDownloadCache == false){
			return false;
		} else {
			synchronized (mLock) {
				HashMap<String, String> header = null;
				try {
					String path = getHeaderPath(url);
					File file = new File(path);
					if (file.exists()) {
						FileInputStream fin = new FileInputStream(file);
						try {
							ObjectInputStream in = new ObjectInputStream(fin);
							header = (HashMap<String, String>) in.readObject();
							in.close();
						} finally {
							fin.close();
						}
					}
				} catch (Exception e) {
					SimbaLog.d(LOG_TAG , ToolUtil.getStackTraceString(e));
					header = null;
				}

				if (header == null) {
					return false;
				}
				// 1.expire
				long exipre = Long.valueOf(header.get(MAX_AGE));
				if (exipre < ToolUtil.getCurrentTime()) {
					return false;
				}

				// 2.data
				Object data = null;
				try {
					String path = getDataPath(url);
					File file = new File(path);
					if (file.exists()) {
						FileInputStream fin = new FileInputStream(file);
						try {
							ObjectInputStream in = new ObjectInputStream(fin);
							data = in.readObject();
							in.close();
						} finally {
							fin.close();
						}
					}
				} catch (Exception e) {
					SimbaLog.d(LOG_TAG, ToolUtil.getStackTraceString(e));
					data = null;
				}
				if (data == null) {
					return false;
				}
				// 3.尝试使用缓存
				header.remove(MAX_AGE);
				this.responseData = data;
				this.mResponseHeader = header;
				this.responseFromCache = true;
				this.mHttpStatus = HttpURLConnection.HTTP_OK;
				ret = true;
			}
			return ret;
		}
	}

	/**
	 * Expiry priority: setDownLoadCacheTime first, then the digits of cache-control, then the
	 * expires header. For example, with mCacheMaxAge 60 the expiry is now + 60000. Nothing is
	 * written when all three give zero, and write errors are ignored, so a failed write just
	 * leaves no cache entry.
	 */
	public void setDownLoadCache(String url){
		if (mDownloadCache == false){
		} else {
			Object data = this.responseData;
			HashMap<String, String> header = this.mResponseHeader;
			long exipre = 0;
			if (mCacheMaxAge != 0){
				exipre = ToolUtil.getCurrentTime() + mCacheMaxAge*1000;
			}
			if (exipre == 0){
				String cacheControl = header.get("cache-control");// max-age=330
				if (cacheControl != null) {
					// All digits in the header are joined, so "max-age=330" yields 330 seconds, which
					// are converted to milliseconds. An explicit setDownLoadCacheTime takes priority over this
					// header, and this header takes priority over "expires".
					String digits = cacheControl.replaceAll("[^\\d]", "");
					// no-cache 等不含数字的取值不缓存
					if (digits.length() > 0) {
						exipre = ToolUtil.getCurrentTime() + Long.valueOf(digits)*1000;
					}
				}
			}
			if (exipre == 0){
				String ex = header.get("expires");
				if (ex != null) {
					try {
						// Uses the lenient Date(String) parser; an unparseable value leaves expiry
						// at zero and disables caching.
						exipre = (new Date(ex)).getTime();
					} catch (IllegalArgumentException e) {
						exipre = 0;
					}
				}
			}
			
			if (exipre != 0){ 
				synchronized (mLock) {
					ObjectOutputStream w = null;
					try {
						w = new ObjectOutputStream(new FileOutputStream(
								this.getDataPath(url)));
						w.writeObject(data);
						w.flush();
						w.close();
					} catch (Exception e) {
					}

					// 保存header
					header.put(MAX_AGE, String.valueOf(exipre));
					try {
						w = new ObjectOutputStream(new FileOutputStream(
								this.getHeaderPath(url)));
						w.writeObject(header);
						w.flush();
						w.close();
					} catch (Exception e) {
					}
					header.remove(MAX_AGE);
				}
			}
		}
	}
	
	/**
	 * Returns true for a cache hit, a 200 body read to the end, or a 304/301/302. A cache hit, a
	 * redirect or 304, and a WML retry all return from inside the try block, so the cache write at
	 * the end runs only for requests that reach the end of the method. Every exception, including
	 * cancellation and non-200 status, is logged and yields false.
	 */
	@Override
	public boolean send()
	{
		ByteArrayOutputStream output = null;
		InputStream input = null;
		boolean isSuccess = false;
		String sUrl = this.getUrl();
		try
		{
			if( sUrl == null )
				throw new Exception("you have not set request url");
			
			sUrl += this.getData()==null?"":((sUrl.indexOf("?") > -1 ? (sUrl.endsWith("&") ? "" : "&") : "?") + getParamString());
			if (getDataFromCache(sUrl)){
				SimbaLog.d(LOG_TAG , getId() + "[cache]" + ":" + sUrl);
				return true;
			}else{
				SimbaLog.d(LOG_TAG , getId() + ":" + sUrl);
				URL url = new URL(sUrl);
				//如果网络不可连接，始终是立即抛出异常的，所以在这里并没有处理timeout这个问题
				
				this.mConn = this.getConnect(mContext, url);
				// Each checkpoint throws CancelException once cancel() has been called, which is
				// caught below and makes send() return false.
				this.checkCacnelStatus();
				mConn.setConnectTimeout(this.getConnectTimeout());
				mConn.setReadTimeout(this.getGetDataTimeout());
				
				HashMap<String, String> header = this.getRequestHeader();
				if( header != null )
				{
					Iterator<Entry<String, String>> inerator = header.entrySet().iterator();
					while( inerator.hasNext() )
					{
						Entry<String, String> entry = inerator.next();
						mConn.setRequestProperty(entry.getKey(), entry.getValue());
					}
				}
				
				// Only a positive value is sent, so the default of zero adds no If-Modified-Since
				// header.
				if (mIfModifiedSince > 0){
					mConn.setIfModifiedSince(mIfModifiedSince);
				}
				
				this.requestStart = (new Date()).getTime();
                this.checkCacnelStatus();
                mConn.connect();
                this.checkCacnelStatus();
                
				int responseCode = mConn.getResponseCode();
				
				SimbaLog.d(LOG_TAG, "responseCode:" + this.getId() + ":" + responseCode);
				mHttpStatus = responseCode;
				
				//304 not modified , 301，302 跳转
				if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED || responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP){
					mConn.disconnect();
					this.setResponseHeader(mConn);
					this.requestEnd = (new Date()).getTime();
					return true;
				}
				
				if( responseCode != HttpURLConnection.HTTP_OK )
					throw new SocketException("http status is not 200 or 304");

				// A WML content type is treated as an interstitial page and the request is sent
				// again, up to mTryLimit extra attempts; the nested send() returns its own result
				// and does its own cache write.
				if( mConn.getContentType() != null && 
					mConn.getContentType().contains("text/vnd.wap.wml") && 
					this.tryCount < this.getTryLimit() )
				{
					mConn.disconnect();
					this.tryCount++;
					isSuccess = this.send();
					return isSuccess;
				}
				else
				{
					output = new ByteArrayOutputStream();
					input = mConn.getInputStream();
					
					// May be -1 when the server sends no length, and the listener receives it
					// unchanged.
					int totalSize = mConn.getContentLength();
					int downLoaded = 0;
	
					byte[] buf = new byte[BUFFERSIZE];
					
					// checkCacnelStatus never returns true; it either returns false or throws, so
					// this loop ends only on end of stream, cancel, or when mIsNeedResponse is
					// false, which skips reading and leaves an empty body.
					while( mIsNeedResponse && !this.checkCacnelStatus() )
					{	
						int num = input.read(buf);
						if (num == -1) {
							break;
						}
						
						output.write(buf, 0, num);
						downLoaded += num;
						if(mOnProgressListener != null){
							long now = ToolUtil.getCurrentTime();
							// Throttles progress to at most one call per PROGRESS_NOTIFY_OFFSET
							// ms; lastProgressNotifyTime starts at zero, so the first chunk always
							// notifies.
							if (now - this.lastProgressNotifyTime > PROGRESS_NOTIFY_OFFSET){
								this.lastProgressNotifyTime = now;//节流
								mOnProgressListener.onProgress(null, downLoaded , totalSize);
							}
						}
					}
					
					this.checkCacnelStatus();
					
					mConn.disconnect();
					
					this.requestEnd = ToolUtil.getCurrentTime();
					this.checkCacnelStatus();
					// Headers are stored and gzip is undone here, after disconnect, since the body
					// is already buffered in memory.
					this.setResult(mConn, output);
					isSuccess = true;
				}
			}
		}
		catch(CancelException cancel)
		{
			SimbaLog.d(LOG_TAG, "CancelException: " + this.getId());
		}
		catch( ConnectException connect )
		{
			SimbaLog.d(LOG_TAG ,  "java.net.ConnectException:" + this.getId() + "ex==" + connect.toString() );
		}
		catch( SocketException socket )
		{
			SimbaLog.d(LOG_TAG, "java.net.SocketException:" + this.getId() + " : " + ToolUtil.getStackTraceString(socket));
		}
		catch( java.lang.Exception ex )
		{
			SimbaLog.d(LOG_TAG, this.getId() + ": " + ex);
		}
		finally
		{
			if(input != null  ){
				try
				{
					
					input.close();
				}
				catch( Exception ex )
				{
				}
			}

			if( output != null ){
				try
				{
					output.close();
				}
				catch( Exception ex )
				{
				}
			}

			//断开连接,释放资源
			try
			{
				// Clearing mConn lets the next getConnect open a new connection instead of reusing
				// this one.
				if( mConn != null )
				{
					mConn.disconnect();
					mConn = null;
				}
			}
			catch( java.lang.Exception ex ){}
		}
		// Reached after the network path and after caught exceptions; nothing is written unless
		// caching is enabled and an expiry was found.
		setDownLoadCache(sUrl);
		return isSuccess;
	}
	
	/**
	 * Files live in the storage root's "httprequest" directory, named by the MD5 of the full URL,
	 * so the same URL with different parameters maps to different entries.
	 */
	public String getPath(String url){
		mFileStorage = StorageFactory.getFileStorage(mContext);
		final String dir = "httprequest";
		mFileStorage.createPath(dir);
		return mFileStorage.getRootPath() + dir+ File.separator + ToolUtil.getMD5(url);
	}
	
	public String getDataPath(String url){
		return getPath(url) + ".data";
	}
	public String getHeaderPath(String url){
		return getPath(url) + ".header";
	}
	@Override
	public int getHttpStatus(){
		return mHttpStatus;
	}
	@Override
	public void setOnProgressListener(OnProgressListener onProgressListener)
	{
		this.mOnProgressListener = onProgressListener;
	}
	
	/**
	 * Returns false when not cancelled, which lets it serve as a loop condition as well as a
	 * checkpoint.
	 */
	public boolean checkCacnelStatus() throws CancelException
	{
		if( this.mCancel )
			throw new CancelException("request have been canceled");
		
		return this.mCancel;
	}
	
	public boolean checkStopStatus() throws Exception{
		if( this.mStop )
			throw new Exception("request have been stopped");
		
		return this.mStop;
	}
	@Override
	public Object getResponseData(){
		return this.responseData;
	}

	/**
	 * 
	 * set the http header
	 * @param conn
	 */
	protected void setResponseHeader(HttpURLConnection conn){
		Map<String, List<String>> header = conn.getHeaderFields();
		if( header != null )
		{
			Iterator<Entry<String, List<String>>> iterator = header.entrySet().iterator();
			while( iterator.hasNext() )
			{
				Entry<String, List<String>> entry = iterator.next();
				List<String> values = entry.getValue();
				int i = 0;
				String value = "";
				for(String s : values){
					if (i > 0)
						value += "<--->";
					value += s;
					i++;
				}
				if(entry.getKey() != null)
					mResponseHeader.put(String.valueOf(entry.getKey()).toLowerCase(), value);
			}

		}
	}
	@Override
	public HashMap<String, String> getResponseHeader()
	{
		return this.mResponseHeader;
	}
	@Override
	public void setRequestHeader( String key, String value )
	{
		this.mRequestHeader.put(key, value);
	}
	
	protected HashMap<String, String> getRequestHeader()
	{
		return this.mRequestHeader;
	}
	@Override
	public String getCharset() {
		String charset;
		HashMap<String, String> responseHeader = this.getResponseHeader();
		//判断返回头是否有content-type的content-char属性头
		if (responseHeader == null) {
			return this.responseDefaultCharSet;
		}
		String contentType = responseHeader.get("content-type");
		if (contentType == null) {
			return this.responseDefaultCharSet;
		}
		
		String pattern = "charset=([^\\s;]+)";
		Pattern p = Pattern.compile(pattern);
		Matcher matcher = p.matcher(contentType);
		//符合正则则，使用正则的字符集，否则使用默认字符集
		if (matcher.find()) {
			charset = matcher.group(1);
		} else {
			charset = this.responseDefaultCharSet;
		}
		return charset;
	}

	@Override
	public void setGetDataTimeout( int millsecond )
	{
		this.mGetDataTimeout = millsecond;
	}
	@Override
	public void setPostDataTimeout( int millsecond )
	{
		this.mPostDataTimeout = millsecond;
	}
	@Override
	public void setConnectTimeout( int millsecond )
	{
		this.mConnecTimeout = millsecond;
	}
	@Override
	public void setCookie(Cookie cookie)
	{
		if( cookie != null )
		{
			String val = "";
			String split = "";
			
			Set<Entry<String, String>> entry = cookie.getAll();
			
			Iterator<Entry<String,String>> keys = entry.iterator();
			while( keys.hasNext() )
			{
				Entry<String, String> item = keys.next();
				val += split + Escape.escape(item.getKey()) + "=" + Escape.escape(item.getValue());
				split = ";";
			}
			this.setRequestHeader("Cookie", val);
		}
	}
	@Override
	public void setUrl( String url )
	{
		this.mUrl = url;
	}
	@Override
	public void setData( HashMap<String, Object> data )
	{
		this.mData = data;
	}
	@Override
	public void setData( String name, Object value )
	{
		// Creates the map lazily so the first named value works even when setData(HashMap) was
		// never called.
		if( this.mData == null )
			this.mData = new HashMap<String, Object>();
		
		this.mData.put(name, value);
	}
	@Override
	public void setTryLimit( int tryLimit )
	{
		this.mTryLimit = tryLimit;
	}
	@Override
	public void cancel()
	{
		this.mCancel = true;
	}
	@Override
	public void stop(){
		this.mStop = true;
	}
	protected int getTryLimit()
	{
		return this.mTryLimit;
	}

	public String getUrl()
	{
		return this.mUrl;
	}
	@Override
	public HashMap<String, Object> getData()
	{
		return this.mData;
	}
	
	protected int getGetDataTimeout()
	{
		return this.mGetDataTimeout;
	}
	
	protected int getPostDataTimeout()
	{
		return this.mPostDataTimeout;
	}
	
	protected int getConnectTimeout()
	{
		return this.mConnecTimeout;
	}
	
	/**
	 * 处理返回信息，是否进行gzip解压
	 * @param output
	 * @throws IOException
	 */
	protected void setResult(HttpURLConnection conn, ByteArrayOutputStream output) throws IOException
	{
		//先保存头部信息
		this.setResponseHeader(conn);
		
		byte[] ret = output.toByteArray();
		
		HashMap<String, String> responseHeader = this.getResponseHeader();
		if( responseHeader != null )
		{
			String encode = responseHeader.get("content-encoding");
			//如果采用了gzip压缩协议，则信息需要解压
			if( encode != null && encode.contains("gzip") )
			{
				ByteArrayInputStream input 	= new ByteArrayInputStream(ret);
				ByteArrayOutputStream tmpOutput		= new ByteArrayOutputStream(BUFFERSIZE);
				
				GZIPInputStream gin = new GZIPInputStream(input);
				byte[] data = new byte[BUFFERSIZE];
				int count;
				while (true) 
				{
					count = gin.read(data, 0, BUFFERSIZE);
					if (count == -1) 
						break;
				
					tmpOutput.write(data, 0, count);
				}
				
				gin.close();
				
				ret = tmpOutput.toByteArray();
			}
		}
		this.responseData = ret;
	}
	/**
	 * Keys and values are each URL-encoded twice in requestCharset, so a space becomes "+" and
	 * then "%2B"; a null value is sent as an empty string. Pairs follow the map's iteration order.
	 */
	public String getParamString() throws Exception{
		StringBuffer buffer = new StringBuffer();
		HashMap<String, Object> data = this.getData();
		if( data != null )
		{
			String k,s;
			String and = "";
			Object val;
			SimbaLog.d(LOG_TAG + mUrl , "-------------- param start ---------------------------");
			SimbaLog.d(LOG_TAG + mUrl , "requestCharset=" + requestCharset);
			for (Entry<String, Object> entry : data.entrySet()) {
				k = entry.getKey();
				val = entry.getValue();
				if (val == null) {
					s = "";
				}else{
					s = String.valueOf(val);
				}
				buffer.append(and).append(URLEncoder.encode(URLEncoder.encode(k, requestCharset), requestCharset)).append("=").append(URLEncoder.encode(URLEncoder.encode(s, requestCharset), requestCharset));
				SimbaLog.d(LOG_TAG + mUrl , "v===" + URLEncoder.encode(s, requestCharset));
				and = "&";
			}
			SimbaLog.d(LOG_TAG + mUrl , "-------------- param end ---------------------------");

			return buffer.toString();
		}
		return "";
	}
	@Override
	public void setFile(String name, byte[] data) {
		
	}
	@Override
	public void setId(int id){
		this.id = id;
	}
	@Override
	public void setIfModifiedSince(long milliseconds) {
		this.mIfModifiedSince = milliseconds;
	}
	@Override
	public int getId() {
		return this.id;
	}
	@Override
	public void setIsNeedResponse(boolean isNeedResponse) {
		this.mIsNeedResponse = isNeedResponse;
		
	}
}
