/*
 * Lets the user choose a parent branch by browsing the company's department tree one level at a
 * time. It starts at the company root: parentid holds the company id, and searchDepartMent lists
 * departments with that parent, recording in map_parent which of them have children. A row's
 * unfold icon descends one level, and the left header button climbs back up or, at the root,
 * leaves the screen. Tapping a row returns that department's id, and tapping the header label
 * returns the current level's id; both go under NAME_checkid with result code 0.
 */
package cn.calnotra.activity.operateorg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.activity.base.SimbaHeaderActivity;
import cn.calnotra.bean.CompanyBean;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.db.DaoFactory;
import cn.garvavan.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChooseDepartmentAct extends SimbaHeaderActivity {

	
	public static final String NAME_checkid = "name_checkid";
	public static final String NAME_bundle = "name_bundle";
	public static final String NAME_parentid = "name_parentid";
	/**
	 * 当前需要判断父节点的id
	 */
	int parentid;
	/**
	 * 企业id
	 */
	int companyid;
	
	Context context;
	TextView tv_parent;
	ListView lv;
	List<DepartBean> list_depart;
	/**
	 * Cache of department id to "has child departments". It is filled as levels are listed and
	 * never cleared, so each department's children are looked up at most once per activity.
	 */
	HashMap<Integer,Boolean> map_parent = new HashMap<Integer,Boolean>();
	DepartmentAdapter adapter;
	CompanyBean companybean;
	/**
	 * 当前展开的分支
	 */
	DepartBean departBeanCurrent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosedep);
		context = this;
		initIntentData();
		initComponent();
		initTitle();
		initComponentValue();
		initEvent();
	}
	
	private void initIntentData() {
		
	}
	
	@Override
	protected void initComponent() {
		super.initComponent();
		tv_parent = (TextView)findViewById(R.id.chooseDepartment_tv_parent);
		lv = (ListView)findViewById(R.id.chooseDepartment_lv);
	}
	
	private void initTitle(){
		mTitleText.setText("选择上级分支");
	}
	
	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		companybean = DaoFactory.getInstance().getCompanyDao().search();
		// The company id serves as the parent id of top-level departments, so listing starts with
		// the company's direct departments.
		companyid = companybean.id;
		tv_parent.setText(companybean.name);
		parentid= companyid;
		adapter = new DepartmentAdapter();
		lv.setAdapter(adapter);
		searchDepartMent();
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				int currentid = list_depart.get(position).departId;
				Intent	intent = new Intent();
				intent.putExtra(NAME_checkid, currentid);
				// Result code 0 equals Activity.RESULT_CANCELED, so a caller must read
				// NAME_checkid instead of testing for RESULT_OK.
				setResult(0, intent);
				onBackPressed();
				
			}
		});
		tv_parent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent	intent = new Intent();
				// Returns the level being browsed: the company id at the root, otherwise the id of
				// the opened department.
				intent.putExtra(NAME_checkid, parentid);
				setResult(0, intent);
				onBackPressed();
			}
		});
	}
	
	@Override
	protected void onLeftBtnClick() {
		// Climbs one level. If the parent is the company, it returns to the root and clears
		// departBeanCurrent; otherwise it loads the parent department and shows its name. Example:
		// company 1 → dept 10 → dept 20 (parent 10): pressing left sets parentid to 10 and lists
		// 10's children. At the root, left performs normal back.
		if(departBeanCurrent!=null){
			parentid = departBeanCurrent.parentDepartId;
			if(parentid==companyid){
				tv_parent.setText(companybean.name);
				departBeanCurrent = null;
			}else{
				DepartBean bean = DaoFactory.getInstance().getDepartDao().searchDepart(parentid);
				departBeanCurrent = bean;
				tv_parent.setText(departBeanCurrent.departName);
			}
			searchDepartMent();
		}else{
			super.onLeftBtnClick();
		}
		
		
	}
	
	@Override
	protected void onRightBtnClick() {
		super.onRightBtnClick();
	}
	
	private void searchDepartMent(){
		list_depart = DaoFactory.getInstance().getDepartDao().searchDepartByParentId(parentid);
		// A null result from the DAO is treated as an empty level.
		if(list_depart==null){
			list_depart = new ArrayList<DepartBean>();
		}
		
		for (int i = 0; i < list_depart.size(); i++) {
			DepartBean bean = list_depart.get(i);
			// Only departments not yet cached are queried for children.
			if(!map_parent.containsKey(bean.departId)){
				List<DepartBean> list_depart_child = DaoFactory.getInstance().getDepartDao().searchDepartByParentId(bean.departId);
				if(list_depart_child!=null&&list_depart_child.size()>0){
					map_parent.put(bean.departId, true);
				}else{
					map_parent.put(bean.departId, false);
				}
			}
		
		}
		adapter.resetListData(list_depart);
	}
	
	
	public class DepartmentAdapter extends BaseAdapter{
		
		List<DepartBean> list_data = new ArrayList<DepartBean>();
		LayoutInflater li;
		
		public DepartmentAdapter(){
			li = LayoutInflater.from(context);
		}
		
		/**
		 * Keeps the given list itself, not a copy, then redraws.
		 */
		private void resetListData(List<DepartBean> list_depart) {
			list_data = list_depart;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list_data.size();
		}

		@Override
		public Object getItem(int position) {
			return list_data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call; convertView is not used.
			View view = li.inflate(R.layout.item_choosedepartment, null);
			TextView tv_depname = (TextView)view.findViewById(R.id.itemChoosedep_tv_depname);
			ImageView iv = (ImageView)view.findViewById(R.id.itemChoosedep_iv_unfold);
			final DepartBean bean = (DepartBean)getItem(position);
			tv_depname.setText(bean.departName);
			// containsKey guards against unboxing a null. After searchDepartMent, every listed
			// department has an entry, so the icon shows only for departments with children.
			if(map_parent.containsKey(bean.departId)&&map_parent.get(bean.departId)){
				iv.setVisibility(View.VISIBLE);
				iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Descends: the tapped department becomes the current level, its name
						// becomes the header label, and its children are listed.
						parentid = bean.departId;
						departBeanCurrent = bean;
						tv_parent.setText(departBeanCurrent.departName);
						searchDepartMent();
						
					}
				});
			}else{
				iv.setVisibility(View.GONE);
			}
			return view;
		}
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
