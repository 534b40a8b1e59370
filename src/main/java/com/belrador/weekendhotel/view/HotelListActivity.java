/*
 * Shows the hotels around one attraction, read from the local database by the intent's "id" extra,
 * as a ViewPager with one ListView page per hotel type the server reports. Every load goes through
 * getData, which sends the district, attraction, type, sort, order and Featured codes with a start
 * offset taken from that type's adapter. On the first reply its success handler builds the pages
 * and tab bars; on later replies it only updates tabs, the count text and the filter list, and
 * then initListView appends the rows. Paging is driven by ScrollListener, type changes by the tab
 * bars and MyPageLisitener, and the sort and filter popups change the shared sort, order and
 * featured strings before reloading.
 */
package com.belrador.weekendhotel.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mobclick.android.MobclickAgent;
import com.belrador.weekendhotel.R;
import com.belrador.weekendhotel.adapter.HotelAdapter;
import com.belrador.weekendhotel.adapter.HotelFilterAdapter;
import com.belrador.weekendhotel.db.AttractionDao;
import com.belrador.weekendhotel.entity.AttractionEntity;
import com.belrador.weekendhotel.entity.FeaturedEntity;
import com.belrador.weekendhotel.entity.HotelListEntity;
import com.belrador.weekendhotel.entity.HotelListResultEntity;
import com.belrador.weekendhotel.entity.HotelListTypeEntity;
import com.belrador.weekendhotel.utils.D;
import com.belrador.weekendhotel.utils.LoadingDialog;
import com.belrador.weekendhotel.utils.MyDialog;
import com.belrador.weekendhotel.utils.MyDialogListener;
import com.belrador.weekendhotel.utils.MyUtils;
import com.belrador.weekendhotel.utils.UIHelper;
import com.belrador.weekendhotel.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Hashtable;

@SuppressLint({ "NewApi", "ValidFragment" })
public class HotelListActivity extends Activity implements OnClickListener {

	// Loading dialog shown by each non-paging getData call and dismissed by both of its response
	// callbacks.
	private LoadingDialog dialog;
	private LinearLayout sort_rl, filter;
	private LinearLayout back;
	// Tab bars. Index i in bars, titles and lines matches the i-th entry of the server's
	// TypeItems, and there are only ten of each.
	private LinearLayout bar1, bar2, bar3, bar4, bar5, bar6, bar7, bar8, bar9,
			bar10;
	private ArrayList<LinearLayout> bars;
	private TextView title, hotelNum;
	private TextView title1, title2, title3, title4, title5, title6, title7,
			title8, title9, title10;
	private ArrayList<TextView> titles;
	private View line1, line2, line3, line4, line5, line6, line7, line8, line9,
			line10;
	private ArrayList<View> lines;
	private ViewPager vp;
	private LinearLayout layout_bar;
	// Type ID of the page in view. The first request sends "0", and each reply's Type then
	// replaces it.
	private String curTypeID = "0";

	// One HotelAdapter per type ID, created on first use by GetHotelAdapter. Its entitys list
	// holds the rows shown and also gives the paging offset.
	private Hashtable<String, HotelAdapter> dicAdapter = new Hashtable<String, HotelAdapter>();
	// One footer view per type, built once so the same object can later be removed again.
	private Hashtable<String, LinearLayout> dicFooters = new Hashtable<String, LinearLayout>();
	private Hashtable<String, ArrayList<HotelListResultEntity>> dicHotelLists = new Hashtable<String, ArrayList<HotelListResultEntity>>();

	// cityId is sent as "districtid" and attId as "attraction" with every request.
	private String cityId, attId;// 城区id，景点id
	// The attraction's coordinates go to each HotelAdapter; the request itself sends "0" for lat
	// and lng.
	private double latitude;
	private double longtitude;
	// Cleared once a reply ends the list, and set back to true by every non-paging load.
	private boolean hasMoreData = true;
	// a page or list request is on its way
	private boolean isLoading = false;
	// Page size, sent as "count" and compared with the reply's size to decide whether another page
	// may follow.
	private int pageNum = 20;
	// Last parsed reply. initListView reads its rows and counts, and onPageSelected reads its type
	// menu.
	private HotelListEntity hotels;

	// Sort, order and feature-filter codes sent with each request; changing tabs sets all three
	// back to "0".
	private String sort = "0", order = "0", featured = "0";
	// Features of the selected type. The filter popup lists them, and OnItemListener indexes them
	// by row position.
	private ArrayList<FeaturedEntity> featureds = new ArrayList<FeaturedEntity>();
	private HotelFilterAdapter filterAdapter;
	// Pager pages, one inflated hotellist_list view per type, whose ListView is tagged with that
	// type's ID.
	private ArrayList<View> vpListView = new ArrayList<View>();
	// True until the first successful reply has built the pages.
	private boolean isFirst = true;
	// title_f holds the chosen feature names joined for the count text.
	private String thisSort, thisOrder, title_f;
	// When true the count text shows title_f instead of the type name; set by the filter popup,
	// cleared by a tab change.
	private boolean isTitle = false;
	// IDs of checked features. The filter adapter receives this same list object, so its toggles
	// change it directly.
	private ArrayList<String> checkList = new ArrayList<String>();
	// loopj reaches its response handlers only through weak references; held here, no answer is
	// lost when the collector runs before it arrives
	private ArrayList<AsyncHttpResponseHandler> handlers = new ArrayList<AsyncHttpResponseHandler>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hotellist_main);
		// The width is kept in a static field and measured only while it is still 0.
		if (Utils.screenWidth == 0) {
			Utils.screenWidth = getWindowManager().getDefaultDisplay()
					.getWidth();
		}
		findView();
		dialog = LoadingDialog.createDialog(this);
		// First load with type "0"; being non-paging it shows the loading dialog.
		getData(false, "0");
	}

	private void findView() {
		AttractionDao dao = new AttractionDao(this);
		// Uses the first attraction the DAO returns for the intent's id, so that list must not be
		// empty.
		AttractionEntity entity = dao.getAttractionsById(
				getIntent().getStringExtra("id")).get(0);
		dao.close();

		cityId = entity.DistrictID;
		attId = entity.ID;
		latitude = entity.Glat;
		longtitude = entity.Glon;

		title = (TextView) findViewById(R.id.hotellist_main_name);
		title.setText(entity.Name);
		hotelNum = (TextView) findViewById(R.id.hotellist_main_total);
		// The attraction's stored hotel count is shown until the first reply replaces the text.
		hotelNum.setText("全部酒店(" + entity.HotelCount + ")");

		back = (LinearLayout) findViewById(R.id.hotellist_main_back);
		back.setOnClickListener(this);
		vp = (ViewPager) findViewById(R.id.hotellist_main_viewpager);
		filter = (LinearLayout) findViewById(R.id.hotellist_main_filter);
		filter.setOnClickListener(this);
		sort_rl = (LinearLayout) findViewById(R.id.hotellist_main_sort);
		sort_rl.setOnClickListener(this);
		layout_bar = (LinearLayout) findViewById(R.id.hotellist_main_bar);
		// The order of adding fixes the index that ties each bar to a TypeItems entry.
		bars = new ArrayList<LinearLayout>();
		bar1 = (LinearLayout) findViewById(R.id.hotellist_main_actionbar1);
		bar2 = (LinearLayout) findViewById(R.id.hotellist_main_actionbar2);
		bar3 = (LinearLayout) findViewById(R.id.hotellist_main_actionbar3);
		bar4 = (LinearLayout) findViewById(R.id.hotellist_main_actionbar4);
		bar5 = (LinearLayout) findViewById(R.id.hotellist_main_actionbar5);
		bar6 = (LinearLayout) findViewById(R.id.hotellist_main_actionbar6);
		bar7 = (LinearLayout) findViewById(R.id.hotellist_main_actionbar7);
		bar8 = (LinearLayout) findViewById(R.id.hotellist_main_actionbar8);
		bar9 = (LinearLayout) findViewById(R.id.hotellist_main_actionbar9);
		bar10 = (LinearLayout) findViewById(R.id.hotellist_main_actionbar10);
		bars.add(bar1);
		bars.add(bar2);
		bars.add(bar3);
		bars.add(bar4);
		bars.add(bar5);
		bars.add(bar6);
		bars.add(bar7);
		bars.add(bar8);
		bars.add(bar9);
		bars.add(bar10);
		setClickListener();

		titles = new ArrayList<TextView>();
		title1 = (TextView) findViewById(R.id.hotellist_actionbar_title1);
		title2 = (TextView) findViewById(R.id.hotellist_actionbar_title2);
		title3 = (TextView) findViewById(R.id.hotellist_actionbar_title3);
		title4 = (TextView) findViewById(R.id.hotellist_actionbar_title4);
		title5 = (TextView) findViewById(R.id.hotellist_actionbar_title5);
		title6 = (TextView) findViewById(R.id.hotellist_actionbar_title6);
		title7 = (TextView) findViewById(R.id.hotellist_actionbar_title7);
		title8 = (TextView) findViewById(R.id.hotellist_actionbar_title8);
		title9 = (TextView) findViewById(R.id.hotellist_actionbar_title9);
		title10 = (TextView) findViewById(R.id.hotellist_actionbar_title10);
		titles.add(title1);
		titles.add(title2);
		titles.add(title3);
		titles.add(title4);
		titles.add(title5);
		titles.add(title6);
		titles.add(title7);
		titles.add(title8);
		titles.add(title9);
		titles.add(title10);

		lines = new ArrayList<View>();
		line1 = findViewById(R.id.hotellist_actionbar_select1);
		line2 = findViewById(R.id.hotellist_actionbar_select2);
		line3 = findViewById(R.id.hotellist_actionbar_select3);
		line4 = findViewById(R.id.hotellist_actionbar_select4);
		line5 = findViewById(R.id.hotellist_actionbar_select5);
		line6 = findViewById(R.id.hotellist_actionbar_select6);
		line7 = findViewById(R.id.hotellist_actionbar_select7);
		line8 = findViewById(R.id.hotellist_actionbar_select8);
		line9 = findViewById(R.id.hotellist_actionbar_select9);
		line10 = findViewById(R.id.hotellist_actionbar_select10);
		lines.add(line1);
		lines.add(line2);
		lines.add(line3);
		lines.add(line4);
		lines.add(line5);
		lines.add(line6);
		lines.add(line7);
		lines.add(line8);
		lines.add(line9);
		lines.add(line10);
	}

	// The ListView's tag is the type ID set when its page was inflated, so every call for one type
	// returns the same adapter and row list.
	public HotelAdapter GetHotelAdapter(ListView lv) {
		String typeId = (String) lv.getTag();
		if (!dicAdapter.containsKey(typeId)) {
			HotelAdapter adapter = new HotelAdapter(this, HotelListActivity.this, latitude,
					longtitude,lv);
			dicAdapter.put(typeId, adapter);
		}
		return dicAdapter.get(typeId);
	}

	// Hides every tab underline; the success handler then shows the one for the selected type.
	private void setBarDefaultState() {
		for (View view : lines) {
			view.setVisibility(View.GONE);
		}
	}

	private void setClickListener() {
		for (LinearLayout layout : bars) {
			layout.setOnClickListener(this);
		}
	}

	// Paging offset is the number of rows already held, e.g. 40 loaded rows send start=40; an
	// unknown type, or one just cleared, sends 0.
	private int GetStart(String typeId) {
		if (dicAdapter.containsKey(typeId)) {
			return dicAdapter.get(typeId).entitys.size();
		}
		return 0;
	}

	@SuppressLint("ResourceAsColor")
	private void getData(final boolean isPage, final String typeId) {
		// Set before sending, so the scroll listener will not request the same page a second time.
		isLoading = true;
		if (!isPage) {
			// Clearing happens before the params are built, so GetStart below returns 0 for a
			// fresh load.
			clearData(typeId);
			dialog.show();
			hasMoreData = true;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("districtid", cityId);
		// These search fields are always sent as "0"; only type, sort, order, start, count,
		// attraction and Featured vary.
		params.put("lat", "0");
		params.put("lng", "0");
		params.put("distance", "0");
		params.put("hotelId", "0");
		params.put("type", typeId);
		params.put("sort", sort);
		params.put("order", order);
		params.put("start", GetStart(typeId) + "");
		params.put("count", pageNum + "");
		params.put("checkin", "0");
		params.put("checkout", "0");
		params.put("nLat", "0");
		params.put("nLng", "0");
		params.put("sLat", "0");
		params.put("sLng", "0");
		params.put("valued", "0");
		params.put("tag", "0");
		params.put("maxPrice", "0");
		params.put("minPrice", "0");
		params.put("location", "0");
		params.put("zone", "0");
		params.put("brand", "0");
		params.put("attraction", attId);
		params.put("Featured", featured);

		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// A failure only clears isLoading and closes the dialog; hasMoreData and the
				// loaded rows are left as they were.
				isLoading = false;
				dialog.dismiss();
				MyUtils.showToast(HotelListActivity.this, "获得酒店失败！" + content);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				isLoading = false;
				D.largeLog("content" + content);
				Gson gson = new Gson();
				Type type = new TypeToken<HotelListEntity>() {
				}.getType();
				// The whole body is parsed; Type, menu.TypeItems, Result and TotalCount are read
				// below.
				hotels = gson.fromJson(content, type);
				// The type the reply is for becomes the current one, which is how the initial "0"
				// request learns its type.
				curTypeID = hotels.Type;

				ArrayList<HotelListTypeEntity> items = hotels.menu.TypeItems;
				D.d("items:" + items.size());

				// Integer.valueOf needs Type to be a numeric string.
				MobclickAgent.onEvent(HotelListActivity.this, "SetHotelType",
						Integer.valueOf(hotels.Type));
				setBarDefaultState();
				// 为每一个酒店类型设置listview
				ListView lv = new ListView(HotelListActivity.this);
				// The first reply builds the pager; later replies reuse its pages.
				if (isFirst) {
					int itemSize = items.size();
					// With several types, each TypeItems entry gets a visible bar, a title and its
					// own page.
					if (itemSize > 1) {// 有多个酒店类型
						int selected = 0;
						vpListView.clear();
						// 设置每个bar的名字
						layout_bar.setVisibility(View.VISIBLE);
						for (int i = 0; i < itemSize; i++) {
							HotelListTypeEntity item = items.get(i);
							bars.get(i).setVisibility(View.VISIBLE);
							titles.get(i).setText(item.TypeName);
							// The entry whose TypeID equals the reply's Type is the selected page:
							// its underline, count text and feature list are set.
							if (hotels.Type.equals(item.TypeID)) {
								// 设置类型条和酒店数量
								hotelNum.setText(hotels.TotalCount + "家"
										+ item.TypeName + "酒店");
								lines.get(i).setVisibility(View.VISIBLE);
								selected = i;
								// 设置筛选
								featureds.clear();
								featureds = item.FeaturedList;
								// The filter button works only when the selected type offers
								// features.
								if (featureds.size() > 0) {
									filter.setEnabled(true);
								} else {
									filter.setEnabled(false);
								}
							}
							final View view = LayoutInflater.from(
									HotelListActivity.this).inflate(
									R.layout.hotellist_list, null);
							view.findViewById(R.id.hotellist_main_lv).setTag(
									item.TypeID);
							vpListView.add(view);
						}

						vp.setAdapter(new MyAdapter(vpListView));
						// the page of the type the server chose, before any page change is heard
						vp.setCurrentItem(selected);
						vp.setOnPageChangeListener(new MyPageLisitener());
						lv = (ListView) vpListView.get(selected).findViewById(
								R.id.hotellist_main_lv);
						// Only the selected page gets a scroll listener here; others get one when
						// onPageSelected fires.
						lv.setOnScrollListener(new ScrollListener());

						lv.setLayoutAnimation(null);
						// Attaches that page's adapter with the footer trick so the footer can be
						// added after rows arrive.
						SetListAdapter(lv, hotels.Type);
					} else {// 只有一种酒店
						layout_bar.setVisibility(View.GONE);
						vp.setOnPageChangeListener(new MyPageLisitener());
						final View view = LayoutInflater.from(
								HotelListActivity.this).inflate(
								R.layout.hotellist_list, null);
						view.findViewById(R.id.hotellist_main_lv).setTag(
								hotels.Type);
						vpListView.add(view);

						vp.setAdapter(new MyAdapter(vpListView));
						lv = (ListView) vpListView.get(0).findViewById(
								R.id.hotellist_main_lv);
						lv.setOnScrollListener(new ScrollListener());
						lv.setLayoutAnimation(null);
						SetListAdapter(lv, hotels.Type);
						// The feature list comes from the only menu entry, if the menu has any.
						if (items.size() > 0) {
							featureds = items.get(0).FeaturedList;
							if (featureds.size() > 0) {
								filter.setEnabled(true);
							} else {
								filter.setEnabled(false);
							}
						}
					}
					isFirst = false;
				} else {
					// 设置每个bar的名字
					int size = items.size();
					for (int i = 0; i < size; i++) {
						HotelListTypeEntity item = items.get(i);
						bars.get(i).setVisibility(View.VISIBLE);
						titles.get(i).setText(item.TypeName);
						if (hotels.Type.equals(item.TypeID)) {
							lv = (ListView) vpListView.get(i).findViewById(
									R.id.hotellist_main_lv);
							// After a filter is applied the count reads the chosen feature names
							// with the total instead of the type name.
							if (isTitle && !title_f.equals("")) {
								hotelNum.setText("\"" + title_f + "\"("
										+ hotels.TotalCount + "家)");
							} else {
								hotelNum.setText(hotels.TotalCount + "家"
										+ item.TypeName + "酒店");
							}
							lines.get(i).setVisibility(View.VISIBLE);
							// 设置筛选
							featureds.clear();
							featureds = item.FeaturedList;
							if (featureds.size() > 0) {
								filter.setEnabled(true);
							} else {
								filter.setEnabled(false);
							}
						}
					}
				}
				// 初始化listview加载数据
				initListView(isPage, lv);
				dialog.dismiss();
			}
		};
		handlers.add(handler);
		client.get(Utils.HOTEL_URL, params, handler);
	}

	private void initListView(boolean isPage, ListView lv) {

		// For a non-paging load this list was emptied in getData, so after the loop it holds only
		// this reply's rows.
		ArrayList<HotelListResultEntity> lists = GetHotelAdapter(lv).entitys;
		for (HotelListResultEntity entity : hotels.Result) {
			lists.add(entity);
		}
		// Only an empty first page shows the "no data" dialog; an empty extra page ends paging
		// silently.
		if (hotels.Result.size() <= 0 && !isPage) {
			MyDialog.createDialog(HotelListActivity.this).setTitle("提示")
					.setMessage("没有数据！").setSureListener(new MyDialogListener() {
						@Override
						public void OnSureListener() {
							super.OnSureListener();
						}
					}).show();
		}
		// The footer stays only while a full page came back and the loaded total differs from
		// TotalCount. For example, 20 returned with 40 of 57 loaded keeps it; 17 returned sets
		// hasMoreData false and removes it. TotalCount must parse as an int.
		if (hotels.Result.size() == pageNum && GetHotelAdapter(lv).entitys.size() != Integer.parseInt(hotels.TotalCount)) {
			// The footer is added only once per list.
			if (lv.getFooterViewsCount() == 0) {
				lv.addFooterView(GetFooterView(hotels.Type));
			}
		} else {
			hasMoreData = false;
			lv.removeFooterView(GetFooterView(hotels.Type));
		}

		// Refreshes the list after rows and footer have changed.
		GetHotelAdapter(lv).notifyDataSetChanged();
	}

	// On older Android versions addFooterView is allowed only before setAdapter; adding and
	// removing a footer around setAdapter makes the list wrap its adapter, so initListView can add
	// the footer later.
	private void SetListAdapter(ListView lv, String typeId) {
		SetFooter(lv, typeId);
		lv.setAdapter(GetHotelAdapter(lv));
		RemoveFooter(lv, typeId);
	}

	// The footer is looked up by the reply's Type rather than by typeId.
	private void SetFooter(ListView lv, String typeId) {
		if (lv.getFooterViewsCount() == 0) {
			lv.addFooterView(GetFooterView(hotels.Type));
		}
	}

	private void RemoveFooter(ListView lv, String typeId) {
		if (lv.getFooterViewsCount() > 0) {
			lv.removeFooterView(GetFooterView(hotels.Type));
		}
	}

	// Built the first time per type: a progress bar and "loading" text centred in an outer layout.
	// Returning the same object lets removeFooterView find it later.
	private LinearLayout GetFooterView(String typeId) {
		if (!dicFooters.containsKey(typeId)) {
			LinearLayout layout = new LinearLayout(HotelListActivity.this);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			LayoutParams FFlayoutParams = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			LayoutParams mLayoutParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			ProgressBar progressBar = new ProgressBar(HotelListActivity.this);
			progressBar.setPadding(0, 0, 15, 0);
			layout.addView(progressBar, mLayoutParams);
			TextView textView = new TextView(HotelListActivity.this);
			textView.setText("加载中...");
			textView.setGravity(Gravity.CENTER_VERTICAL);
			layout.addView(textView, FFlayoutParams);
			layout.setGravity(Gravity.CENTER);
			LinearLayout listFooter = new LinearLayout(HotelListActivity.this);
			listFooter.addView(layout, mLayoutParams);
			listFooter.setGravity(Gravity.CENTER);
			dicFooters.put(typeId, listFooter);
		}
		return dicFooters.get(typeId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hotellist_main_back:
			back();
			break;
		case R.id.hotellist_main_filter:
			showFilterMenu();
			break;
		case R.id.hotellist_main_sort:
			showSortMenu();
			break;
		default:
			// A tab click counts only when its underline is hidden, i.e. it is not the current
			// tab. It resets sort, order and filter and moves the pager; the reload comes from
			// onPageSelected.
			for (int i = 0; i < bars.size(); i++) {
				if (v == bars.get(i)) {
					if (lines.get(i).getVisibility() != View.VISIBLE) {
						sort = "0";
						order = "0";
						featured = "0";
						isTitle = false;
						vp.setCurrentItem(i);
						checkList.clear();
					}
				}
			}
			break;
		}
	}

	// The popup lists the current type's features. The adapter shares checkList, so toggles made
	// in OnItemListener persist across popups until a tab change clears them.
	private void showFilterMenu() {
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = mLayoutInflater.inflate(
				R.layout.hotellist_main_menu_filter, null);
		final PopupWindow menu = new PopupWindow(view,
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
		ImageView close = (ImageView) view
				.findViewById(R.id.hotellist_main_menu_close);
		ListView lv = (ListView) view.findViewById(R.id.hotellist_main_menu_lv);
		lv.setOnItemClickListener(new OnItemListener());

		filterAdapter = new HotelFilterAdapter(HotelListActivity.this,
				featureds);
		filterAdapter.checkList = checkList;
		lv.setAdapter(filterAdapter);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.dismiss();
			}
		});
		Button sure = (Button) view.findViewById(R.id.hotellist_main_menu_sure);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked IDs are joined with commas, e.g. ["3", "7"] gives "3,7"; an empty
				// selection gives "".
				int size = filterAdapter.checkList.size();
				StringBuffer sb = new StringBuffer();
				int i;
				for (i = 0; i < size; i++) {
					sb.append(filterAdapter.checkList.get(i));
					if (i != size - 1) {
						sb.append(",");
					}
				}
				featured = sb.toString();
				checkList = filterAdapter.checkList;

				// Names are joined in checkList order with "、", e.g. IDs 3 and 7 named A and B
				// give "A、B".
				StringBuffer name = new StringBuffer();
				i = 0;
				int len = checkList.size();
				for (; i < len; i++) {
					for (FeaturedEntity f : featureds) {
						if (f.ID.equals(checkList.get(i))) {
							name.append(f.Name);
						}
					}
					if (i != len -1) {
						name.append("、");
					}
				}
				title_f = name.toString();
				isTitle = true;
				// Reloads the current type from its first row with the new filter.
				getData(false, curTypeID);
				menu.dismiss();
			}
		});
		menu.setAnimationStyle(R.style.menu_show);
		menu.setFocusable(true);
		menu.setBackgroundDrawable(getResources().getDrawable(R.color.white));
		menu.setOutsideTouchable(true);
		menu.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		menu.update();
		// Dims the activity window behind the popup to half opacity.
		UIHelper.SetWindowAlpha(menu, getWindow(), 0.5f);
	}

	// Requests the next page when a list stops scrolling with its last data row in view.
	private class ScrollListener implements OnScrollListener {
		private int lastPosition;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// One past the last visible position, e.g. first 15 with 6 visible gives 21. With 20
			// rows plus the footer in view this is at least the adapter's 20 rows, so the check
			// below passes.
			lastPosition = firstVisibleItem + visibleItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// hasMoreData is one flag shared by all pages. Any non-paging load sets it back to
			// true. No page is asked for while a request is still on its way.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
					&& lastPosition >= GetHotelAdapter((ListView) view)
							.getCount() && hasMoreData && !isLoading) {
				Log.e("test", "加载了...");
				// The view's tag names the page's type, so the page is appended to that type's
				// adapter.
				getData(true,(String) view.getTag());
			}
		}
	}

	// Empties that type's rows so the next request starts at offset 0; an unknown type has nothing
	// to clear.
	private void clearData(String typeId) {
		if (dicAdapter.containsKey(typeId)) {
			dicAdapter.get(typeId).entitys.clear();
		}

	}

	// Pager adapter over a fixed list of page views; each page's key object is its view, so
	// isViewFromObject compares by identity.
	class MyAdapter extends PagerAdapter {
		public ArrayList<View> enitys;

		public MyAdapter(ArrayList<View> entitys) {
			this.enitys = entitys;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(enitys.get(position));
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return enitys.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(enitys.get(position), 0);
			return enitys.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No state is saved, so nothing is restored for the pager.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

	}

	class MyPageLisitener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Page positions follow the order of the last reply's TypeItems, so the position picks
			// that entry's type.
			curTypeID = hotels.menu.TypeItems.get(position).TypeID;
			ListView lv = (ListView) vpListView.get(position).findViewById(
					R.id.hotellist_main_lv);
			// Each selected page gets a fresh scroll listener so it can page on its own.
			lv.setOnScrollListener(new ScrollListener());
			// The adapter is found by the list's tag, so this attaches the page's own adapter.
			SetListAdapter(lv, hotels.Type);

			// Leaving a type drops its sort and filter, then reloads the new type from row 0.
			sort = "0";
			order = "0";
			featured = "0";
			isTitle = false;
			checkList.clear();
			getData(false, curTypeID);
		}
	}

	// Four choices map to (sort, order): first ("0","0"), second ("1","0"), third ("1","1"),
	// fourth ("2","0").
	private void showSortMenu() {
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = mLayoutInflater.inflate(
				R.layout.hotellist_main_menu_sort, null);
		final PopupWindow menu = new PopupWindow(view,
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, false);
		ImageView close = (ImageView) view
				.findViewById(R.id.hotellist_main_menu_sort_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.dismiss();
			}
		});
		final ImageView firstCheck = (ImageView) view
				.findViewById(R.id.hotellist_main_menu_sort_first);
		final ImageView secondCheck = (ImageView) view
				.findViewById(R.id.hotellist_main_menu_sort_second);
		final ImageView thirdCheck = (ImageView) view
				.findViewById(R.id.hotellist_main_menu_sort_third);
		final ImageView fourthCheck = (ImageView) view
				.findViewById(R.id.hotellist_main_menu_sort_fourth);
		// thisSort and thisOrder hold the pending choice and are copied to sort and order only on
		// confirm.
		thisSort = sort;
		thisOrder = order;
		// Marks the check of the currently applied choice when the popup opens.
		if (thisSort.equals("0")) {
			firstCheck.setVisibility(View.VISIBLE);
		} else if (thisSort.equals("1")) {
			if (order.equals("0")) {
				secondCheck.setVisibility(View.VISIBLE);
			} else {
				thirdCheck.setVisibility(View.VISIBLE);
			}
		} else {
			fourthCheck.setVisibility(View.VISIBLE);
		}

		RelativeLayout first = (RelativeLayout) view
				.findViewById(R.id.hotellist_main_menu_sort_first_rl);
		first.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Analytics events send 0, 2 and 3 for the first three choices; the fourth sends
				// none.
				MobclickAgent.onEvent(HotelListActivity.this, "SetHotelSort",
						0);
				thisSort = "0";
				thisOrder = "0";
				firstCheck.setVisibility(View.VISIBLE);
				secondCheck.setVisibility(View.INVISIBLE);
				thirdCheck.setVisibility(View.INVISIBLE);
				fourthCheck.setVisibility(View.INVISIBLE);
			}
		});
		RelativeLayout second = (RelativeLayout) view
				.findViewById(R.id.hotellist_main_menu_sort_second_rl);
		second.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				thisSort = "1";
				thisOrder = "0";
				MobclickAgent.onEvent(HotelListActivity.this, "SetHotelSort",
						2);
				firstCheck.setVisibility(View.INVISIBLE);
				secondCheck.setVisibility(View.VISIBLE);
				thirdCheck.setVisibility(View.INVISIBLE);
				fourthCheck.setVisibility(View.INVISIBLE);
			}
		});
		RelativeLayout third = (RelativeLayout) view
				.findViewById(R.id.hotellist_main_menu_sort_third_rl);
		third.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				thisSort = "1";
				thisOrder = "1";
				MobclickAgent.onEvent(HotelListActivity.this, "SetHotelSort",
						3);
				firstCheck.setVisibility(View.INVISIBLE);
				secondCheck.setVisibility(View.INVISIBLE);
				thirdCheck.setVisibility(View.VISIBLE);
				fourthCheck.setVisibility(View.INVISIBLE);
			}
		});
		RelativeLayout fourth = (RelativeLayout) view
				.findViewById(R.id.hotellist_main_menu_sort_fourth_rl);
		fourth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				thisSort = "2";
				thisOrder = "0";
				firstCheck.setVisibility(View.INVISIBLE);
				secondCheck.setVisibility(View.INVISIBLE);
				thirdCheck.setVisibility(View.INVISIBLE);
				fourthCheck.setVisibility(View.VISIBLE);
			}
		});
		Button sure = (Button) view
				.findViewById(R.id.hotellist_main_menu_sure);
		// Only confirming copies the pending choice and reloads; closing keeps the old sort.
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.dismiss();
				sort = thisSort;
				order = thisOrder;
				getData(false, curTypeID);
			}
		});

		// Dims the window behind the popup to half opacity, as the filter popup does.
		UIHelper.SetWindowAlpha(menu, getWindow(), 0.5f);

		menu.setAnimationStyle(R.style.menu_show);
		menu.setBackgroundDrawable(getResources().getDrawable(R.color.white));
		menu.setFocusable(true);
		menu.setOutsideTouchable(true);
		menu.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		menu.update();
	}

	class OnItemListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Row position indexes featureds, the same list the filter adapter was built with, and
			// toggles that feature's ID.
			ImageView check = (ImageView) view
					.findViewById(R.id.hotellist_main_menu_item_check);
			String featuredId = featureds.get(position).ID;
			if (filterAdapter.checkList.contains(featuredId)) {
				filterAdapter.checkList.remove(featuredId);
				check.setVisibility(View.INVISIBLE);
			} else {
				filterAdapter.checkList.add(featuredId);
				check.setVisibility(View.VISIBLE);
			}
			filterAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes with the exit animation, and the key is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		finish();
		MyUtils.animExit(HotelListActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics session tracking follows the activity's pause and resume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
