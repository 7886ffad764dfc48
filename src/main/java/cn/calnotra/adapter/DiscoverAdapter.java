/*
 * Builds the discover list's rows. These are fixed entries for notices, phone meetings, my files
 * and shared space, blank spacer rows, and one row per channel from ChannelQuery. getView splits
 * rows into spacers and content rows. A content row gets an icon, a title, an unread marker
 * decided by its type, and a click handler that opens the matching screen. A channel row's icon
 * may be a remote image loaded through ImageLoader. Notice rows also show the title of the last
 * notice message from LastMsgCacheManager, and a listener can fill it in later. Asynchronous
 * results are checked against view tags before they are applied to a possibly recycled row.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.bean.Channel;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.MessageBean;
import cn.calnotra.bean.NoticeMsgBean;
import cn.calnotra.cache.LastMsgCacheManager;
import cn.calnotra.com.ChannelQuery;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.NewVersionFunctionSharePrefs;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.VersionReadSharePrefsUtil;
import cn.garvavan.activity.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class DiscoverAdapter extends BaseAdapter{
	/**
	 * getItemViewType maps only ITEMTYPE_EMPTY to view type 0. The click switch in getView
	 * dispatches on the other codes.
	 */
	public static final int ITEMTYPE_EMPTY = -1;//空白
	public static final int ITEMTYPE_NOTICE = 0;//通知公告
	public static final int ITEMTYPE_PHONE_MEETING = 1;//电话会议
	public static final int ITEMTYPE_MINEFILE = 4;//我的文件
	public static final int ITEMTYPE_SHARESPACE = 5;//共享空间
	public static final int ITEMTYPE_CHANNEL = 6; //频道
	
	
	private Context mContext;
	private LayoutInflater mInflater;
	private List<DiscoverBean> mListBean = new ArrayList<DiscoverBean>();
	/**
	 * Holds the count from the last initList that found channels. A call that finds none leaves it
	 * unchanged.
	 */
	public int channelSize = 0;
	/**
	 * Memory- and disk-caching options shared by all instances and replaced each time an adapter
	 * is constructed.
	 */
	public static DisplayImageOptions options;
	
	
	public DiscoverAdapter(Context context){
		mContext = context;
		mInflater = LayoutInflater.from(context);
		initList();
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}
	/**
	 * Rebuilds the rows from scratch in a fixed order: notice, phone meeting, spacer, my files and
	 * shared space. If channels exist, a spacer and then the channels in query order follow. With
	 * two channels the list has 5 + 1 + 2 = 8 rows. This also clears the GlobalVarData update
	 * flag, and callers must call notifyDataSetChanged afterwards.
	 */
	public void initList(){
		if(mListBean!=null)
			mListBean.clear();
		else
			mListBean = new ArrayList<DiscoverAdapter.DiscoverBean>();
		
		mListBean.add(new DiscoverAdapter.DiscoverBean("通知公告", R.drawable.i_discoverfrag_notice_0, ITEMTYPE_NOTICE));
		mListBean.add(new DiscoverAdapter.DiscoverBean("电话会议", R.drawable.i_discoverfrag_phonemeet_0, ITEMTYPE_PHONE_MEETING));
		mListBean.add(new DiscoverAdapter.DiscoverBean(ITEMTYPE_EMPTY));
		mListBean.add(new DiscoverAdapter.DiscoverBean("我的文件", R.drawable.i_discoverfrag_minespace_0, ITEMTYPE_MINEFILE));
		mListBean.add(new DiscoverAdapter.DiscoverBean("共享空间", R.drawable.i_discoverfrag_sharespace_0, ITEMTYPE_SHARESPACE));
		
		GlobalVarData.getInstance().setUpdate(false);
		
		List<Channel> channels = ChannelQuery.getInstance().getList();
		
		if(channels!=null && channels.size() > 0)
		{
			mListBean.add(new DiscoverAdapter.DiscoverBean(ITEMTYPE_EMPTY));
			for(Channel channel : channels)
			{
				DiscoverAdapter.DiscoverBean bean = new DiscoverAdapter.DiscoverBean(channel);
				mListBean.add(bean);
			}
			
			channelSize = channels.size();
		}
		
	}
	
	public int getChannelSize()
	{
		return channelSize;
	}
	/**
	 * Fixed rows carry a name, a drawable and a type, while spacer rows carry only ITEMTYPE_EMPTY.
	 * Channel rows keep their Channel for its URL, key and image. getView writes mNoReadCount only
	 * for notice rows.
	 */
	public class DiscoverBean{
		String mName;
		int mImgResid;
		int mType;
		int mNoReadCount;
		public Channel channel;
		
		public DiscoverBean(int type)
		{
			this.mType = type;
		}
		public DiscoverBean(String name, int imgResid, int type){
			this.mName = name;
			this.mImgResid = imgResid;
			this.mType = type;
		}
		
		public DiscoverBean(Channel channel)
		{
			// The channel must be non-null, since its name is read at once.
			this.channel = channel;
			this.mName = channel.channelName;
			this.mImgResid = R.drawable.i_discoverfrag_channel;
			this.mType = ITEMTYPE_CHANNEL;
		}
	}

	@Override
	public int getCount() {
		return mListBean.size();
	}

	@Override
	public Object getItem(int position) {
		return mListBean.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		DiscoverBean bean = mListBean.get(position);
		// Spacers are view type 0 and every other row is type 1, matching getViewTypeCount. A
		// content row therefore receives only a content layout as convertView.
		return bean.mType == ITEMTYPE_EMPTY ? 0 : 1;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// Spacer rows inflate a fresh view on every bind and ignore convertView. They get no
		// holder and no click handler.
		if(type == 0){
			convertView = mInflater.inflate(R.layout.item_discoveradapter_empty, parent, false);
			return convertView;
		}
			
		HolderView holder;
		
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_discoveradapter, parent, false);
			holder = new HolderView();
			holder.titleText = (TextView)convertView.findViewById(R.id.itemdiscoverAdapter_text_title);
			holder.contentText = (TextView)convertView.findViewById(R.id.itemdiscoverAdapter_text_content);
			holder.redPromptImg = (ImageView)convertView.findViewById(R.id.itemdiscoverAdapter_img_unRead);
			holder.typeImg = (ImageView)convertView.findViewById(R.id.itemdiscoverAdapter_img_type);
			convertView.setTag(holder);
			
		}
		else
			holder = (HolderView)convertView.getTag();
		
		final DiscoverBean bean = mListBean.get(position);
		
		/**
		 * 设置图片
		 */
		final ImageView typeImg =  holder.typeImg ;
		// An empty tag matches no URL, so an image still loading for a recycled row leaves it
		// alone; a channel with an image URL sets its own tag below.
		typeImg.setTag("");
		// A channel with an image URL stores that URL in the tag, and each callback compares the
		// tag before touching the view. A channel with no URL or no Channel gets the default
		// channel drawable. Other types use their fixed resource.
		if (bean.mType == ITEMTYPE_CHANNEL)
		{
			//通过网络获取图片
			if(bean.channel != null && !TextUtil.isEmpty(bean.channel.imageUrl))
			{
				typeImg.setTag(bean.channel.imageUrl);
				ImageLoader.getInstance().loadImage(bean.channel.imageUrl, new SimpleImageLoadingListener(){

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);
						
						// A null tag or URI shows the default drawable. Otherwise only a callback
						// whose URI equals the current tag shows the placeholder while loading.
						if(typeImg.getTag()==null || imageUri == null)
						{
						    typeImg.setImageResource(R.drawable.i_discoverfrag_channel);
						}
						else if(imageUri.equals((String)typeImg.getTag()))
						{
							typeImg.setImageResource(R.drawable.i_discoverfrag_channel);
						}
					}

		           @Override
		           public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		               super.onLoadingComplete(imageUri, view, loadedImage);
		               if(typeImg.getTag()==null || imageUri == null)
		               {
		                   typeImg.setImageResource(R.drawable.i_discoverfrag_channel);
		               }
						else if(imageUri.equals((String)typeImg.getTag()))
						{
						    // The loaded bitmap reaches the view only here, and only when the URI
						    // still equals the row's tag.
						    typeImg.setImageBitmap(loadedImage);
						}
		           }

		           @Override
		           public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		               super.onLoadingFailed(imageUri, view, failReason);
		               if(typeImg.getTag()==null || imageUri == null)
						{
		                   typeImg.setImageResource(R.drawable.i_discoverfrag_channel);
		               }
		               else if(imageUri.equals((String)typeImg.getTag()))
		               {
		                   typeImg.setImageResource(R.drawable.i_discoverfrag_channel);
		               }
		               
		           }

		           @Override
		           public void onLoadingCancelled(String imageUri, View view) {
		               super.onLoadingCancelled(imageUri, view);
		               if(typeImg.getTag()!=null && imageUri != null)
		               {
		            	   if(imageUri.equals((String)typeImg.getTag()))
		            	   {
		            		   typeImg.setImageResource(R.drawable.i_discoverfrag_channel);
		            	   }
		            	   else
		            	   {
		            		   typeImg.setImageResource(R.drawable.i_discoverfrag_channel);
		            	   }
		               }
		           }
		       } );
			}
			else if(bean.channel != null && TextUtil.isEmpty(bean.channel.imageUrl))
			{
				typeImg.setImageResource(R.drawable.i_discoverfrag_channel);
			}
			else
			{
				typeImg.setImageResource(R.drawable.i_discoverfrag_channel);
			}
		}
		else
		{
			typeImg.setImageResource(bean.mImgResid);
		}

		holder.titleText.setText(bean.mName);
		// The marker is hidden first so a recycled row never keeps its previous item's marker.
		// Each branch below sets it again.
		holder.redPromptImg.setVisibility(View.INVISIBLE);
		
		if(bean.mType == ITEMTYPE_NOTICE){
			// An unread notice count of 0 hides the marker, and 1 or more shows it.
			bean.mNoReadCount = MsgQueue.getInstance().getNoticeMsgCount();
			if(bean.mNoReadCount < 1 ){
				holder.redPromptImg.setVisibility(View.INVISIBLE);	
			}else{
				holder.redPromptImg.setVisibility(View.VISIBLE);
			}
			this.displayLastMsgForNotice(holder.contentText);
			
		}else if(bean.mType == ITEMTYPE_PHONE_MEETING){
			if(NewVersionFunctionSharePrefs.isHaveNewFunctionNoClick_one(1, 1))
				holder.redPromptImg.setVisibility(View.VISIBLE);
			else
				holder.redPromptImg.setVisibility(View.INVISIBLE);					
			// Clearing the tag makes a pending notice listener bound earlier to this recycled view
			// return without writing.
			holder.contentText.setTag(null);
			holder.contentText.setText("");
		}else if (bean.mType == ITEMTYPE_CHANNEL && bean.channel != null){
			if(VersionReadSharePrefsUtil.isShowNewVersion(bean.channel.getKey()))
				holder.redPromptImg.setVisibility(View.VISIBLE);
			else
				holder.redPromptImg.setVisibility(View.INVISIBLE);
			holder.contentText.setTag(null);
			holder.contentText.setText("");
		}else
		{
			holder.redPromptImg.setVisibility(View.INVISIBLE);
			holder.contentText.setTag(null);
			holder.contentText.setText("");
		}
		
		final ImageView redPromptImg = holder.redPromptImg;
		
		// The title colour is reset to black on every bind.
		holder.titleText.setTextColor(mContext.getResources().getColor(R.color.black));
		
		
		/**
		 * 点击item监听
		 */
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The handler is replaced on every bind and captures this row's bean, so a
				// recycled row opens its current item. A channel click opens its URL in a web
				// view. If the channel was flagged as new, the click also clears the flag, hides
				// the captured marker and decrements ChannelQuery's new-channel count. Later
				// clicks skip this step because the flag is now false.
				switch (bean.mType) {
				case ITEMTYPE_NOTICE:
					ActivityUtil.toNoticeListActivity(mContext,true);
					break;
				case ITEMTYPE_PHONE_MEETING:
					ActivityUtil.toConferenceMainActivity(mContext,0,"");
					break;
				case ITEMTYPE_MINEFILE:
					ActivityUtil.toCompanyOfflineFileActivity(mContext);
					break;
				case ITEMTYPE_SHARESPACE:
					ActivityUtil.toAllShareSpaceActivity(mContext,0L,"");
					break;
				case ITEMTYPE_CHANNEL:
					if(bean != null && bean.channel != null)
					{
						ActivityUtil.toWebViewActivity(mContext, bean.channel.channelUrl, bean.mName);
						if(VersionReadSharePrefsUtil.isShowNewVersion(bean.channel.getKey())){
							VersionReadSharePrefsUtil.setShowNewVersion(bean.channel.getKey(), false);
							redPromptImg.setVisibility(View.INVISIBLE);
							ChannelQuery.getInstance().subtractionNewChannel();
							
						}
					}
					
					break;
				default:
					break;
				}
			}
		});
		return convertView;
	}
	
	class HolderView{
		TextView titleText;
		TextView contentText;
		ImageView redPromptImg;
		ImageView typeImg;
	}
	/**
	 * 显示通知公告 最后一条信息
	 * @param contentText
	 */
	public  void displayLastMsgForNotice(TextView contentText)
	{
		//设置tag
		ChatContactBean connactBean = new ChatContactBean();
		// The check below and the listener both expect the notice contact type, so keep the three
		// in step.
		connactBean.type = ChatContactBean.NOTICEMSGTYPE;
		// The view is tagged before the lookup so the listener has something to match against. A
		// later bind that clears the tag makes results still pending for this view be dropped.
		contentText.setTag(connactBean);
		
		//获取最后一条信息
		MessageBean lastmsg = LastMsgCacheManager.getInstance().getLastMsg(connactBean, getSimpleLoadLastMsgListener(contentText,connactBean));
		
		// The returned message is shown now, and the listener passed above applies any message
		// reported later. No message clears the text, and a message that is not a NoticeMsgBean
		// leaves the text unchanged.
		if(lastmsg == null)
		{
			contentText.setText("");
		}
		else if(connactBean != null)
		{
			if(connactBean.type == ChatContactBean.NOTICEMSGTYPE && lastmsg instanceof NoticeMsgBean)
			{
				NoticeMsgBean msg = (NoticeMsgBean)lastmsg;
				contentText.setText(msg.title);
			}
		}
	}
	//简单的读取最后一条缓存消息的监听(不刷新排序)
	public  LastMsgCacheManager.LoadLastMsgListenerInterface getSimpleLoadLastMsgListener(final TextView contentText,final ChatContactBean contact)
	{
		final TextView viewInList = contentText;
		
		return new LastMsgCacheManager.LoadLastMsgListenerInterface() {
			@Override
			public void refresh( ChatContactBean contact, MessageBean msg) {
				
				// A result is applied only while the view's tag is a ChatContactBean equal to the
				// reported contact. A null message then clears the text, and a notice message
				// shows its title.
				if(contact == null || viewInList.getTag()==null || !(viewInList.getTag() instanceof ChatContactBean) || !((ChatContactBean)viewInList.getTag()).equals(contact) )
					return;
				
				if(msg == null)
				{
					viewInList.setText("");
				}
				else if(contact != null)
				{
					if(contact.type == ChatContactBean.NOTICEMSGTYPE && msg instanceof NoticeMsgBean)
					{
						NoticeMsgBean msgNotice = (NoticeMsgBean)msg;
						viewInList.setText(msgNotice.title);
					}
						
				}
			}
		};
	}
}
