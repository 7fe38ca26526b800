/*
 * Shows appeal entries in a pull-to-refresh list, fetched by HTTP POST from one of two server
 * addresses held in the inherited file field: a paged college-wide list, or one student's appeals
 * keyed by student id. The pull listeners set the shared mIsStart flag to mark a pull-down refresh
 * or a pull-up load, then start GetDataTask. That task builds the POST parameters in the
 * background, parses the JSON reply on the UI thread, appends entries not already in mListItems
 * and notifies the adapter. Tapping a row sends that row's JSON to the appeal detail activity.
 */
package com.example.buaahelper.Fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.buaahelper.Activity.observeAppealActivity;
import com.example.buaahelper.Information.userInformation;
import com.example.buaahelper.R;
import com.example.buaahelper.Tools.ApealItem;
import com.example.buaahelper.Tools.ListItem;
import com.example.buaahelper.Tools.MyPost;
import com.example.buaahelper.pullrefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class appealListFragment extends listFragment{
	/**
	 * Last page requested from the paged list. It starts at 1 to match the first refresh, rises
	 * with each pull-up and drops back when that page fails.
	 */
	private int curPageNo = 1;//当前页数
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
		//continue with the superclass
		View view =super.onCreateView(inflater, container, savedInstanceState);
		
		//创建列表项
		mAdapter=new ArrayAdapter<ListItem>(getActivity(),
				android.R.layout.simple_list_item_1, mListItems){
			// Inflates a new row on every call without reusing convertView, then fills it from the
			// item's JSON. If a field is missing or the time string is shorter than eight
			// characters, the exception is only printed and the partly filled row is returned.
			@Override
			public View getView(int position,View convertView,ViewGroup parent){
				ListItem listItem = getItem(position);//得到列表项
				LayoutInflater inflater = getActivity().getLayoutInflater();
				View rowView = inflater.inflate(android.R.layout.simple_list_item_1, null);
				
				try{
					//提取列表项对应的数据
					JSONObject j=listItem.getJsonObject();

					//载入视图并填入数据
				    rowView =inflater.inflate(R.layout.item_of_apeal,null);
				    TextView autname=(TextView)rowView.findViewById(R.id.atPerson);
				    TextView realname=(TextView)rowView.findViewById(R.id.apealStudent);
				    TextView datatime=(TextView)rowView.findViewById(R.id.apealTime);
					autname.setText("@"+j.getString("atuname"));//@教务老师，代表申诉
					realname.setText(j.getString("realname")+"   ");//学生名字
					//格式化时间
					String time=j.getString("datatime");
					// Slices characters 0-4, 4-6 and 6-8 and joins them with dashes, so a yyyyMMdd
					// prefix becomes yyyy-MM-dd and anything after the eighth character is
					// dropped.
					String apealtime=time.substring(0, 4)+"-"+time.substring(4, 6)+"-"+time.substring(6, 8);
					datatime.setText(apealtime);
				}catch (Exception e){
					e.printStackTrace();
				}	
				return rowView;// Return rowView as the list view cell's view.
			}
		};
		//查询个人的申诉信息需要学号
     	userInformation u =new userInformation();
 		u.initialize(getActivity().getApplication());
 		// The first element of the returned array is used as the student id. If it is null, a
 		// pull-down on the personal list only closes the refresh indicators.
 		final String collegeId = u.getUserIdAndKeyOfJiaoWu()[0];	
 		
 		mListView.setAdapter(mAdapter); //绑定数据处理者和视图
 		
 		// Pull-down works for either source, but pull-up only acts for the paged list, since the
 		// personal list is fetched in one request.
 		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Must be set before the task starts, because doInBackground and onPostExecute
				// read it to choose between first-page handling and next-page handling.
				mIsStart = true;
				if(file.equals("http://10.2.14.138:25612/getsu")&&collegeId!=null)  //个人主页刷新
				{
					new GetDataTask().execute(file,collegeId);
			    }
				else if(file.equals("http://10.2.14.138:25612/getsulist")) //院主页刷新
				{
					new GetDataTask().execute(file);
				}
				else{
					// With no usable source or id, both indicators are released here so the list
					// does not stay in the loading state.
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsStart = false;
				if(file.equals("http://10.2.14.138:25612/getsulist")) //院主页刷新
				   new GetDataTask().execute(file);
			}
		});
 		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, 
					int position, long id) {
				// The position indexes mListItems directly, which lines up with the rows because
				// the adapter was built on this same list.
				ListItem listItem = mListItems.get(position);
				JSONObject j =listItem.getJsonObject();//取得列表项数据
				//若来源为个人申诉版块，则查看个人申诉信息；院版块，查看该学生申诉信息；
				if(file.equals("http://10.2.14.138:25612/getsu")||file.equals("http://10.2.14.138:25612/getsulist")) 
				{
				  Intent intent=new Intent(getActivity(),observeAppealActivity.class);//查看申诉详情页
				  intent.putExtra("com.example.buaahelper.message",j.toString());
				  startActivity(intent);
				}
			}
		});
		setLastUpdateTime();
		mPullListView.doPullRefreshing(true, 500);
		return view;
	}
	 /**
	  * params[0] is the URL and, for the personal list, params[1] is the student id. The result is
	  * the raw response text from MyPost.postTo.
	  */
	 private class GetDataTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			// A refresh always asks for page 1 with 10 entries, while the personal list sends only
			// the id.
			if(mIsStart)//刷新
			{
				if(file.equals("http://10.2.14.138:25612/getsulist")){
				    //访问参数等于页号，页大小等于10
				    param.add(new BasicNameValuePair("pageNo","1"));
				    param.add(new BasicNameValuePair("pageSize","10"));
				}
				//如果个人版块刷新参数要包含学号
				else if(file.equals("http://10.2.14.138:25612/getsu")){
					param.add(new BasicNameValuePair("id",params[1]));
				}
			}
			//不是刷新，只能是上拉项目，只停留在院的申诉版块
			else{
				if(file.equals("http://10.2.14.138:25612/getsulist")){
					//上拉时要访问后续的项目
					curPageNo = curPageNo + 1;
					//访问参数等于页号，页大小等于10
					param.add(new BasicNameValuePair("pageNo",curPageNo+""));
					param.add(new BasicNameValuePair("pageSize","10"));
				}
			}
			//响应远程访问
			return MyPost.postTo(params[0], param);
		}
		@Override
		protected void onPostExecute(String result) {//更新数据项，修改视图
			boolean hasMoreData = true;
			//刷新
			if(mIsStart){
				try {
				    // A reply that is not a JSON object throws JSONException, which is only
				    // logged; the list stays unchanged but the indicators are still released
				    // below.
				    JSONObject j = new JSONObject(result);
				    if (j.getString("state").equals("success")) {
				    	JSONArray array = j.getJSONArray("data");
					    JSONArray jArr;
					    // The paged list nests its entries one level deeper, at data[0].data,
					    // while the personal list returns them as the array data[0].
					    if(file.equals("http://10.2.14.138:25612/getsulist")){
						    JSONObject data = array.getJSONObject(0);
						    jArr = data.getJSONArray("data");
					    }else{
						    jArr = array.getJSONArray(0);
					    }
					    for (int i=0;i<jArr.length();i++) {
						     JSONObject obj = jArr.optJSONObject(i);
						     ApealItem apealItem = new ApealItem(obj);
						     // Linear search for an equal item. When k reaches the list size there
						     // is no match, so only new entries are appended and repeated
						     // refreshes add no duplicates.
						     int k=0;
						     for(k=0;k<mListItems.size();k++){
							     if(apealItem.equals(mListItems.get(k))){
								     break;
							     }
						     }
						     if(k==mListItems.size()){
							     mListItems.add(apealItem);
						     }
					     }
				    } else {
				    	Toast.makeText(getActivity(), "Access Failed", 
						    Toast.LENGTH_LONG).show();
				    }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{//非刷新
				try {
					JSONObject j = new JSONObject(result);
					if (j.getString("state").equals("success")) {
						JSONArray array = j.getJSONArray("data");
						JSONArray jArr = null;
						if(file.equals("http://10.2.14.138:25612/getsulist")){
							JSONObject data = array.getJSONObject(0);
							jArr = data.getJSONArray("data");
						}
						for (int i=0;i<jArr.length();i++) {
							JSONObject obj = jArr.optJSONObject(i);
							ApealItem apealItem = new ApealItem(obj);
							int k=0;
							for(k=0;k<mListItems.size();k++){
								if(apealItem.equals(mListItems.get(k))){
									break;
								}
							}
							if(k==mListItems.size()){
								mListItems.add(apealItem);
							}
						}
					} else {
						curPageNo = curPageNo - 1;
						Toast.makeText(getActivity(), "Access Failed", 
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					curPageNo = curPageNo - 1;
					e.printStackTrace();
				}
			}
			// Runs after success and failure alike, so both pull indicators are always released.
			mAdapter.notifyDataSetChanged();
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			mPullListView.setHasMoreData(hasMoreData);
			if(!mIsStart){
				// After a pull-up, scrolls to the last row so the newly appended entries come into
				// view.
				mListView.setSelection(mListView.getCount()-1);
			}
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}
}
