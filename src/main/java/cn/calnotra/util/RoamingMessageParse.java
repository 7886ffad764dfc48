/*
 * Splits one roaming chat message whose content is HTML into a list of text and image messages.
 * parseRoamingMessage first passes the content through parseContent, which unwraps DIV blocks with
 * removeDivTag and cuts the rest into text items and IMG-tag items in order. It then walks those
 * items, merging text and smiley tags into text messages and giving each http image a message of
 * its own. Every output message is a clone of the input made by cloneRoamingMessage, set apart
 * only by msgType and mContent. The validate and transform helpers classify an IMG tag by the
 * start of its src value and pull that value out.
 */
package cn.calnotra.util;

import android.text.Html;

import cn.calnotra.bean.RoamingMessageBean;
import cn.calnotra.im.parsexml.ChatMsgParserUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 漫游消息处理工具类
 */
public class RoamingMessageParse {
	
	//图片url检验正则表达式
	private static final String HTTP_URL_EXPRESSION = "<IMG .*src=\"http:.*>";

	//表情检验正则表达式
	private static final String SMILEY_EXPRESSION1 = "<IMG .*src=\"images.*>";
	
	/**
	 * Both smiley patterns are used with find() and without DOTALL, so the tag must sit on one
	 * line; a tag counts as a smiley when its src value begins with images or with ~, while
	 * validateImageItem needs the src value to begin with http: exactly.
	 */
	private static final String SMILEY_EXPRESSION2 = "<IMG .*src=\"~.*>";
	
	//图片或者表情的正则表达式
	private static final String IMAGE_EXPRESSION = "<IMG[^IMG]*>";
	
	//定位到DIV标签txt
	private static final String DIV_EXPRESSION = "<DIV>.*[</DIV>]+";
	
	
	public static final String DIVTAG = "<DIV>";
	
	public static final String FONTTAG = "<FONT>";
	
	/**
	 * DIV_START_TAG and DIV_END_TAG are found with case-sensitive indexOf, so only upper-case
	 * <DIV> and </DIV> are unwrapped.
	 */
	public static final String DIV_START_TAG = "<DIV>";
	
	public static final String DIV_END_TAG = "</DIV>";
	
	
	/**
	 * SRCTAG includes the opening double quote, so an extracted value starts right after it and
	 * ends at the next double quote.
	 */
	static final String SRCTAG = "src=\"";
	
	
    
    public static ArrayList<RoamingMessageBean> parseRoamingMessage(RoamingMessageBean msg){
    	ArrayList<RoamingMessageBean> dataList = new ArrayList<RoamingMessageBean>(3);
    	if(msg!=null){
	    	String content = msg.mContent.trim();
	    	//1.解析内容
	    	ArrayList<ItemData> items = parseContent(content);
	    	// rMsg starts as a plain bean, not a clone; the first item replaces it with a clone,
	    	// and with no items it stays empty so the final check adds nothing.
	    	RoamingMessageBean rMsg = new RoamingMessageBean();
	    	// strBuf holds the content of the message open in rMsg; each flush copies it into
	    	// rMsg.mContent and clears it before the next clone is started.
	    	StringBuffer strBuf = new StringBuffer();
	    	ItemData item = null;
	    	// handledCount counts the items already handled. 0 means this is the first item and no clone
	    	// has been opened yet.
	    	int handledCount = 0;
	    	for(Iterator<ItemData> it = items.iterator(); it.hasNext();){
	    		item = it.next();
	    		switch (item.type) {
					case ItemData.TEXT_TYPE:
						//文本
						if(handledCount!=0 && rMsg !=null){
							// A text item extends an open text message; after an image message it
							// closes that message and opens a new text one, so a text item is
							// never appended to an image URL.
							if(rMsg.msgType == RoamingMessageBean.TEXT_TYPE){
								strBuf.append(item.mContent);
							}else if(rMsg.msgType == RoamingMessageBean.IMAGE_TYPE){
								//先添加到消息组
								rMsg.mContent = strBuf.toString();
								// A closed message is kept only if its content is non-empty and
								// not exactly "&nbsp;". The same check guards every flush below.
								if(rMsg.mContent.length()!=0 && !("&nbsp;".equals(rMsg.mContent))){
									dataList.add(rMsg);
								}
								if(strBuf.length()!=0){
									strBuf.delete(0, strBuf.length());
								}
								// A fresh clone is needed here so the flushed rMsg, already in
								// dataList, is not changed by later items.
								rMsg = msg.cloneRoamingMessage();
								strBuf.append(item.mContent);
								rMsg.msgType = RoamingMessageBean.TEXT_TYPE;
							}
						}else{
							// Only the first item reaches this branch, and it opens the first
							// message as text.
							rMsg = msg.cloneRoamingMessage();
							rMsg.msgType = RoamingMessageBean.TEXT_TYPE;
							if(strBuf.length()!=0){
								strBuf.delete(0, strBuf.length());
							}
							strBuf.append(item.mContent);
						}
						break;
					case ItemData.IMAGE_TYPE:
						//图片或表情
						if(validateSmileyItem(item.mContent)){
							//如果是表情
							if(handledCount == 0){
								// A smiley is converted by transformSmileyStr and counted as text,
								// so it merges with neighbouring text into one text message.
								rMsg = msg.cloneRoamingMessage();
								rMsg.msgType = RoamingMessageBean.TEXT_TYPE;
								strBuf.append(transformSmileyStr(item.mContent));
							}else{
								if(rMsg.msgType == RoamingMessageBean.TEXT_TYPE){
									strBuf.append(transformSmileyStr(item.mContent));
								}else{
									// A smiley after an image message closes that message and
									// opens a new text message.
									rMsg.mContent = strBuf.toString();
									if(rMsg.mContent.length()!=0 && !("&nbsp;".equals(rMsg.mContent))){
										dataList.add(rMsg);
									}
									if(strBuf.length()!=0){
										strBuf.delete(0, strBuf.length());
									}
	    							rMsg = msg.cloneRoamingMessage();
	    							strBuf.append(transformSmileyStr(item.mContent));
	    							rMsg.msgType = RoamingMessageBean.TEXT_TYPE;
								}
							}
						}else if(validateImageItem(item.mContent)){
							//如果是图片
							if(handledCount == 0){
								// Each http image closes whatever message is open and opens an
								// image message holding just the extracted src URL; the next item
								// then closes it again, except an unrecognised IMG tag, which is
								// appended to it.
								rMsg = msg.cloneRoamingMessage();
								rMsg.msgType = RoamingMessageBean.IMAGE_TYPE;
								strBuf.append(transformImageUrl(item.mContent));
							}else{
								rMsg.mContent = strBuf.toString();
								if(rMsg.mContent.length()!=0 && !("&nbsp;".equals(rMsg.mContent))){
									dataList.add(rMsg);
								}
								if(strBuf.length()!=0){
									strBuf.delete(0, strBuf.length());
								}
								rMsg = msg.cloneRoamingMessage();
								strBuf.append(transformImageUrl(item.mContent));
								rMsg.msgType = RoamingMessageBean.IMAGE_TYPE;
							}
						}else{
							// An IMG tag that is neither smiley nor http image: as first item it
							// opens a text message holding its src value, otherwise the raw tag is
							// appended to whatever message is open, image messages included.
							if(handledCount==0){
								rMsg = msg.cloneRoamingMessage();
								rMsg.msgType = RoamingMessageBean.TEXT_TYPE;
								strBuf.append(transformImageUrl(item.mContent));
							}else{
								strBuf.append(item.mContent);
							}
						}
						break; 
					default:
						break;
				}
	    		// Counted for every item whatever its type, so only the very first item takes the
	    		// opening branches.
	    		++handledCount;
	    	}
	    	if(rMsg != null){
				//先添加到消息组
				rMsg.mContent = strBuf.toString().trim();
				if(rMsg.mContent.length()!=0 && !("&nbsp;".equals(rMsg.mContent))){
					dataList.add(rMsg);
				}
			}
    	}
    
    	return dataList;
    }
    
    /**
     * 从<IMG>标签中取出src属性的地址
     * 
     * @param imgUrl
     * @return
     */
	private static String transformImageUrl(String imgUrl){
		if(imgUrl != null && !("".equals(imgUrl))){
			int  indexEnd = -1;
    		String httpUrl = imgUrl;
    		int indexSta = httpUrl.indexOf(RoamingMessageParse.SRCTAG);
    		// The length check requires at least one character after src=" before searching for
    		// the closing quote.
    		if(indexSta != -1 && (indexSta + RoamingMessageParse.SRCTAG.length()) < httpUrl.length()){
    			indexEnd = httpUrl.indexOf("\"",indexSta+RoamingMessageParse.SRCTAG.length());
    			if(indexEnd !=-1){
    				httpUrl = httpUrl.substring(indexSta+RoamingMessageParse.SRCTAG.length(), indexEnd);
    			}
    		}
    		return httpUrl;
		}
    	return imgUrl;
    }
    
    private static String transformSmileyStr(String str){
    	if(str != null && !("".equals(str))){
    		int  indexEnd = -1;
    		String imageStr = str;
    		int indexSta = imageStr.indexOf(RoamingMessageParse.SRCTAG);
    		if(indexSta != -1 && (indexSta + RoamingMessageParse.SRCTAG.length()) < imageStr.length()){
    			indexEnd = imageStr.indexOf("\"",indexSta+RoamingMessageParse.SRCTAG.length());
    			if(indexEnd !=-1){
    				imageStr = imageStr.substring(indexSta+RoamingMessageParse.SRCTAG.length(), indexEnd);
    			}
    		}
    		// The src value, or the whole string when no quoted src was found, goes to
    		// ChatMsgParserUtil.getSmileyStr and its result is returned.
    		imageStr = ChatMsgParserUtil.getSmileyStr(imageStr);
    		return imageStr;
    	}
    	return str;
    }
    

    /**
     * 1.处理<DIV></DIV>标签的去除 ，类似于 这样 < DIV> 2007.09.01< /DIV> 
     * 2.处理文本，表情，图片地址。按照文本，<img>标签，文本，<img>标签 来做区分，然后得到一个arraylist
     * 
     * @param content
     */
    private static ArrayList<ItemData> parseContent(String content){
    	ArrayList<ItemData> datas = new ArrayList<ItemData>(3);
    	String str = removeDivTag(content);
    	// DOTALL lets a tag span lines; each match starts at <IMG and runs greedily over
    	// characters other than upper-case I, M and G, ending at the last > before such a letter.
    	Pattern pattern = Pattern.compile(IMAGE_EXPRESSION,Pattern.DOTALL);
    	Matcher mat = pattern.matcher(str);
    	ItemData item = null;
    	String temp = null;
    	// indexEnd is the end of the previous image match, so the text between it and the next
    	// match's start becomes a text item.
    	int indexEnd = 0;
    	while(mat.find()){
    		int indexStr = mat.start();
    		int endIndex = mat.end();
    		if(indexEnd<indexStr){
    	    	temp = str.substring(indexEnd, indexStr);
    	    	item = new ItemData(temp, ItemData.TEXT_TYPE);
    	    	// Segments that are blank after trimming are dropped, but a kept segment is stored
    	    	// untrimmed.
    	    	if(item.mContent!=null && !("".equals(item.mContent.trim()))){
    	    		datas.add(item);
    	    	}
    		}
    		String imageItem = mat.group();
    		indexEnd = endIndex;
    		item = new ItemData(imageItem, ItemData.IMAGE_TYPE);
    		datas.add(item);
    	}
    	// Only the text after the last tag goes through fromHtml; segments before and between tags
    	// keep their raw markup and entities.
    	if(indexEnd<str.length()){
    		String txt = fromHtml(str.substring(indexEnd));
	    	item = new ItemData(txt, ItemData.TEXT_TYPE);
	    	if(item.mContent!=null && !("".equals(item.mContent.trim()))){
	    		datas.add(item);
	    	}
    	}
    	return datas;
    }
    
    /**
     * 就是将普通文本中的html标签去掉  比如 &nbsp;  ==>空格等等。
     * 
     * @param source
     * @return
     */
    public static String fromHtml(String source){
    	// Html.fromHtml parses tags and entities into a Spanned and toString keeps only its text,
    	// so a&amp;b becomes a&b.
    	return Html.fromHtml(source).toString();
    }
    
    /**
     * Tries the images pattern first and the ~ pattern only if that fails; true if either is found
     * anywhere in the string. Both patterns are compiled again on every call.
     */
    @SuppressWarnings("unused")
	public static boolean validateSmileyItem(String imageUrl){
    	boolean validate = false;
    	Pattern pattern = Pattern.compile(SMILEY_EXPRESSION1);
    	Matcher mat = pattern.matcher(imageUrl);
    	if(mat.find()){
    		validate = true;
    	}
    	if(!validate){
    		mat = Pattern.compile(SMILEY_EXPRESSION2).matcher(imageUrl);
    		if(mat.find()){
    			validate = true;
    		}
    	}
    	return validate;
    }
    
    /**
     * True when the string holds <IMG followed on the same line by src="http:; the pattern is
     * compiled on every call.
     */
    @SuppressWarnings("unused")
	public static boolean validateImageItem(String imgUrl){
    	boolean validate = false;
    	Pattern pattern = Pattern.compile(HTTP_URL_EXPRESSION);
    	Matcher mat = pattern.matcher(imgUrl);
    	if(mat.find()){
    		validate = true;
    	}
    	return validate;
    }
    
    
    /**
     * 去掉DIV标签
     * @param str
     * @return
     */
    private static String removeDivTag(String str){
    	// Without DOTALL each match lies within one line and starts at <DIV>; the body is the text
    	// between the first <DIV> and the first </DIV> inside the match, and matches lacking
    	// either tag in that order are skipped. Example: <DIV>a</DIV>, a newline, <DIV>b</DIV>
    	// gives "a", a newline, "b".
    	Pattern pattern = Pattern.compile(DIV_EXPRESSION);
    	Matcher mat = pattern.matcher(str);
    	StringBuffer strBuf = new StringBuffer();
    	while(mat.find()){
    		String temp = mat.group();
    		int	divIndex = temp.indexOf(DIV_START_TAG);
			int divEndTagIndex = temp.indexOf(DIV_END_TAG);
			
			if(divIndex == -1 || divEndTagIndex==-1 || (divIndex > divEndTagIndex)){
				continue;
			}
			temp = temp.substring(divIndex+DIV_START_TAG.length(), divEndTagIndex);
			if("&nbsp;".equals(temp)){
				continue;
			}
			// Bodies are joined with newlines, and "&nbsp;" bodies are skipped.
			if(strBuf.length()> 0){
				strBuf.append("\n");
			} 

			// Each body is unwrapped again for nested DIVs; a body with no DIV match comes back
			// unchanged.
			strBuf.append(removeDivTag(temp));
    	}
    	// When nothing was collected the input is returned unchanged, so text without DIV tags
    	// passes straight through.
    	if(strBuf.length()!=0){
    		return strBuf.toString();
    	}else{
    		return str;
    	}
    }
}
