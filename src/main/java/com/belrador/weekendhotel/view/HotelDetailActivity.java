/*
 * Shows one hotel. It requests the hotel's detail JSON for a check-in and a check-out day, parses
 * it with Gson into a HotelDetailEntiy, and fills the title, picture, address, description,
 * featured-service grid, reviews, score bars and booking rows from it. The stay is held in the
 * start and end DateEntity fields, whose year is offset by 1900 and whose month starts at 1;
 * findView sets a default weekend before the first request reads them. A popup calendar edits the
 * stay through checkDate, a sorted list of up to two local-midnight timestamps. Confirming it
 * replaces start and end and refetches with isFresh set, which rebuilds only the booking rows.
 * Taps on the sections open the map, description, gallery, review-list or booking screens, passing
 * fields of detail in the intents.
 */
package com.belrador.weekendhotel.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mobclick.android.MobclickAgent;
import com.belrador.weekendhotel.R;
import com.belrador.weekendhotel.adapter.CalendarAdapter;
import com.belrador.weekendhotel.core.AsyncImageLoader;
import com.belrador.weekendhotel.core.AsyncImageLoader.ImageCallback;
import com.belrador.weekendhotel.core.StringUtils;
import com.belrador.weekendhotel.entity.DateEntity;
import com.belrador.weekendhotel.entity.FeaturedEntity;
import com.belrador.weekendhotel.entity.HotelDetailEntiy;
import com.belrador.weekendhotel.entity.OTAInfoEntity;
import com.belrador.weekendhotel.entity.ReviewResultEntity;
import com.belrador.weekendhotel.utils.D;
import com.belrador.weekendhotel.utils.LoadingDialog;
import com.belrador.weekendhotel.utils.MyUtils;
import com.belrador.weekendhotel.utils.TaskImageLoad;
import com.belrador.weekendhotel.utils.TaskParam;
import com.belrador.weekendhotel.utils.UIHelper;
import com.belrador.weekendhotel.utils.Utils;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * The calendar builds SimpleDateFormat objects without a locale for its numeric yyyy-MM-dd
 * pattern, which is why this lint check is suppressed.
 */
@SuppressLint("SimpleDateFormat")
public class HotelDetailActivity extends Activity implements OnClickListener {

	/**
	 * Passed in the launching intent under "id". It is sent with each detail request and is parsed
	 * as an integer when a booking row is tapped.
	 */
	private String id;//酒店id
	/**
	 * True while every booking row is shown; setBookUI resets it to false and the expander in
	 * onClick toggles it.
	 */
	private boolean isShow = false;
	/**
	 * Static, so every instance of this activity shares it. getCalendarStartDate changes it in
	 * place, and it becomes the first cell of the calendar grid, a Sunday.
	 */
	public static Calendar calStartDate = Calendar.getInstance();//当前显示的日历
	
	//代表入住和离开时间
	private DateEntity start = new DateEntity();
	/**
	 * Both fields store the year as years since 1900 and the month from 1; getData and the booking
	 * URLs add the 1900 back.
	 */
	private DateEntity end = new DateEntity();
	//此变量用于选择时间时
	private ArrayList<Long> checkDate = new ArrayList<Long>();
	/**
	 * checkDate above holds zero, one or two local-midnight millis in ascending order. count is
	 * the week offset for the next-weekend button: zero picks the weekend after this one, each
	 * press adds a week, and the this-weekend button sets it back to zero.
	 */
	private int count = 0;//周末计数
	
	private TextView title;//酒店名
	
	
	
	private AsyncImageLoader asyncImageLoader;//异步加载类
	/**
	 * Replaced by every successful response; the section click handlers and goToReview read it.
	 */
	private HotelDetailEntiy detail;//酒店详细信息
	
	private LinearLayout back;//返回
	private LinearLayout address_ll;
	private LinearLayout info_ll;//简介LinearLayout
	private LinearLayout review;//点评LinearLayout
	private LinearLayout featured_ll;//特色服务
	private LinearLayout bookLayout;//预订LinearLayout,父布局
	private LinearLayout bookMore;//预订中更多LinearLayout
	private LinearLayout date_ll;
	private ImageView picture;//简介中图片
	private Button all_review;//所有点评
	private TextView address_tv;
	private TextView info_tv;//简介中tv
	private TextView picNum;//简介中共几个图片
	private TextView bookMore_tv;//预订如果多于2个，是折叠还是展开
	private TextView date_start,date_end;
	private ImageView bookMore_tv_img;//图片转换
	
	private LinearLayout score_ll;//评分
	private RelativeLayout one_ll;
	private RelativeLayout two_ll;
	private RelativeLayout three_ll;
	private RelativeLayout four_ll;
	private RelativeLayout five_ll;
	private TextView one_tv;
	private TextView two_tv;
	private TextView three_tv;
	private TextView four_tv;
	private TextView five_tv;
	private TextView one_p;
	private TextView two_p;
	private TextView three_p;
	private TextView four_p;
	private TextView five_p;
	private TextView avg_score;//平均分
	private TextView review_total;//总点评
	
	/**
	 * One container per booking row, in the order of sortList; onClick hides or shows them by
	 * index against showNum.
	 */
	private ArrayList<LinearLayout> item;//预订LinearLayout
	
	/**
	 * Number of booking rows left visible when folded, one or two, as chosen by setOTAInfoUI.
	 */
	private int showNum;//预定多于2个折叠规则，最多显示数目

	private LoadingDialog dialog;//加载框
	// loopj reaches its response handlers only through weak references; held here, no answer is
	// lost when the collector runs before it arrives
	private ArrayList<AsyncHttpResponseHandler> handlers = new ArrayList<AsyncHttpResponseHandler>();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hotel_detail);
		
		asyncImageLoader = new AsyncImageLoader();//异步下载图片
		
		// The screen width is cached in Utils and measured only while it is still zero; findView
		// needs it to size the picture.
		if(Utils.screenWidth==0){
			Utils.screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		}
		
		id = getIntent().getStringExtra("id");
		
		// findView must run first because it sets the default start and end that getData sends.
		// The dialog must also exist before getData shows it.
		findView();
		dialog = LoadingDialog.createDialog(this);//加载框
		
		getData(false);//获得酒店详细数据
		
		MobclickAgent.onEvent(this, "HotelDetail");
	}

	/**
	 * Binds the views and their listeners, fixes the picture height, and picks the default stay
	 * that the date labels show.
	 */
	private void findView(){
		back = (LinearLayout)findViewById(R.id.hotel_detail_back);
		back.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				back();
			}
		});
		title = (TextView)findViewById(R.id.hotel_detail_title);
		bookLayout = (LinearLayout)findViewById(R.id.hotel_detail_book_ll);
		bookMore = (LinearLayout)findViewById(R.id.hotel_detail_book_more);
		bookMore.setOnClickListener(this);
		bookMore_tv = (TextView)findViewById(R.id.hotel_detail_book_more_tv);
		bookMore_tv_img = (ImageView)findViewById(R.id.hotel_detail_book_more_tv_img);
		
		picture = (ImageView)findViewById(R.id.hotel_detail_image);//此图原比例是640*310
		picture.setOnClickListener(this);
		LayoutParams linerParams = picture.getLayoutParams(); //取控件picture当前的布局参数
		// Keeps the 640 by 310 ratio at full width; at 720 px the integer math gives 720*310/640 =
		// 348 px.
		linerParams.height = Utils.screenWidth*310/640;// 控件的强制高度 
		picture.setLayoutParams(linerParams); //使设置好的布局参数应用到控件picture
		
		picNum = (TextView)findViewById(R.id.hotel_detail_image_num);
		
		address_tv = (TextView)findViewById(R.id.hotel_detail_location_info);
		address_ll = (LinearLayout)findViewById(R.id.hotel_detail_location_ll);
		address_ll.setOnClickListener(this);
		
		info_tv = (TextView)findViewById(R.id.hotel_detail_info_info);
		info_ll = (LinearLayout)findViewById(R.id.hotel_detail_info_ll);
		info_ll.setOnClickListener(this);
		
		review = (LinearLayout)findViewById(R.id.hotel_detail_review);
		all_review = (Button)findViewById(R.id.hotel_detail_review_more);
		all_review.setOnClickListener(this);
		
		featured_ll = (LinearLayout)findViewById(R.id.hotel_detail_featured);
		
		//评分及条形图
		score_ll = (LinearLayout)findViewById(R.id.hotel_detail_score_ll);
		one_ll = (RelativeLayout)findViewById(R.id.hotel_detail_one_ll);
		one_ll.setOnClickListener(this);
		two_ll = (RelativeLayout)findViewById(R.id.hotel_detail_two_ll);
		two_ll.setOnClickListener(this);
		three_ll = (RelativeLayout)findViewById(R.id.hotel_detail_three_ll);
		three_ll.setOnClickListener(this);
		four_ll = (RelativeLayout)findViewById(R.id.hotel_detail_four_ll);
		four_ll.setOnClickListener(this);
		five_ll = (RelativeLayout)findViewById(R.id.hotel_detail_five_ll);
		five_ll.setOnClickListener(this);
		one_tv = (TextView)findViewById(R.id.hotel_detail_one);
		two_tv = (TextView)findViewById(R.id.hotel_detail_two);
		three_tv = (TextView)findViewById(R.id.hotel_detail_three);
		four_tv = (TextView)findViewById(R.id.hotel_detail_four);
		five_tv = (TextView)findViewById(R.id.hotel_detail_five);
		one_p = (TextView)findViewById(R.id.hotel_detail_one_p);
		two_p = (TextView)findViewById(R.id.hotel_detail_two_p);
		three_p = (TextView)findViewById(R.id.hotel_detail_three_p);
		four_p = (TextView)findViewById(R.id.hotel_detail_four_p);
		five_p = (TextView)findViewById(R.id.hotel_detail_five_p);
		avg_score = (TextView)findViewById(R.id.hotel_detail_total_score);
		review_total = (TextView)findViewById(R.id.hotel_detail_total_review_num);
		
		date_ll = (LinearLayout)findViewById(R.id.hotel_detail_date_ll);
		date_ll.setOnClickListener(this);
		date_start = (TextView)findViewById(R.id.hotel_detail_date_start);
		date_end = (TextView)findViewById(R.id.hotel_detail_date_end);
		
		//默认入住，离开时间
		Date d1 = getSaturdayOfWeek();
		// d1 is this week's Saturday, with weeks starting on Sunday, at the current time of day.
		// From Sunday to Friday it still lies ahead, so the stay runs from that Saturday to the
		// Sunday after; on a Wednesday, for example, Saturday is 3 days away and Sunday 4. Once
		// the current time is past d1, start and end are both the next Sunday.
		if(getCurrentDate().getTime()>d1.getTime()){
			Date d2 = getSundayOfWeek();
			start.year = d2.getYear();start.month = d2.getMonth()+1;start.day = d2.getDate();
			end.year = start.year;end.month = start.month;end.day = start.day;
			date_start.setText("入住："+start.toString());
			date_end.setText("离店："+end.toString());
		}else{
			Date d3 = getSundayOfWeek();
			start.year = d1.getYear();start.month = d1.getMonth()+1;start.day = d1.getDate();
			end.year = d3.getYear();end.month = d3.getMonth()+1;end.day = d3.getDate();
		}
		date_start.setText("入住："+start.toString());
		date_end.setText("离店："+end.toString());
	}
	
	/**
	 * 获得酒店详细数据
	 * @param isFresh
	 */
	private void getData(final boolean isFresh){
		// Requests the detail for id and the current stay. checkin and checkout are sent as
		// year-month-day without zero padding, so month 3 and day 7 end in "-3-7". The handler is
		// kept in handlers, and the dialog is closed on failure and at the end of success.
		dialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("checkin", start.year+1900+"-"+start.month+"-"+start.day);
		params.put("checkout", end.year+1900+"-"+end.month+"-"+end.day);
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dialog.dismiss();
				MyUtils.showToast(HotelDetailActivity.this, "酒店详细获得失败！");
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Gson gson = new Gson();
				Type type = new TypeToken<HotelDetailEntiy>(){}.getType();
				// The whole response replaces detail, on a date refresh as well.
				detail = gson.fromJson(content, type);
				D.largeLog(content);
				// A date refresh rebuilds only the booking rows. The other sections append views
				// without clearing, so calling them again would add a second copy.
				if(isFresh){
					setOTAInfoUI();//设置预订来源
				}else{
					//设置标题
					title.setText(detail.hotel.Name);
					//设置图片
					TaskParam param = new TaskParam();
					// The URL is set as the picture's tag and is also given to the load task and
					// to asyncImageLoader.
					param.setUrl(detail.hotel.Picture);
					picture.setTag(detail.hotel.Picture);
					TaskImageLoad task = new TaskImageLoad(picture, param);
					task.execute();
					
					Drawable drawable = asyncImageLoader.loadDrawable(detail.hotel.Picture, new ImageCallback(){
						@Override
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							picture.setImageDrawable(imageDrawable);
						}
					});
					// A non-null result is shown at once; otherwise the callback above sets the
					// drawable when it arrives.
					if(drawable!=null){
						picture.setImageDrawable(drawable);
					}
					//设置图片数
					picNum.setText("共"+detail.hotel.PictureCount+"张图片");
					// PictureCount is a string. Exactly "0" disables the picture, so tapping it
					// cannot open the gallery.
					if(detail.hotel.PictureCount.equals("0"))
						picture.setEnabled(false);
					setOTAInfoUI();//设置预订
					//设置地址
					address_tv.setText(detail.hotel.Address);
					//简介
					if(detail.hotel.Description==null)
						info_ll.setVisibility(View.GONE);
					else{
						// A blank description hides the section. Otherwise all whitespace is
						// removed rather than collapsed, and then "<br>" and "&nbsp;" are
						// stripped.
						if("".equals(detail.hotel.Description.trim()))
							info_ll.setVisibility(View.GONE);
						else
							info_tv.setText(detail.hotel.Description.trim().replaceAll("\\s{1,}","").replaceAll("<br>","").replace("&nbsp;",""));
					}
					//设置特色服务
					setFeaturedUI();
					//设置点评
					setReviewUI();
					
					setScoreUI();
				}
				
				dialog.dismiss();
			}
		};
		handlers.add(handler);
		client.get(Utils.HOTELDETAIL_URL, params, handler);
	}
	
	/**
	 * 设置点评项目UI
	 */
	@SuppressWarnings("deprecation")
	private void setReviewUI(){
		// Appends one vertical container per review to the review layout, each holding an inflated
		// review_item and a 1 px gray divider. With no reviews, only the all-reviews button is
		// hidden.
		ArrayList<LinearLayout> reviewItem = new ArrayList<LinearLayout>();
		int size = detail.reviews.Result.size();
		if(size==0){
			all_review.setVisibility(View.GONE);
		}
		for(int i=0; i<size; i++){
			final ReviewResultEntity reviewEntity = detail.reviews.Result.get(i);
			LinearLayout itemLayout = new LinearLayout(this);
			LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			itemLayout.setPadding(2, 2, 2, 2);
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			itemLayout.setLayoutParams(itemParam);
			reviewItem.add(itemLayout);
			
			View view = LayoutInflater.from(this).inflate(R.layout.review_item, null);
			//来源
			TextView name = (TextView)view.findViewById(R.id.review_item_from);
			name.setText(reviewEntity.ChannelName+"住店用户");
			//时间
			TextView date = (TextView)view.findViewById(R.id.review_item_date);
			date.setText(reviewEntity.Time);
			//作者
			TextView author = (TextView)view.findViewById(R.id.review_item_author);
			author.setText(reviewEntity.Author);
			//内容
			TextView text = (TextView)view.findViewById(R.id.review_item_content);
			text.setText(reviewEntity.Text);
			
			//携程、驴评显示评分
			TextView score = (TextView)view.findViewById(R.id.review_item_score);
			// Only these two channel names get the score line. ScoreDetail is split on commas, and
			// its first four parts are shown as hygiene, service, facilities and location, e.g.
			// "4,5,3,4". With fewer parts only the total appears; with a null ScoreDetail the line
			// stays visible but keeps its layout text.
			if(reviewEntity.ChannelName.equals("携程")||reviewEntity.ChannelName.equals("驴评")){
				score.setVisibility(View.VISIBLE);
				if(reviewEntity.ScoreDetail!=null){
					String[] s = reviewEntity.ScoreDetail.split(",");
					if(s.length>=4){
						String cc = "  卫生"+s[0]+"  服务"+s[1]+"  设施"+s[2]+"  位置"+s[3];
						score.setText("总分"+reviewEntity.Score+cc);
					}else{
						score.setText("总分"+reviewEntity.Score);
					}
				}
			}else{
				score.setVisibility(View.GONE);
			}
			
			//设置更多
			TextView more = (TextView)view.findViewById(R.id.review_item_more);
			// The "more" link opens the channel's review page in HotelBookActivity; a review
			// without a URL hides it.
			if(reviewEntity.OTAAccessUrl==null){
				more.setVisibility(View.GONE);
			}else{
				more.setText("更多"+reviewEntity.ChannelName+"点评");
				more.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(HotelDetailActivity.this, HotelBookActivity.class);
						intent.putExtra("title", reviewEntity.ChannelName+"点评");
						intent.putExtra("url", reviewEntity.OTAAccessUrl);
						startActivity(intent);
					}
				});
			}
			itemLayout.addView(view);
			
			View line = new View(this);
			LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
			line.setLayoutParams(lineParam);
			line.setBackgroundColor(Color.GRAY);
			itemLayout.addView(line);
			
			
			review.addView(itemLayout);
		}
	}
	
	/**
	 * 设置特色服务项目UI
	 */
	@SuppressWarnings("deprecation")
	private void setFeaturedUI(){
		// Lays the featured services out in rows of setColumn (4). featuredSize/4 full rows come
		// first, then one row for the remainder d; 10 services give two full rows of indices 0 to
		// 7 and a last row holding 8 and 9. Each tap opens the review list filtered by that
		// service's ID.
		int setColumn = 4;
		ArrayList<LinearLayout> featuredItem = new ArrayList<LinearLayout>();
		int featuredSize = detail.hotel.FeaturedList.size();
		if(featuredSize==0){
			featured_ll.setVisibility(View.GONE);
		}else{
			// Despite its name, column counts full rows.
			int column = featuredSize/setColumn;//几行
			for(int i=0; i<column; i++){
				LinearLayout itemLayout = new LinearLayout(this);
				LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				itemLayout.setPadding(4, 2, 4, 2);
				itemLayout.setOrientation(LinearLayout.HORIZONTAL);
				itemLayout.setLayoutParams(itemParam);
				featuredItem.add(itemLayout);
				
				for(int j=0;j<setColumn;j++){
					final FeaturedEntity featured = detail.hotel.FeaturedList.get(i*setColumn+j);
					View view = LayoutInflater.from(this).inflate(R.layout.hotel_detail_featured_item, null);
					TextView tv = (TextView)view.findViewById(R.id.hotel_detail_featured_tv);
					tv.setText(featured.Name);
					view.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							goToReview(0, featured.ID, "0");
							MobclickAgent.onEvent(HotelDetailActivity.this, "HotelFeatured");
						}
					});
					itemLayout.addView(view);
				}
				featured_ll.addView(itemLayout);
			}
			// A remainder of one gets a vertical row, a remainder of 2 or 3 gets a horizontal one,
			// and a remainder of zero adds nothing.
			int d = featuredSize%setColumn;
			if(d==1){
				LinearLayout itemLayout = new LinearLayout(this);
				LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				itemLayout.setPadding(4, 2, 4, 2);
				itemLayout.setOrientation(LinearLayout.VERTICAL);
				itemLayout.setLayoutParams(itemParam);
				featuredItem.add(itemLayout);
				
				final FeaturedEntity featured = detail.hotel.FeaturedList.get(featuredSize-1);
				View view = LayoutInflater.from(this).inflate(R.layout.hotel_detail_featured_item, null);
				TextView tv = (TextView)view.findViewById(R.id.hotel_detail_featured_tv);
				tv.setText(featured.Name);
				view.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						MobclickAgent.onEvent(HotelDetailActivity.this, "HotelFeatured");
						goToReview(0, featured.ID, "0");
					}
				});
				itemLayout.addView(view);
				featured_ll.addView(itemLayout);
				
			}else if(d!=0){
				LinearLayout itemLayout = new LinearLayout(this);
				LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				itemLayout.setPadding(4, 2, 4, 2);
				itemLayout.setOrientation(LinearLayout.HORIZONTAL);
				itemLayout.setLayoutParams(itemParam);
				featuredItem.add(itemLayout);
				for(int i=1; i<=d; i++){
					// featuredSize-d+i-1 runs over the last d indices as i goes from 1 to d.
					final FeaturedEntity featured = detail.hotel.FeaturedList.get(featuredSize-d+i-1);
					View view = LayoutInflater.from(this).inflate(R.layout.hotel_detail_featured_item, null);
					TextView tv = (TextView)view.findViewById(R.id.hotel_detail_featured_tv);
					tv.setText(featured.Name);
					view.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							goToReview(0, featured.ID, "0");
							MobclickAgent.onEvent(HotelDetailActivity.this, "HotelFeatured");
						}
					});
					itemLayout.addView(view);
				}
				featured_ll.addView(itemLayout);
			}
		}
	}
	
	/**
	 * 设置预订UI
	 */
	private void setOTAInfoUI(){
		// Sorts the booking sources into sortList by type and stores the type on each entity for
		// setBookUI. Type 1 means prices sync and Price is a positive number, type 2 means prices
		// sync but none is positive, and type 3 means prices do not sync. Priced entries are
		// inserted at index h, which keeps their input order at the front; types 2 and 3 are
		// appended in input order. E.g. A(3), B(1), C(2), D(1) becomes B, D, A, C.
		int h = 0;//有价格
		int n = 0;//无价格可去官网
		int size = detail.OTAInfos.size();
		ArrayList<OTAInfoEntity> sortList = new ArrayList<OTAInfoEntity>();
		for(int i=0;i<size;i++){
			OTAInfoEntity entity = detail.OTAInfos.get(i);
			if(entity.CanSyncPrice){
				if(!StringUtils.isEmptyString(entity.Price)&&Double.parseDouble(entity.Price)>0){
					entity.type = 1;
					sortList.add(h, entity);
					h++;
				}else{
					entity.type = 2;
					sortList.add(entity);
					n++;
				}
			}else{
				entity.type = 3;
				sortList.add(entity);
			}
		}
		// Collapsed view shows one row when one source is priced and two when two or more are.
		// With no priced source it shows one row if a type 2 exists. If only type 3 sources exist,
		// the rows of an earlier load are removed, none are built and the expander is disabled.
		if(h==1){//只有1条有价格
			setBookUI(sortList, 1);
		}else if(h>=2){//有价格最少两条，显示两条
			setBookUI(sortList, 2);
		}else{
			if(n>0){
				setBookUI(sortList, 1);
			}else{
				bookLayout.removeAllViews();
				bookMore.setVisibility(View.VISIBLE);
				bookMore_tv.setText("该日期暂时无法预订");
				bookMore.setEnabled(false);
			}
		}
	}
	
	/**
	 * 设置预订UI2
	 * @param entity
	 * @param num
	 */
	private void setBookUI(ArrayList<OTAInfoEntity> entity, int num){
		
		// Remembered so that a later fold in onClick hides the same rows.
		showNum = num;
		// Each load starts folded, with the expander shown and enabled again.
		isShow = false;
		bookMore.setVisibility(View.VISIBLE);
		bookMore.setEnabled(true);
		bookMore_tv.setText("查看更多预定");
		bookMore_tv_img.setImageResource(R.drawable.city_select);
		// Old rows are removed and item is rebuilt, so a date refresh leaves no stale rows behind.
		bookLayout.removeAllViews();
		item = new ArrayList<LinearLayout>();
		Boolean bHasMore = false;
		int n = entity.size();
		for(int i=0;i<n;i++){
			final OTAInfoEntity otaInfo = entity.get(i);
			
			LinearLayout itemLayout = new LinearLayout(this);
			LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			itemLayout.setPadding(2, 2, 2, 2);
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			itemLayout.setLayoutParams(itemParam);
			item.add(itemLayout);
			
			View view = LayoutInflater.from(this).inflate(R.layout.hotel_detail_book, null);
			TextView name = (TextView)view.findViewById(R.id.hotel_detail_book_name);
			name.setText(otaInfo.Name);
			
			TextView price = (TextView)view.findViewById(R.id.hotel_detail_book_price);
			double pp = 0;
			if(StringUtils.isEmptyString(otaInfo.Price))
				pp = 0;
			else
				pp = Double.valueOf(otaInfo.Price);
			// The price is truncated, not rounded, so "299.9" shows 299; an empty price counts as
			// 0.
			price.setText(""+(int)pp);
			// Rows of type 2 or 3 hide the price and its suffix label, show the book label, and
			// reuse the currency label for the message. Any such row keeps the expander visible.
			if(otaInfo.type!=1){
				bHasMore = true;
				price.setVisibility(View.GONE);
				TextView currency = (TextView)view.findViewById(R.id.hotel_detail_book_currency);//￥
				TextView start = (TextView)view.findViewById(R.id.hotel_detail_book_start);//起
				start.setVisibility(View.GONE);
				TextView book = (TextView)view.findViewById(R.id.hotel_detail_book_book);
				book.setVisibility(View.VISIBLE);
				if(otaInfo.type==2)
					currency.setText("未读到价格，去预订商看看");
				else
					currency.setText("该日期暂时无法预订");
			}
			
			view.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					// The analytics value joins both ids as id*100+OTAHotelID, so hotel 12 with
					// source 3 gives 1203.
					MobclickAgent.onEvent(HotelDetailActivity.this, "ReserveHotel", Integer.valueOf(id)*100+otaInfo.OTAHotelID);
					
					// Nights between the two days, also across the new year.
					int num = Math.round((end.getDate().getTimeInMillis()-start.getDate().getTimeInMillis())/86400000f);
					// The combined patterns are replaced before the single end tokens, so each
					// combined pattern yields one date. The single tokens then become "year-",
					// "month-" and "day", so "{eYear}{eMonth}{eDay}" also reads year-M-d; an end
					// of month 5 day 3 ends in "-5-3". {day} becomes the night count.
					String url = otaInfo.AccessURL.replace("{bYear}{bMonth}{bDay}", start.year+1900+"-"+start.month+"-"+start.day)
							.replace("{eYear}-{eMonth}-{eDay}", end.year+1900+"-"+end.month+"-"+end.day)
							.replace("{bYear}-{bMonth}-{bDay}", start.year+1900+"-"+start.month+"-"+start.day)
							.replace("{eYear}", end.year+1900+"-")
							.replace("{eMonth}", end.month+"-")
							.replace("{eDay}", end.day+"")
							.replace("{day}", ""+num);
					// With IsInnerOpen the page opens in HotelBookActivity; otherwise the URL goes
					// to whichever app handles ACTION_VIEW for it.
					if(otaInfo.IsInnerOpen){
						Intent intent = new Intent(HotelDetailActivity.this, HotelBookActivity.class);
						intent.putExtra("title", otaInfo.Name+"预订");
						intent.putExtra("url", url);
						startActivity(intent);
					}else{
						Uri uri = Uri.parse(url);  
						Intent it = new Intent(Intent.ACTION_VIEW, uri);  
						startActivity(it);
					}
					
					MyUtils.animEnter(HotelDetailActivity.this);
				}
			});
			
			itemLayout.addView(view);
			if(i>=num)
				itemLayout.setVisibility(View.GONE);
			bookLayout.addView(itemLayout);
		}
		// When every row is priced and none is folded beyond num, the expander is hidden.
		if(!bHasMore && n<=num){
			bookMore.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置评分UI
	 */
	private void setScoreUI(){
		// A score of exactly "0.0" hides the bars and the average, and the count text drops its
		// leading points unit.
		if("0.0".equals(detail.hotel.Score)){
			score_ll.setVisibility(View.GONE);
			avg_score.setVisibility(View.GONE);
			review_total.setText("共"+detail.hotel.ReviewCount+"条点评");
		}else{
			avg_score.setText(detail.hotel.Score);
			review_total.setText("分  共"+detail.hotel.ReviewCount+"条点评");
		}
		//设置评分条形图
		int scores[] = new int[5];
		int total = 0;
		// VoteComponenets lists vote counts from worst to best. More than five entries would
		// overrun scores; with fewer, the rest stay zero.
		String[] ss = detail.hotel.VoteComponenets.split(",");
		int size = ss.length;
		for(int i=0; i<size; i++){
			scores[i] = Integer.parseInt(ss[i]);
			total += scores[i];
		}
		// Bars are scaled so that 100% is 300 px wide. E.g. "0,0,1,1,1" gives a total of 3, so
		// each of the top three bars is 99 px wide and reads "33.3%" with the "#.#" pattern. A
		// total of 0 makes every fraction NaN, which casts to width 0.
		int dp = 300;
		DecimalFormat df = new DecimalFormat("#.#");
		//很好
		float one = (float)scores[4]/total;
		one_tv.setWidth((int)(dp*one));
		one_p.setText(df.format(one*100)+"%");
		//满意
		float two = (float)scores[3]/total;
		two_tv.setWidth((int)(dp*two));
		two_p.setText(df.format(two*100)+"%");
		//一般
		float three = (float)scores[2]/total;
		three_tv.setWidth((int)(dp*three));
		three_p.setText(df.format(three*100)+"%");
		//差
		float four = (float)scores[1]/total;
		four_tv.setWidth((int)(dp*four));
		four_p.setText(df.format(four*100)+"%");
		//很差
		float five = (float)scores[0]/total;
		five_tv.setWidth((int)(dp*five));
		five_p.setText(df.format(five*100)+"%");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Dispatches by view identity. The section taps read detail, so they depend on a finished
	 * load.
	 */
	public void onClick(View v) {
		if(v==address_ll){
			Intent intent = new Intent(this, HotelMapActivity.class);
			intent.putExtra("latitude", detail.hotel.GLat);
			intent.putExtra("longitude", detail.hotel.GLon);
			intent.putExtra("name", detail.hotel.Name);
			startActivity(intent);
			MyUtils.animEnter(this);
		}else if(v==info_ll){
			Intent intent = new Intent(this, HotelInfoActivity.class);
			intent.putExtra("desc", detail.hotel.Description);
			intent.putExtra("star", detail.hotel.Star);
			// Facilities travel through the static Utils.facilities field rather than the intent,
			// so the field is set just before the activity starts.
			Utils.facilities = detail.hotel.Facilities;
			startActivity(intent);
			MyUtils.animEnter(this);
		}else if(v==picture){
			//跳转到图片浏览
			MobclickAgent.onEvent(this, "HotelGallery");
			Intent intent = new Intent(this, HotelPictureActivity.class);
			intent.putExtra("id", detail.hotel.Id);
			startActivity(intent);
			MyUtils.animEnter(this);
		}else if(v==all_review){
			//跳转到点评列表
			MobclickAgent.onEvent(this, "AllReivews");
			goToReview(2, "0", "0");
		}else if(v==bookMore){
			//展开或折叠
			if(isShow){
				int n = item.size();
				for(int i=0;i<n;i++){
					if(i>=showNum){
						item.get(i).setVisibility(View.GONE);
					}
				}
				bookMore_tv.setText("查看更多预定");
				bookMore_tv_img.setImageResource(R.drawable.city_select);
				isShow = false;
			}else{
				for(LinearLayout ll:item){
					ll.setVisibility(View.VISIBLE);
				}
				bookMore_tv.setText("折叠更多");
				bookMore_tv_img.setImageResource(R.drawable.city_select_close);
				isShow = true;
			}
		}else if(v==date_ll){
			showMenu();
		}else if(v==one_ll){
			MobclickAgent.onEvent(this, "HotelRated");
			goToReview(1, "0", "1");
		}else if(v==two_ll){
			MobclickAgent.onEvent(this, "HotelRated");
			goToReview(1, "0", "2");
		}else if(v==three_ll){
			MobclickAgent.onEvent(this, "HotelRated");
			goToReview(1, "0", "3");
		}else if(v==four_ll){
			MobclickAgent.onEvent(this, "HotelRated");
			goToReview(1, "0", "4");
		}else if(v==five_ll){
			MobclickAgent.onEvent(this, "HotelRated");
			goToReview(1, "0", "5");
		}
	}
	
	private Date getCurrentDate(){
		return new Date();
	}
	
	/**
	 * DAY_OF_WEEK runs from Sunday (1) to Saturday (7), so the first branch is never taken and the
	 * date moves 7-week days ahead. That gives this Sunday-based week's Saturday at the current
	 * time of day, which on a Saturday is today.
	 */
	private Date getSaturdayOfWeek() {  
        Calendar cal = Calendar.getInstance();  
        cal.setTime(new Date());  
        int week = cal.get(Calendar.DAY_OF_WEEK);  
        if (week > Calendar.SATURDAY)  
            cal.add(Calendar.DATE, -week - 1 + Calendar.SATURDAY);  
        else  
            cal.add(Calendar.DATE, Calendar.SATURDAY - week);  
        Log.d("test", "saturday:"+cal.getTime());
        return cal.getTime();
    }
	
    /**
     * Mondays to Saturdays move 8-week days, to the Sunday after this week's Saturday; a Sunday
     * moves 7 days, to the next Sunday. A Monday (2), for example, gives +6. The time of day is
     * kept.
     */
    private Date getSundayOfWeek() {  
        Calendar cal = Calendar.getInstance();  
        cal.setTime(new Date());  
        int week = cal.get(Calendar.DAY_OF_WEEK);  
        if (week > Calendar.SUNDAY)  
            cal.add(Calendar.DATE, -(week - 1)+7);  
        else  
            cal.add(Calendar.DATE, Calendar.SUNDAY - week+7);  
        Log.d("test", "sunday:"+cal.getTime());
        
        return cal.getTime();  
    }
	
	/**
	 * 跳转到点评列表
	 * @param type 0：带标签搜索；1：带1-5星标签；2：无任何标签
	 * @param featured
	 * @param ratingtype
	 */
	private void goToReview(int type, String featured, String ratingtype){
		// Each caller passes "0" for whichever filter its type does not use; the hotel Id comes
		// from detail.
		Intent intent = new Intent(this, ReviewListActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("id", detail.hotel.Id);
		intent.putExtra("featured", featured);//关键字
		intent.putExtra("ratingtype", ratingtype);
		startActivity(intent);
		MyUtils.animEnter(this);
	}
	
	/**
	 * 处理返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key plays the exit through back(), and then the default handling still runs.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			back();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void back(){
		this.finish();
		MyUtils.animExit(this);
	}
	
	/**
	 * Pauses and resumes are both reported to the analytics agent, so every session it sees has a
	 * start and an end.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/* 日历 */
	private GridView gv;
	/**
	 * Backing list of the grid adapter. updateCalendar clears and refills this same object, so the
	 * adapter sees the new cells after notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();
	private Calendar calToday = Calendar.getInstance();
	/**
	 * Cursor that updateCalendar copies from calStartDate and then moves forward one day per cell.
	 */
	private Calendar calCalendar = Calendar.getInstance();
	/**
	 * Nothing in this class reassigns it, so it keeps its construction time, and
	 * getCalendarStartDate starts the grid from that month.
	 */
	private Calendar calSelected = Calendar.getInstance();
	Calendar startDate = null;
	Calendar endDate = null;
	/**
	 * Weeks in the grid start on Sunday, like the weekend helpers.
	 */
	private int iFirstDayOfWeek = Calendar.SUNDAY;
	/**
	 * Opens the date picker as a bottom popup. checkDate is seeded from the current stay, parsed
	 * at local midnight like the grid cells so the values compare equal. A one-day stay seeds the
	 * same time twice, which still marks only one cell.
	 */
	private void showMenu(){
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
		View view = inflater.inflate(R.layout.my_calendar, null);
		final PopupWindow menu = new PopupWindow(view,LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		gv = (GridView)view.findViewById(R.id.gridview);
		Button preWeekend = (Button)view.findViewById(R.id.my_calendar_pre_week);
		
		String startstr = start.year+1900+"-"+start.month+"-"+start.day;
		String endstr = end.year+1900+"-"+end.month+"-"+end.day;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			checkDate.clear();
			checkDate.add(format.parse(startstr).getTime());
			checkDate.add(format.parse(endstr).getTime());
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		preWeekend.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				checkDate.clear();
				// Resets the selection to this weekend at midnight and re-anchors the grid on the
				// current month and today's midnight. It also sets count back, so the next press
				// starts again from the following weekend.
				checkDate.add(getSaturdayOfWeekforCalendar());
				checkDate.add(getSundayOfWeekforCalendar());
				getCalendarStartDate();
				calToday = GetTodayDate();
		        updateCalendar();
		        count = 0;
		        adapter.notifyDataSetChanged();
				
			}
		});
		Button nextWeekend = (Button)view.findViewById(R.id.my_calendar_next_week);
		nextWeekend.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Both ends use the same count before it is incremented. On a Wednesday with count
				// 0, Saturday is 10 days away and Sunday 11; each press after that adds 7.
				long sun = getNextSundayOfWeek();
				checkDate.clear();
				checkDate.add(getNextSaturdayOfWeek());
				checkDate.add(sun);
				updateCalendar();
		        adapter.notifyDataSetChanged();
		        count++;
			}
		});
		Button sure = (Button)view.findViewById(R.id.my_calendar_sure);
		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// These local start and end shadow the fields, which are replaced only when one or
				// two days are selected; a single day gives a zero-night stay. An empty selection
				// closes the popup and leaves the stay unchanged.
				DateEntity start = new DateEntity();
				DateEntity end = new DateEntity();
				int size = checkDate.size();
				if(size==2){
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(checkDate.get(0));
					Date d = cal.getTime();
					start.year = d.getYear();start.month = d.getMonth()+1;start.day = d.getDate();
					cal.clear();
					cal.setTimeInMillis(checkDate.get(1));
					d = cal.getTime();
					end.year = d.getYear();end.month = d.getMonth()+1;end.day = d.getDate();
				}else if(size==1){
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(checkDate.get(0));
					Date d = cal.getTime();
					start.year = d.getYear();start.month = d.getMonth()+1;start.day = d.getDate();
					end.year = start.year;end.month = start.month;end.day = start.day;
				}else{
					menu.dismiss();
					return;
				}
				HotelDetailActivity.this.start = start;
				HotelDetailActivity.this.end = end;
				date_start.setText("入住："+HotelDetailActivity.this.start.toString());
				date_end.setText("离店："+HotelDetailActivity.this.end.toString());
				// With isFresh set, only the booking rows are rebuilt for the new dates.
				getData(true);
				menu.dismiss();
			}
		});
		
		// getCalendarStartDate leaves calToday at the current time. It is replaced by today's
		// midnight before updateCalendar, so today's cell is not flagged as past.
		calStartDate = getCalendarStartDate();
		startDate = GetStartDate();
		calToday = GetTodayDate();
        endDate = GetEndDate(startDate);
        updateCalendar();
        // lists is filled before the adapter is built around it.
        adapter = new CalendarAdapter(this, lists);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				selectDate(arg2);
			}
		});
        
        
		menu.setAnimationStyle(R.style.menu_show);
		menu.setFocusable(true);
		menu.setBackgroundDrawable(getResources().getDrawable(R.color.white));
		menu.setOutsideTouchable(true);
		menu.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		menu.update();
		
		UIHelper.SetWindowAlpha(menu, getWindow(), 0.5f);
	}
	
	/**
	 * Turns the tapped cell into its local-midnight time and rejects days before today. Tapping a
	 * stored endpoint deselects it. With one day stored, the new one goes before or after it to
	 * keep the order; with two stored, the tap starts a new single selection. E.g. 10th then 12th
	 * selects the 10th to the 12th, and tapping the 11th then leaves only the 11th.
	 */
	private void selectDate(int i){
		HashMap<String, String> date = lists.get(i);
		String str = date.get("year")+"-"+date.get("month")+"-"+date.get("day");
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(format.parse(str));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long time = cal.getTimeInMillis();
		Log.e("test", "gv = "+cal.getTime());
		Calendar today = Calendar.getInstance();
		today.setTime(new Date());
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		if(time<today.getTimeInMillis()){
			MyUtils.showToast(this, "不可选择过期时间");
		}else{
			if(checkDate.contains(time)){
				// time is a long, which cannot narrow to an int index, so it is boxed and the
				// Object overload removes by value.
				checkDate.remove(time);
			}else{
				if(checkDate.size()<2){
					if(checkDate.size()==1){
						if(checkDate.get(0)>time)
							checkDate.add(0, time);
						else
							checkDate.add(time);
					}else
						checkDate.add(time);
				}else{
					checkDate.clear();
					checkDate.add(time);
				}
			}
			updateCalendar();
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Same Saturday as getSaturdayOfWeek, but at midnight so that it equals a grid cell.
	 */
	private long getSaturdayOfWeekforCalendar() {  
        Calendar cal = Calendar.getInstance();  
        cal.setTime(new Date());  
        cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
        int week = cal.get(Calendar.DAY_OF_WEEK);  
        if (week > Calendar.SATURDAY)  
            cal.add(Calendar.DATE, -week - 1 + Calendar.SATURDAY);  
        else  
            cal.add(Calendar.DATE, Calendar.SATURDAY - week);
        Log.d("test", "saturday:"+cal.getTime());
        return cal.getTimeInMillis();  
    }
    /**
     * Same Sunday as getSundayOfWeek, but at midnight so that it equals a grid cell.
     */
    private long getSundayOfWeekforCalendar() {  
        Calendar cal = Calendar.getInstance();  
        cal.setTime(new Date());
        cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
        int week = cal.get(Calendar.DAY_OF_WEEK);  
        if (week > Calendar.SUNDAY)  
            cal.add(Calendar.DATE, -(week - 1)+7);  
        else  
            cal.add(Calendar.DATE, Calendar.SUNDAY - week+7);  
        return cal.getTimeInMillis();  
    }
    /**
	 * 获得下周六
	 */
	private long getNextSaturdayOfWeek() {  
        // Moves 14-week+7*count days from today at midnight. That is the Saturday one week after
        // this week's Saturday, pushed count more weeks ahead.
        Calendar cal = Calendar.getInstance();  
        cal.setTime(new Date());  
        cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
        int week = cal.get(Calendar.DAY_OF_WEEK);  
        if (week > Calendar.SATURDAY)  
            cal.add(Calendar.DATE, -week - 1 + Calendar.SATURDAY + Calendar.SATURDAY+count*7);  
        else  
            cal.add(Calendar.DATE, Calendar.SATURDAY - week + Calendar.SATURDAY+count*7);  
        return cal.getTimeInMillis();  
    }
	
	/**
	 * 获得下周日
	 */
	private long getNextSundayOfWeek() {  
        // Reads the weekday before clearing the time. The offset is 15-week+7*count days, or
        // 14+7*count on a Sunday, so the result is always the day after the matching
        // getNextSaturdayOfWeek.
        Calendar cal = Calendar.getInstance();  
        cal.setTime(new Date());
        int week = cal.get(Calendar.DAY_OF_WEEK);
        cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
        if (week > Calendar.SUNDAY)  
            cal.add(Calendar.DATE, -(week - 1) + Calendar.SATURDAY + Calendar.SATURDAY+count*7);  
        else  
            cal.add(Calendar.DATE, Calendar.SUNDAY - week + Calendar.SATURDAY + Calendar.SATURDAY+count*7);  
        return cal.getTimeInMillis();   
    }
	
	/**
	 * Formats as year/month/day without padding, with the month shifted to start at 1.
	 */
	protected String GetDateShortString(Calendar date) {
        String returnString = "";
        returnString += date.get(Calendar.YEAR) + "/";
        returnString += (date.get(Calendar.MONTH) + 1) + "/";
        returnString += date.get(Calendar.DAY_OF_MONTH);

        return returnString;
    }
	
	CalendarAdapter adapter;
	/**
	 * Rebuilds 371 cells (53 weeks) starting at calStartDate. Each cell's time is rebuilt at local
	 * midnight from its year, month and day, so leftover milliseconds in the cursor cannot break
	 * equality with checkDate. A cell is selected if it equals the single stored day or lies
	 * inclusively between the two stored days.
	 */
	private void updateCalendar() {
        calCalendar.setTimeInMillis(calStartDate.getTimeInMillis());
        
        lists.clear();
        
        for (int i = 0; i < 371; i++) {
            int iYear = calCalendar.get(Calendar.YEAR);
            int iMonth = calCalendar.get(Calendar.MONTH);
            int iDay = calCalendar.get(Calendar.DAY_OF_MONTH);
            
            boolean isCheck = false;
            Calendar calDate = Calendar.getInstance();
            calDate.clear();
            calDate.set(Calendar.YEAR, iYear);
        	calDate.set(Calendar.MONTH, iMonth);
        	calDate.set(Calendar.DAY_OF_MONTH, iDay);
        	calDate.set(Calendar.HOUR_OF_DAY, 0);
        	calDate.set(Calendar.MINUTE, 0);
        	calDate.set(Calendar.SECOND, 0);
        	calDate.set(Calendar.MILLISECOND, 0);
        	long time = calDate.getTimeInMillis();
            if(checkDate.size()==1){
            	if(checkDate.get(0)==time)
            		isCheck = true;
            }else if(checkDate.size()!=0){
            	if(checkDate.get(0)<=time&&time<=checkDate.get(1))
            		isCheck = true;
            }
            
			boolean bToday = false;
            if (calToday.get(Calendar.YEAR) == iYear
                    && calToday.get(Calendar.MONTH) == iMonth
                    && calToday.get(Calendar.DAY_OF_MONTH) == iDay)
                bToday = true;
            boolean isYestarday = false;
            // Days before calToday are flagged under the "yestarday" key. calToday must be at
            // midnight, otherwise today itself is flagged.
            if(time<calToday.getTimeInMillis()){
            	isYestarday = true;
            }
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("year", ""+iYear);
            map.put("month", ""+(iMonth+1));
            map.put("day", ""+iDay);
            if(isCheck)
            	map.put("select", "1");
            else
            	map.put("select", "0");
            if(bToday)
            	map.put("today", "1");
            else
            	map.put("today", "0");
            if(isYestarday)
            	map.put("yestarday", "1");
            else
            	map.put("yestarday", "0");
            lists.add(map);
            
            calCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        
    }
    
    /**
     * Moves calStartDate, in place, to the first grid cell: the Sunday on or before the first day
     * of calSelected's month. It also resets calToday to the current time.
     */
    private Calendar getCalendarStartDate() {
        calToday.setTimeInMillis(System.currentTimeMillis());
        calToday.setFirstDayOfWeek(iFirstDayOfWeek);
        
        if (calSelected.getTimeInMillis() == 0) {
            calStartDate.setTimeInMillis(System.currentTimeMillis());
            calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
        } else {
            calStartDate.setTimeInMillis(calSelected.getTimeInMillis());
            calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
        }
        
        UpdateStartDateForMonth();
        
        return calStartDate;
    }
    
    /**
     * Clears hours, minutes and seconds, but not milliseconds. iDay counts how many days the first
     * of the month lies after the week start: a Wednesday (4) with Sunday weeks gives 3, so the
     * date moves back three days.
     */
    private void UpdateStartDateForMonth() {
        calStartDate.set(Calendar.DATE, 1);
        calStartDate.set(Calendar.HOUR_OF_DAY, 0);
        calStartDate.set(Calendar.MINUTE, 0);
        calStartDate.set(Calendar.SECOND, 0);
        int iDay = 0;
        int iStartDay = iFirstDayOfWeek;
        if (iStartDay == Calendar.MONDAY) {
            iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
            if (iDay < 0)
                iDay = 6;
        }
        if (iStartDay == Calendar.SUNDAY) {
            iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
            if (iDay < 0)
                iDay = 6;
        }
        calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
    }
	
	/**
	 * Today at midnight. Its Monday week start does not change the millisecond comparisons in
	 * updateCalendar.
	 */
	public Calendar GetTodayDate() {
        Calendar cal_Today = Calendar.getInstance();
        cal_Today.set(Calendar.HOUR_OF_DAY, 0);
        cal_Today.set(Calendar.MINUTE, 0);
        cal_Today.set(Calendar.SECOND, 0);
        cal_Today.set(Calendar.MILLISECOND, 0);
        cal_Today.setFirstDayOfWeek(Calendar.MONDAY);
        return cal_Today;
    }
	
	/**
	 * First of this month at hour zero, moved back to the Monday on or before it; a Sunday first
	 * gives -1, so iDay becomes 6.
	 */
	public Calendar GetStartDate() {
        Calendar cal_Now = Calendar.getInstance();
        cal_Now.set(Calendar.DATE, 1);
        cal_Now.set(Calendar.HOUR_OF_DAY, 0);
        cal_Now.set(Calendar.MINUTE, 0);
        cal_Now.set(Calendar.SECOND, 0);
        cal_Now.setFirstDayOfWeek(Calendar.MONDAY);

        int iDay = 0;
        iDay = cal_Now.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
        if (iDay < 0) {
            iDay = 6;
        }
        cal_Now.add(Calendar.DAY_OF_WEEK, -iDay);
        return cal_Now;
    }
	
	/**
	 * Clones the argument so the given start is not changed; adding 41 days makes a 42-day,
	 * six-week span.
	 */
	public Calendar GetEndDate(Calendar startDate) {
        // 结束时间
        Calendar endDate = (Calendar) startDate.clone();
        endDate.add(Calendar.DATE, 41);
        return endDate;
    }
}
