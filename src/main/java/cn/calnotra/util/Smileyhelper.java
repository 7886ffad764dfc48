/*
 * Loads the smiley catalogue once from raw XML resources and converts text between three forms:
 * "&<img>id<img>&" markers, bracketed tip text such as "[tip]", and SpannableStrings whose markers
 * are drawn as ImageSpans. The constructor fills shared maps in a fixed order: smiley list (also
 * grouping by type), id map, the subset with drawables, tips, then tip-to-id lookup. A typical
 * display path runs convertSmileyText, which turns tips into markers, then filterSmiley, which
 * normalises markers, then getSpannableString or getSpannable to attach images, with getNumberHtml
 * and getHtml adding phone-number and URL spans. A separate roaming table is parsed lazily on
 * first lookup.
 */
package cn.calnotra.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Xml;
import android.widget.ImageView;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.Smiley;
import cn.calnotra.im.parsexml.XmlParseBase;
import cn.calnotra.view.text.style.span.NumberSpan;
import cn.calnotra.view.text.style.span.SimbaURLSpan;
import cn.garvavan.activity.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 表情获取类，单例模式
 * 
 */
public class Smileyhelper {
	private static final String TAG = "Smileyhelper";

	/*
	 * 用来存储smiley列表，不能保证所有项资源全
	 */
	private List<Smiley> smileyAllList;

	/**
	 * 有效的smiley列表
	 */
	private List<Smiley> smileyList;

	/**
	 * 表情ID与表情的对应Map
	 */
	private Map<Integer, Smiley> smileyMap;

	/**
	 * 用来存储表情提示词的列表
	 */
	private Map<Integer, String> smileyTipMap = new HashMap<Integer, String>();

	/**
	 * 用来存储符号表情和其对应的标签ID
	 */
	private Map<String, Integer> smileyIdMap = new HashMap<String, Integer>();

	/**
	 * smiley type的列表：该列表用来区别不同风格的表情
	 */
	private Map<Integer, ArrayList<Smiley>> typeMap = new HashMap<Integer, ArrayList<Smiley>>();

	/**
	 * Built by the static initializer, so SimbaApplication.mContext must already be set when this
	 * class is first touched; getInstance hands out this object.
	 */
	private static Smileyhelper instance = new Smileyhelper();

	/**
	 * Stays null until the first getRoamingSmileyid call fills it through initRoaminSmiley.
	 */
	private Map<String, Integer> roamingSmileyIdMap = null;

	/**
	 * Field initializers run before this body, so typeMap already exists when initSmileyList adds
	 * to it.
	 */
	private Smileyhelper() {
		smileyAllList=initSmileyList();
		// Must follow initSmileyList because initSmileyMap reads the smileyAllList field rather
		// than taking the list as an argument.
		smileyMap=initSmileyMap();
		
		//检查资源
		filterResource();
		//初始化数据
		initSmileyTip();
		// Must come after initSmileyTip, since it reads smileyTipMap to build the reverse
		// tip-to-id map.
		initSmileyIdMap();
	}

	/**
	 * Keeps only entries whose name resolves to a drawable; getResIdByName returns 0 for a missing
	 * name, so smileyList is the subset that can actually be drawn while smileyAllList keeps them
	 * all.
	 */
	private void filterResource() {
		smileyList = new ArrayList<Smiley>();
		for (Smiley smiley : smileyAllList) {
			if (getResIdByName(SimbaApplication.mContext, smiley.getName()) != 0) {
				smileyList.add(smiley);
			}
		}
	}
	
	/**
	 * Ids without a tip get no entry; if two ids share a tip, the id later in smileyAllList wins.
	 */
	private void initSmileyIdMap(){
		for (Smiley smiley : smileyAllList) {
			if (smileyTipMap.containsKey(smiley.getId())){
				smileyIdMap.put(smileyTipMap.get(smiley.getId()), smiley.getId());
			}
		}
	}
	
	/**
	 * 通过符号获取表情ID
	 * @param tip
	 * @return
	 */
	public int getSmileyId(String tip){
		// Returns -1 for an unknown tip; callers must check this before using the id.
		if(smileyIdMap.containsKey(tip)){
			return smileyIdMap.get(tip);
		}else {
			return -1;
		}
	}
	
	/**
	 * Returns null both before smileyMap exists and for an unknown id.
	 */
	public Smiley getSmiley(int id){
		if (smileyMap==null){
			return null;
		}else if (smileyMap.containsKey(id)){
			return smileyMap.get(id);
		}else {
			return null;
		}
	}

	public static Smileyhelper getInstance() {
		if (instance == null) {
			instance = new Smileyhelper();
		}
		return instance;
	}

	/**
	 * 设置表情图片
	 * 
	 * @param context
	 * @param imgView
	 * @param name
	 */
	public void setSmiley(Context context, ImageView imgView,
			String name) {
		// An unresolved name gives 0; when decoding yields null the view keeps whatever image it
		// had.
		int resId = getResIdByName(context, name);
		Bitmap bitmap = BitmapFactory
				.decodeResource(context.getResources(), resId);
		if (bitmap != null) {
			
			imgView.setImageBitmap(bitmap);
		} 
	}
	
	/**
	 * getIdentifier searches the app's own package for a drawable of this name and returns 0 when
	 * none exists, which the rest of the class treats as "resource missing".
	 */
	public int getResIdByName(Context context, String name){
		ApplicationInfo appInfo = context.getApplicationInfo();
		return context.getResources().getIdentifier(name, "drawable",
				appInfo.packageName);
	}
	
	/**
	 * Pull-parses the raw smiley XML, creating one Smiley per "smiley" element from its id and
	 * name attributes. The list is created at START_DOCUMENT and each smiley is appended at its
	 * end tag. Parse and I/O errors are swallowed, so the result holds whatever was read before
	 * the failure.
	 */
	public List<Smiley> initSmileyList() {
		InputStream inStream = SimbaApplication.mContext.getResources().openRawResource(
				R.raw.smiley);
		List<Smiley> smileyList = null;
		Smiley currentSmiley = null;

		XmlPullParser xmlPull = Xml.newPullParser();
		try {
			xmlPull.setInput(inStream, "UTF-8");
			int eventCode = xmlPull.getEventType();

			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					smileyList = new ArrayList<Smiley>();
					break;
				case XmlPullParser.START_TAG:
					// equalsIgnoreCase, so "Smiley" or "SMILEY" elements count too.
					if (xmlPull.getName().equalsIgnoreCase("smiley")) {
						currentSmiley = new Smiley();

						int id = RegexUtils.getInt(xmlPull.getAttributeValue(
								null, "id"));
						String SmileyTip = xmlPull.getAttributeValue(
								null, "name");
						
						currentSmiley.setId(id);
						currentSmiley.setName(SmileyTip);
						
						// Only smileys with a resolvable drawable are grouped by type; the rest
						// still reach the list at the end tag.
						if (getResIdByName(SimbaApplication.mContext,currentSmiley.getName()) !=0 ){
							currentSmiley.distributionType();
							int type=currentSmiley.type;
							ArrayList<Smiley> listTemp;
							
							// Creates the group the first time a type appears; for an existing
							// type the put below stores the same list again.
							if (!typeMap.containsKey(type)){
								listTemp = new ArrayList<Smiley>();
							}else {
								listTemp = typeMap.get(type);
							}
							
							if (listTemp != null) {
								listTemp.add(currentSmiley);
							} 
							
							typeMap.put(type, listTemp);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// currentSmiley is set only by a "smiley" start tag, so closing tags of other
					// elements add nothing.
					if (currentSmiley != null
							&& xmlPull.getName().equalsIgnoreCase("smiley")) {
						smileyList.add(currentSmiley);
						currentSmiley = null;
					}
					break;
				}

				eventCode = xmlPull.next();
			}
		} catch (XmlPullParserException | IOException e) {
		} finally {
			XmlParseBase.closeInputStream(inStream);
		}
		return smileyList;
	}

	/**
	 * Reads id and tip attributes from the raw tip XML into smileyTipMap. Any end tag commits the
	 * pending tip, and clearing smileyTip afterwards stops an enclosing end tag from committing it
	 * twice. Elements without a tip attribute yield null and are skipped.
	 */
	public void initSmileyTip() {
		InputStream inStream = SimbaApplication.mContext.getResources().openRawResource(
				R.raw.smiley_tip);
		XmlPullParser xmlPull = Xml.newPullParser();

		String smileyTip=null;
		int smileyId=0;
		int count = 0;
				
		try {
			xmlPull.setInput(inStream, "UTF-8");
			int eventCode = xmlPull.getEventType();

			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_TAG:
					if (xmlPull.getName().equalsIgnoreCase("smiley")) {
						smileyId = RegexUtils.getInt(xmlPull.getAttributeValue(
								null, "id"));
						smileyTip = xmlPull.getAttributeValue(
								null, "tip");
					}
					break;
				case XmlPullParser.END_TAG:
					if (!TextUtil.isEmpty(smileyTip)){
						// The counter is shared across the whole file, and the map keeps one tip
						// per id. If id 5 first has "ok" and later "ok" again, and it is the first
						// repeat seen, the entry becomes "ok1", replacing the original.
						if (!smileyTipMap.containsKey(smileyId) ){
							smileyTipMap.put(smileyId, smileyTip);
						}else {
							// 重复的ID用递增的序号区分提示词
							count++;
							smileyTipMap.put(smileyId, smileyTip + count);
						}
						smileyTip = null;
						
					}
					break;
				}

				eventCode = xmlPull.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			XmlParseBase.closeInputStream(inStream);
		}
	}
	
	/**
	 * Returns "" for an unknown id; callers test for empty to decide whether to write "[tip]" at
	 * all.
	 */
	public String getTip(int smileyId){
		if (smileyTipMap != null && smileyTipMap.containsKey(smileyId)){
			return smileyTipMap.get(smileyId);
		}else {
			return "";
		}
	}
	
	/**
	 * 插入表情
	 * 
	 * @param id
	 *            表情ID
	 * @param type
	 * @param selectionStart
	 *            光标位置
	 * @param editable
	 * @return
	 */
	public SpannableString getSpannableString(int id, int type,
			int selectionStart, Editable editable) {
		// The type parameter is not read. id must be a key of smileyMap. For id 12 the marker
		// "&<img>12<img>&" is 14 chars, so inserted at cursor 3 the span covers [3, 17).
		editable.insert(selectionStart, "&<img>" + id + "<img>&");

		// The span is set on this copy, not on editable; the caller gets a new string containing
		// the whole edited text.
		SpannableString spannable = new SpannableString(editable);
		int smileyRid = getResIdByName(SimbaApplication.mContext, smileyMap.get(id).getName());

		Drawable drawable = SimbaApplication.mContext.getResources().getDrawable(
				smileyRid);
		// A fixed 17dp square, converted to pixels for the current screen density.
		drawable.setBounds(0, 0, UIUtils
				.dp2px(SimbaApplication.mContext, 17), UIUtils
				.dp2px(SimbaApplication.mContext, 17));

		ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
		
		spannable.setSpan(span, selectionStart, ("&<img>" + id + "<img>&")
				.length() + selectionStart, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return spannable;
	}
	
	public SpannableString getSpannableString(String str) {
		// Tips are first turned into markers, then images are drawn at two thirds of their
		// intrinsic size, e.g. 48px becomes 32px.
		return getSpannableString(
				convertSmileyText(str), 2, 3);

	}

	public SpannableString getHtmlSpannableString(String str) {
		SpannableString spannable = getSpannableString(
				convertSmileyText(str), 2, 3);
		// Same as above, then phone-number and URL spans are added over the same text.
		return getNumberHtml(spannable, spannable.toString());

	}

	/**
	 * 表情按 multiplier / divisor 比例缩放
	 */
	public SpannableString getSpannableString(String str, int multiplier, int divisor) {
		int startIndex = 0;
		StringBuffer strBuffer = new StringBuffer(filterSmiley(str));

		SpannableString spannable = new SpannableString(strBuffer);

		int startImgFlag = strBuffer
				.indexOf("&<img>", startIndex);// 图片起始标记索引位置

		int endImgFlag = strBuffer.indexOf("<img>&", startIndex);// 图片结束标记索引位置

		// Both tokens are searched from the same startIndex, and a pair is handled only when the
		// start token comes before the end token.
		while (startImgFlag != -1 && endImgFlag != -1 && startImgFlag < endImgFlag) {
			String imgId = strBuffer.substring(startImgFlag
					+ "&<img>".length(), endImgFlag);// 获得中间的值

			if (RegexUtils.isNumeric(imgId)) {
				int id = Integer.valueOf(imgId);

				// smileyMap holds all parsed smileys, including ones without a drawable.
				Smiley smiley = smileyMap.get(id);
				if (smiley != null) {

					int smileyRid = getResIdByName(SimbaApplication.mContext,
							smileyMap.get(id).getName());
					Drawable drawable = SimbaApplication.mContext.getResources()
							.getDrawable(smileyRid);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth()
							* multiplier / divisor, drawable.getIntrinsicHeight()
							* multiplier / divisor);

					ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);

					// The span covers the whole marker, start token through end token, so the
					// image is drawn in place of those characters.
					spannable.setSpan(span, startImgFlag, endImgFlag
							+ "<img>&".length(),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				}else {
					// An id with no smiley entry is drawn with the emoji_0 drawable at the same
					// scale.
					Drawable drawable = SimbaApplication.mContext.getResources()
							.getDrawable(R.drawable.emoji_0);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth()
							* multiplier / divisor, drawable.getIntrinsicHeight()
							* multiplier / divisor);

					ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);

					spannable.setSpan(span, startImgFlag, endImgFlag
							+ "<img>&".length(),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}

				startIndex = endImgFlag + "<img>&".length();

			} else {
				// Non-numeric content skips only the six-character start token, so a later valid
				// marker inside the same stretch can still be found.
				startIndex = startImgFlag + "<img>&".length();
			}

			startImgFlag = strBuffer.indexOf("&<img>",
					startIndex);// 图片开始标记索引位置
			endImgFlag = strBuffer.indexOf("<img>&",
					startIndex);// 图片结束标记索引位置

		}

		return spannable;
	}

	/**
	 * 获取表情为指定宽高的Spannable
	 * @param str
	 * @param width
	 * @param height
	 * @return
	 */
	public SpannableString getSpannable(String str, int width, int height) {
		int startIndex = 0;
		StringBuffer strBuffer = new StringBuffer(filterSmiley(str));

		SpannableString spannable = new SpannableString(strBuffer);

		int startImgFlag = strBuffer
				.indexOf("&<img>", startIndex);// 图片起始标记索引位置

		int endImgFlag = strBuffer.indexOf("<img>&", startIndex);// 图片结束标记索引位置

		while (startImgFlag != -1 && endImgFlag != -1 && startImgFlag < endImgFlag) {
			String imgId = strBuffer.substring(startImgFlag
					+ "&<img>".length(), endImgFlag);// 获得中间的值

			if (RegexUtils.isNumeric(imgId)) {
				int id = Integer.valueOf(imgId);

				Smiley smiley = smileyMap.get(id);
				if (smiley != null) {

					int smileyRid = getResIdByName(SimbaApplication.mContext,
							smileyMap.get(id).getName());
					Drawable drawable = SimbaApplication.mContext.getResources()
							.getDrawable(smileyRid);
					drawable.setBounds(0, 0, width, height);
					ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);

					spannable.setSpan(span, startImgFlag, endImgFlag
							+ "<img>&".length(),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				}else {
					Drawable drawable = SimbaApplication.mContext.getResources()
							.getDrawable(R.drawable.emoji_0);
					drawable.setBounds(0, 0, width, height);

					ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);

					spannable.setSpan(span, startImgFlag, endImgFlag
							+ "<img>&".length(),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}

				startIndex = endImgFlag + "<img>&".length();

			} else {
				startIndex = startImgFlag + "<img>&".length();
			}

			startImgFlag = strBuffer.indexOf("&<img>",
					startIndex);// 图片开始标记索引位置
			endImgFlag = strBuffer.indexOf("<img>&",
					startIndex);// 图片结束标记索引位置

		}

		return spannable;
	}
	
	/**
	 * 过滤输入的字符串，把表情过滤成指定的字符
	 * 
	 * @param str
	 * @return
	 */
	public String filterSmiley(String str) {
		if (TextUtil.isEmpty(str)) {
			return "";
		}

		int startIndex = 0;
		StringBuffer strBuffer= new StringBuffer(str);
		StringBuffer temp = new StringBuffer();
		String imgId = "";
		
		int startImgFlag = strBuffer
				.indexOf("&<img>", startIndex);// 图片起始标记索引位置

		int endImgFlag = strBuffer.indexOf("<img>&", startIndex);// 图片结束标记索引位置

		while (startImgFlag != -1 && endImgFlag != -1 && startImgFlag < endImgFlag) {
			imgId = strBuffer.substring(startImgFlag
					+ "&<img>".length(), endImgFlag);// 获得中间的值

			if (RegexUtils.isNumeric(imgId)) {
				int id = Integer.valueOf(imgId);

				Smiley smiley = smileyMap.get(id);
				if (smiley!= null){
					if (startIndex != startImgFlag) {
						temp.append(strBuffer.substring(startIndex,
								startImgFlag));
					}
					
					// Needed because smileyMap also holds smileys without drawables; only those
					// with a drawable can later be turned into images.
					if (getResIdByName(SimbaApplication.mContext,smileyMap.get(id).getName()) !=0){
						temp.append("&<img>" + imgId + "<img>&");
					}else {
						temp.append("[" + getTip(smiley.getId()) + "]");
					}
				}else {
					if (startIndex != startImgFlag) {
						temp.append(strBuffer.substring(startIndex,
								startImgFlag));
					}
					
					if(!TextUtil.isEmpty(getTip(id))){
						temp.append("[" + getTip(id) + "]");
					}
				}

				startIndex = endImgFlag + "<img>&".length();
			} else {
				if (startIndex != startImgFlag) {
					temp.append(strBuffer.substring(startIndex,
							startImgFlag));
				}
				// A start token around non-numeric content is copied literally, and scanning
				// resumes just after it.
				temp.append("&<img>");
				startIndex = startImgFlag + "<img>&".length();
			}

			startImgFlag = strBuffer.indexOf("&<img>",
					startIndex);// 图片开始标记索引位置
			endImgFlag = strBuffer.indexOf("<img>&",
					startIndex);// 图片结束标记索引位置

		}

		// Appends the text after the last handled marker.
		if (startIndex != strBuffer.length()) {
			temp.append(strBuffer.substring(startIndex, str.length()));
		}
	
		return temp.toString();
	}
	
	/**
	 * 过滤输入的字符串，把表情转成文本表情
	 * 
	 * @param str
	 * @return
	 */
	public String filterSmileyText(String str) {
		int startIndex = 0;
		StringBuffer strBuffer= new StringBuffer(str);
		StringBuffer temp = new StringBuffer();
		String imgId = "";
		
		int startImgFlag = strBuffer
				.indexOf("&<img>", startIndex);// 图片起始标记索引位置

		int endImgFlag = strBuffer.indexOf("<img>&", startIndex);// 图片结束标记索引位置

		while (startImgFlag != -1 && endImgFlag != -1 && startImgFlag < endImgFlag) {
			imgId = strBuffer.substring(startImgFlag
					+ "&<img>".length(), endImgFlag);// 获得中间的值

			if (RegexUtils.isNumeric(imgId)) {
				int id = Integer.valueOf(imgId);

				Smiley smiley = smileyMap.get(id);
				if (smiley!= null){
					if (startIndex != startImgFlag) {
						temp.append(strBuffer.substring(startIndex,
								startImgFlag));
					}
					
					temp.append("[" + getTip(smiley.getId()) + "]");
				}else {
					if (startIndex != startImgFlag) {
						temp.append(strBuffer.substring(startIndex,
								startImgFlag));
					}
					
					if(!TextUtil.isEmpty(getTip(id))){
						temp.append("[" + getTip(id) + "]");
					}
				}

				startIndex = endImgFlag + "<img>&".length();
			} else {
				if (startIndex != startImgFlag) {
					temp.append(strBuffer.substring(startIndex,
							startImgFlag));
				}
				temp.append("&<img>");
				startIndex = startImgFlag + "<img>&".length();
			}

			startImgFlag = strBuffer.indexOf("&<img>",
					startIndex);// 图片开始标记索引位置
			endImgFlag = strBuffer.indexOf("<img>&",
					startIndex);// 图片结束标记索引位置

		}

		if (startIndex != strBuffer.length()) {
			temp.append(strBuffer.substring(startIndex, str.length()));
		}
	
		return temp.toString();
	}
	
	/**
	 * Reverse of filterSmileyText: "[tip]" whose tip appears in smileyIdMap becomes
	 * "&<img>id<img>&", so "a[ok]b" with ok mapped to 5 gives "a&<img>5<img>&b". Null gives "".
	 */
	public String convertSmileyText(String str){
		if (str==null){
			return "";
		}
		
		int startIndex = 0;
		StringBuffer strBuffer= new StringBuffer(str);
		StringBuffer temp = new StringBuffer();
		String smileyTipStr = "";
		
		int startTipFlag = strBuffer
				.indexOf("[", startIndex);// 标签起始标记索引位置
		int endTipFlag = strBuffer.indexOf("]", startIndex);// 标签结束标记索引位置

		while (startTipFlag != -1 && endTipFlag != -1 && startTipFlag < endTipFlag) {
			smileyTipStr = strBuffer.substring(startTipFlag
					+ "[".length(), endTipFlag);// 获得中间的值

			//有效的符号标记
			if (smileyIdMap.containsKey(smileyTipStr)){
				int smileyId = smileyIdMap.get(smileyTipStr);
				
				Smiley smiley = smileyMap.get(smileyId);
				if (smiley!= null){
					if (startIndex != startTipFlag) {
						temp.append(strBuffer.substring(startIndex,
								startTipFlag));
					}

					temp.append("&<img>" + smileyId + "<img>&");
				}else {
					if (startIndex != startTipFlag) {
						temp.append(strBuffer.substring(startIndex,
								startTipFlag));
					}
					
					if(!TextUtil.isEmpty(getTip(smileyId))){
						temp.append("[" + getTip(smileyId) + "]");
					}
				}
				
				startIndex = endTipFlag + "]".length();
			}else {//无效的符号标记
				
				if (startIndex != startTipFlag) {
					temp.append(strBuffer.substring(startIndex,
							startTipFlag));
				}
				
				// An unknown bracket copies only "[" and rescans from the next character, so in
				// "[[ok]" the first "[" is kept and "[ok]" is still converted.
				temp.append("[");
				startIndex = startTipFlag + "[".length();
			}
			
			startTipFlag = strBuffer.indexOf("[", startIndex);// 标签开始标记索引位置
			endTipFlag = strBuffer.indexOf("]", startIndex);// 标签结束标记索引位置
			
		}
		
		//把剩下的文字加入
		if (startIndex != strBuffer.length()) {
			temp.append(strBuffer.substring(startIndex, str.length()));
		}
		
		return temp.toString();
	}

	/**
	 * 转换为HTML片段
	 * 
	 * @param str
	 * @return
	 */
	public SpannableString getHtml(String str) {
		SpannableString span = new SpannableString(str);

		return getNumberHtml(span, str);

	}
	
	/**
	 * str must be the text of span, because the match offsets are used directly as span positions.
	 */
	private SpannableString getHtml(SpannableString span, String str) {
		if (!TextUtil.isEmpty(str)) {
			Pattern pattern = Pattern.compile("(http|https|ftp)://[a-zA-Z0-9-.]+.[a-zA-Z]{2,3}(:[a-zA-Z0-9]*)?/?(/?[a-zA-Z0-9-._?,'+&amp;%$#=~])*");
			Matcher matcher = pattern.matcher(str);

			while (matcher.find()) {
				int start = matcher.start();
				int end = matcher.end();
				String src = matcher.group();
				span.setSpan(new SimbaURLSpan(src), start, end,
						android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

		}

		return span;

	}
	
	public SpannableString getNumberHtml(SpannableString span, String str) {
		// Optional "+", then a digit, 5 to 16 digits, spaces, ideographic spaces, tabs or hyphens,
		// then a digit, so matches run from 7 to 18 characters, e.g. "138 0013 8000".
		Pattern pattern = Pattern.compile("\\+?[0-9][0-9\u3000 \\t\\-]{5,16}[0-9]");
		Matcher matcher = pattern.matcher(str);

		while (matcher.find()) {
			int start = matcher.start();
			int end = matcher.end();
			String number = matcher.group();
			
			span.setSpan(new NumberSpan(number), start, end,
					android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		// URL spans are added after number spans on the same SpannableString.
		return getHtml(span, str);

	}
	
	//获取smiley Map
	public Map<Integer, Smiley> initSmileyMap(){
		Map<Integer, Smiley> smileyMap = new HashMap<Integer, Smiley>();
		
		if (smileyAllList==null||smileyAllList.size()==0){
			return smileyMap;
		}
		
		for ( Smiley smiley: smileyAllList){
			smileyMap.put(smiley.getId(), smiley);
		}
		
		return smileyMap;
	}
	
	public Map<Integer, Smiley> getSmileyMap(){
		return smileyMap;
	}
	
	/**
	 * Only smileys whose drawable resolved, in file order.
	 */
	public List<Smiley> getSmileyList(){
		return smileyList;
	}

	/**
	 * Returns null for a type with no drawable-backed smiley, since typeMap is filled only for
	 * those.
	 */
	public List<Smiley> getSmileyListByType(int type){
		if(typeMap.containsKey(type)){
			return typeMap.get(type);
		}else {
			return null;
		}
		
	}
	
	/**
	 * True also for smileys that have no drawable, since smileyMap covers every parsed entry.
	 */
	public boolean isContainSimleyId(int id){
		return smileyMap.containsKey(id);
	}

	/**
	 * Maps a roaming src string to a smiley id, or -1 if unknown; the first call parses the
	 * roaming XML.
	 */
	public int getRoamingSmileyid(String src) {
		
		initRoaminSmiley();
		if (roamingSmileyIdMap.containsKey(src)){
			return roamingSmileyIdMap.get(src);
		}else {
			return -1;
		}
		
	}

	private void initRoaminSmiley() {
			
		// A non-null map means parsing already happened, so later calls only look up.
		if (roamingSmileyIdMap != null) {
			return;
		}

		// Assigned before parsing, so after a swallowed error the partial map stays and parsing is
		// not retried. For a repeated src the later id replaces the earlier one.
		roamingSmileyIdMap = new HashMap<String, Integer>();

		InputStream inStream = SimbaApplication.mContext.getResources().openRawResource(
				R.raw.roamingsmileys);
		XmlPullParser xmlPull = Xml.newPullParser();
		try {
			xmlPull.setInput(inStream, "UTF-8");
			int eventCode = xmlPull.getEventType();

			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (xmlPull.getName().equalsIgnoreCase("smiley")) {
						int id = RegexUtils.getInt(xmlPull.getAttributeValue(
								null, "id"));
						String src = xmlPull.getAttributeValue(null, "src");
						roamingSmileyIdMap.put(src, id);

					}
					break;
				}

				eventCode = xmlPull.next();
			}
		} catch (XmlPullParserException | IOException e) {
		} finally {
			XmlParseBase.closeInputStream(inStream);
		}
	
	}
}
