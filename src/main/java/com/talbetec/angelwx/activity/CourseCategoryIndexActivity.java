/*
 * Lists the course categories, fetched once by a POST carrying the stored session token and parsed
 * from a JSON array into rows of ChooseCategoryAdapter. Each row shows a category's name, image
 * and a grid of its third-level items. Tapping the row block or the name opens
 * SecondLessonCategoryActivity with the category id, name and third-level list. The search icon
 * opens a full-screen dialog whose text field posts a search on each change and shows the matches
 * in the dialog's list. The filter icon opens CourseFragmentActivity and the back icon closes the
 * screen.
 */
package com.talbetec.angelwx.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.adapter.LessonCategoryGridAdapter;
import com.talbetec.angelwx.adapter.SearchCourseListAdapter;
import com.talbetec.angelwx.adapter.SecondCourseListAdapter;
import com.talbetec.angelwx.bean.AllCourseCategoryData;
import com.talbetec.angelwx.bean.OpenLessonsData;
import com.talbetec.angelwx.bean.SearchCourseData;
import com.talbetec.angelwx.bean.SearchCourseTotalData;
import com.talbetec.angelwx.bean.ThreeLevelClassificationData;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

public class CourseCategoryIndexActivity extends BaseActivity{
	@BindView(click = true, id = R.id.fanhui)
	ImageView fanhui;
	@BindView(click = true, id = R.id.flt)
	ImageView flt ;
	@BindView(id = R.id.categoryListView)
	ListView categoryListView;	//展示分类内容
    /**
     * Reassigned in getView for each row that has third-level items, so it holds the adapter of
     * the row bound last.
     */
    private LessonCategoryGridAdapter gridAdapter;
	@BindView(click = true, id = R.id.searchmycourse)
	ImageView searchmycourse;
	/**
	 * Set from the search dialog each time openSearch runs. searchCourse's callback writes to
	 * search_list, so a search must start from that dialog.
	 */
	ListView search_list;
	TextView searchTextView;
    ArrayList<OpenLessonsData> list ;
    List<ThreeLevelClassificationData> msgData;
    /**
     * Created empty in initWidget and cleared when the search dialog is cancelled.
     */
    private List<SearchCourseData> searchlist;
    SecondCourseListAdapter courseAdapter;

	@Override
	public void setRootView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);	             // 去掉头部标题
		setRequestedOrientation (ActivityInfo. SCREEN_ORIENTATION_PORTRAIT );// 导致屏幕一直为竖屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);			         // 去掉头部标题
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		setContentView(R.layout.categoryindex_item);
	}
	@Override
	public void initWidget() {
		super.initWidget();
		searchlist = new ArrayList<SearchCourseData>();
		fanhui.setImageResource(R.drawable.back_selector);
		fanhui.setOnClickListener(this);
		searchmycourse.setOnClickListener(this);
		flt.setOnClickListener(this);
		requestAllCategoryCourse();
	}

	/**
	 * No case is listed, so every message falls to default and is ignored.
	 */
	Handler handlerx = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			default:
				break;
			}
		};
	};
	
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.flt:
			//点击筛选键
			Intent intent = new Intent(this,CourseFragmentActivity.class);
			// The filter screen is started with no extras.
			startActivity(intent);
			break;
		case R.id.searchmycourse:
			openSearch();
			break;
		case R.id.fanhui:
			finish();
			break;
		}
	}
	/**
	 * A new dialog is built on each call and replaces the references in search_list and
	 * searchTextView. Its cancel text clears searchlist and dismisses the dialog.
	 */
	private void openSearch() {
		final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);
		dialog.setContentView(R.layout.friend_search_dialog);
		TextView textView_back = (TextView) dialog
				.findViewById(R.id.search_cancel);
		search_list = (ListView) dialog
				.findViewById(R.id.search_list);
		RelativeLayout search_layout = (RelativeLayout) dialog
				.findViewById(R.id.search_layout);
		searchTextView = (TextView) dialog.findViewById(R.id.search_ret_text);
		search_layout.setVisibility(View.VISIBLE);
		textView_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchlist.clear(); 
				dialog.dismiss();
			}
		});

		EditText search_edit = (EditText) dialog
				.findViewById(R.id.search_edit);
		search_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable editable) {

			}

			@Override
			public void beforeTextChanged(CharSequence text, int start,
					int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence text, int start, int before,
					int count) {
				// Each change that leaves text starts its own request. Clearing the field only
				// hides the list and sends nothing.
				if (!StringUtils.isEmpty(text.toString())) {
					searchCourse(text.toString());
				} else {
					search_list.setVisibility(View.GONE);
				}
			}
		});

		dialog.show();
	}
	/**
	 * Holds the category adapter; requestAllCategoryCourse replaces it after each load that
	 * returns rows.
	 */
	private ChooseCategoryAdapter mAdapter;
	
	//搜索课程
	public void searchCourse(String str) {
		HttpConfig config = new HttpConfig();
		KJHttp http = new KJHttp(config);
		http.cleanCache();
		HttpParams params = new HttpParams();
		SharedPreferences share = getSharedPreferences("userInfo", MODE_PRIVATE);
		String session_key = share.getString("sessionkey", "0");
		params.put("searchValue", str);
		params.put("knowledgeId", "");
		params.put("page", 1);
		params.put("rows",15);
		params.put("token", session_key);
		
		http.post("https://www.nursing-course.example/app/lesson/searchCoursePage", params, new HttpCallBack() {
			@SuppressWarnings("unchecked")
			public void onSuccess(String t) {
				super.onSuccess(t);
				Gson gson = new Gson();
				SearchCourseTotalData searchData = new SearchCourseTotalData();
				searchData = gson.fromJson(t, SearchCourseTotalData.class);
				// A reply with no list hides the results instead of leaving the previous matches
				// on screen.
				if(null!=searchData.getData().getList()&&searchData.getData().getList().size()>0){
					SearchCourseListAdapter adapter =new SearchCourseListAdapter(CourseCategoryIndexActivity.this, searchData.getData().getList());
					search_list.setVisibility(View.VISIBLE);
					search_list.setAdapter(adapter);
				}else {
					search_list.setVisibility(View.GONE);
				}
			}
			// A failed search changes nothing, so the list keeps its previous results.
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
			}
		});
	}
	/**
	 * 用户选择适合的分类
	 */
	
	class ChooseCategoryAdapter extends BaseAdapter
	{
		ArrayList<AllCourseCategoryData> mList ;
		private Context mContext;
		private int selectedPosition = -1;// 选中的位置
		public ChooseCategoryAdapter(Context mContext,
				ArrayList<AllCourseCategoryData> mList) {
			super();
			this.mContext = mContext;
			this.mList = mList;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the category, so a caller of getItem gets an
			// Integer.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled. A new view gets a HolderView stored in its tag, a reused view
			// gets its holder back from that tag, and the fields below are then rebound for this
			// position.
			HolderView holder = null;
			View view = convertView;
			if(view==null){
				holder = new HolderView();
				LayoutInflater mInflater = LayoutInflater.from(mContext);
				view = mInflater.inflate(R.layout.aty_moresub_list_sub, null);
				holder.sub_ll = (RelativeLayout) view.findViewById(R.id.moresub_sub_ll);
				holder.imgId = (ImageView) view.findViewById(R.id.moresub_sub_img);
				holder.bigType = (TextView) view.findViewById(R.id.moresub_sub_bigtype_txt);
				holder.moreSub_sub_gv = (GridView) view.findViewById(R.id.moresub_sub_gv);
				view.setTag(holder);
			}else {
				holder = (HolderView) convertView.getTag();
			}
			AllCourseCategoryData aData = mList.get(position);
			String cName = aData.getKnowledgeName();
			// A category whose name is null has its sub_ll block hidden. A recycled row is made
			// visible again when its next category has a name.
			if(null!=cName){
				holder.bigType.setText(cName);
				holder.sub_ll.setVisibility(View.VISIBLE);
			}else {
				holder.sub_ll.setVisibility(View.GONE);
			}
			// The image is requested on each bind, which replaces the picture a recycled row
			// showed.
			ImageLoader.getInstance().displayImage(mList.get(position).getImgpath(), holder.imgId);
			ArrayList<ThreeLevelClassificationData> threeLevelClassification = aData.getThreeLevelClassification();
			// When the category has no third-level list, the grid is emptied so a recycled row
			// does not keep the grid adapter of whatever category it showed before.
			if(null!=threeLevelClassification){
				// The grid adapter gets the third-level list and the category id.
				gridAdapter = new LessonCategoryGridAdapter(threeLevelClassification, mContext,mList.get(position).getId());
				holder.moreSub_sub_gv.setAdapter(gridAdapter);
			}else {
				holder.moreSub_sub_gv.setAdapter(null);
			}
			holder.moreSub_sub_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				}
			});
			// Listeners are set again on each bind and capture the final position, so a recycled
			// row opens the category it shows now. Both clicks send the same extras: kId, kName,
			// the third-level list and flag 0.
			holder.sub_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, SecondLessonCategoryActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("kId", mList.get(position).getId());
					bundle.putString("kName", mList.get(position).getKnowledgeName());
					// putSerializable stores the ArrayList as a Serializable, so its elements must
					// also be Serializable when the intent is delivered.
					bundle.putSerializable("threelevelClassification", mList.get(position).getThreeLevelClassification());
					bundle.putInt("flag", 0);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
			// Same target and extras as the sub_ll click, so tapping the name behaves like tapping
			// the block.
			holder.bigType.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, SecondLessonCategoryActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("kId", mList.get(position).getId());
					bundle.putString("kName", mList.get(position).getKnowledgeName());
					bundle.putSerializable("threelevelClassification", mList.get(position).getThreeLevelClassification());
					bundle.putInt("flag", 0);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
			return view;
		}
	}
	
	/*视图占位符*/
	class HolderView {
		RelativeLayout sub_ll;
		ImageView imgId;
		GridView moreSub_sub_gv;
		TextView  bigType;
		TextView chooseCircleName;
		ImageView categoryImage;
		LinearLayout layoutItem;

	}
	/**
	 * 获取所有的课程分类
	 */
		public void requestAllCategoryCourse() {
			HttpConfig config = new HttpConfig();
			KJHttp http = new KJHttp(config);
			http.cleanCache();
			HttpParams params = new HttpParams();
			SharedPreferences share = getSharedPreferences("userInfo", MODE_PRIVATE);
			String session_key = share.getString("sessionkey", "0");
			
			params.put("token", session_key);
			
			http.post("https://www.nursing-course.example/app/lesson/doFindLessonCategory", params, new HttpCallBack() {
				@SuppressWarnings("unchecked")
				public void onSuccess(String t) {
					super.onSuccess(t);
					Gson gson = new Gson();
					// A body that is not a JSON array (an error reply, text) leaves the list as
					// it is.
					JsonArray array;
					try {
						array = new JsonParser().parse(t).getAsJsonArray();
					} catch (JsonParseException | IllegalStateException e) {
						return;
					}
					ArrayList<AllCourseCategoryData> courseCategories = new ArrayList<AllCourseCategoryData>();
					// An empty array sets no adapter, so on the first load the list stays blank.
					if (null!=array&&array.size()>0) {
					for (JsonElement data : array) {
						// Each element is mapped on its own into AllCourseCategoryData, so the
						// reply must be an array of category objects.
						courseCategories.add(gson.fromJson(data, AllCourseCategoryData.class));
					}
					
					 // The new adapter replaces the whole list with this reply's rows.
					 mAdapter = new ChooseCategoryAdapter(CourseCategoryIndexActivity.this, courseCategories);
					categoryListView.setAdapter(mAdapter);
					}
				}
				// A failed load shows nothing and leaves the list as it was.
				public void onFailure(int errorNo, String strMsg) {
					super.onFailure(errorNo, strMsg);
				}
			});
	}

		/**
		 * Only passes through to the base class.
		 */
		@Override
		protected void onDestroy() {
			super.onDestroy();
		}
}
