/*
 * Shows one room's device control pages, the scene menu or the settings menu inside a vertical
 * layout: a title bar at child index 0, the content view at index 2 and a paged bottom bar at
 * index 3. onCreate reads screen sizes, room parameters and per-room device states from the
 * starting intent. It then builds HomeConfig and DeviceCodeTable, the three parts of the screen,
 * and an EhomeConnection. Ids 1–10 are rooms, 11 is the scene menu and 12 is the settings menu.
 * switchRoom swaps the child at index 2, and the room view is inflated once and later refreshed in
 * place with refresh=true. Device buttons send commands through sendDeviceCommand, and
 * updateDeviceView repaints icons from status bytes and records value changes.
 */
package com.zalvitro.ehomecontroller;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class SceneActivity extends Activity
{
	/**
	 * Assigned in onCreate right after setContentView, so no view builder may run before that
	 * point.
	 */
	private LayoutInflater inflater=null;
	/**
	 * 1-based id: 1–10 are rooms, 11 is scenes, 12 is settings; roomId-1 indexes rooms and the
	 * DeviceCodeTable room rows.
	 */
	int roomId; //当前房间ID
	int screenWidth; //当前屏幕宽度
	int screenHeight; //当前屏幕高度
	/**
	 * Screen height minus params[6], the title height and the bottom bar height, as computed in
	 * onCreate; every content builder sizes itself against this.
	 */
	int contentHeight; //内容视窗高度
	public final int sceneKind=1; //场景模式
	/**
	 * The bottom bar page GridView for page i gets this value plus i as its id, and
	 * refreshTailMatrix finds a page with the same formula.
	 */
	private final int baseViewId=2131234816; //动态创建的尾栏GridView的基础ID
	
	/**
	 * Bitmap currently shown behind mainLayout; applyBackground recycles the previous one when it
	 * replaces it, and onDestroy recycles the last one.
	 */
	private Bitmap background; //背景图片
	/**
	 * Set in onCreate to three times the dot bitmap height and subtracted from the usable height
	 * by every page builder.
	 */
	private int dotsHeight=0; //指示点的高度
	private int bottomBarHeight; //底部栏高度
	ScrollLayout tailMatrix; //尾栏滚动视图
	LinearLayout mainLayout; //主布局
	/**
	 * Built once by buildRoomView(…, false); later room switches reuse it and the builders search
	 * it for their children when refresh is true.
	 */
	View sceneView=null; //房间视图
	View settingView=null; //设置主菜单视图
	/**
	 * The scene menu and the settings menu views are cached in these fields, so createSceneView
	 * and createSettingView inflate each one only once.
	 */
	View gridView=null;	//场景主菜单视图	
	private int titleHeight=0; //标题栏高度
	/**
	 * Read from the "server" intent extra; while it is false switchRoom refuses every switch and
	 * shows a toast.
	 */
	boolean serverConnected=false; //服务器连接状态
	/**
	 * Set when updateDeviceView stores a changed value and cleared when switchRoom shows the
	 * settings menu and refreshes its list.
	 */
	boolean needsRefresh=false; //设置主菜单列表是否需要更新
	/**
	 * The four-page scroller inside sceneView; it is replaced only when the room view is inflated
	 * again.
	 */
	private ScrollLayout roomScroll=null; //画面滚动视图
	
	/**
	 * Room parameters from the "allparam" intent extra, indexed by room id minus one.
	 */
	EhomeParams[] rooms=null; //房间参数
	HomeConfig controller=null;
	EhomeConnection connection=null;
	/**
	 * Built in onCreate from the per-room state rows; the lookups in this activity go through
	 * DeviceCodeTable's static findValue and setValue.
	 */
	DeviceCodeTable protocol=null; //当前的网络协议代码表

	//消息句柄
	public ActivityHandler handler=new ActivityHandler(this);
	//对话框事件
	private DialogInterface.OnClickListener statusListener = new SceneDialogClickListener(this);
	/**
	 * Registered with HomeConfig as its confirm listener in onCreate, while statusListener becomes
	 * its item listener.
	 */
	DialogInterface.OnClickListener updateListener=new DeviceNameDialogListener(this); //设备名对话框事件
	private DialogInterface.OnClickListener alertListener = new SceneNameDialogListener(this); //场景模式名称对话框事件
	private DialogInterface.OnClickListener confirmListener=new PasswordDialogListener(this); //密码对话框事件
	//返回按钮处理
	private View.OnClickListener backClickListener = new ResultClickListener(this); 		
	//标题栏图片按钮处理
	private View.OnClickListener pictureClickListener = new ItemToggleClickListener(this);	
	//设备切换按键事件
	private View.OnTouchListener deviceTouchListener=new PressEffectTouchListener(this);
	/**
	 * Attached only to enabled device buttons; the builders clear it from disabled ones so hidden
	 * buttons cannot fire commands.
	 */
	private View.OnClickListener deviceClickListener = new ToggleClickListener(this);	
	/**
	 * Attached to the name labels of enabled devices for long presses, and cleared again when a
	 * device is disabled.
	 */
	private View.OnLongClickListener deviceLongClickListener =new ItemLongClickListener(this);	
	//调光按钮处理
	private SeekBar.OnSeekBarChangeListener seekBarListener = new DimmerSeekBarListener(this);
	View.OnClickListener otherClickListener = new SceneCheckBoxClickListener(this);	
	View.OnTouchListener otherTouchListener=new ListItemTouchListener(this);
	//尾栏按钮处理
	private AdapterView.OnItemClickListener tailItemClickListener=new SceneListItemClickListener(this);	
	//场景模式主菜单列表处理
	private AdapterView.OnItemClickListener gridItemClickListener=new SceneSelectItemClickListener(this);	

	//计算dp的像素值
	private int dp(float dip){
		// Adding 0.5 before the cast rounds to the nearest pixel: with density 2.625, dp(4F) gives
		// 10.5+0.5=11 and dp(2F) gives 5.25+0.5 → 5.
		final float scale =getResources().getDisplayMetrics().density;
		return (int)(dip*scale+0.5f);		
	}
	
	/**
	 * 创建房间控制视图
	 * @param height 窗口高度
	 * @param refresh false--创建，true--重绘
	 * @return 房间视图
	 */			
	private View buildRoomView(int height,boolean refresh){
		EhomeParams room;
		//设置房间背景
		room=controller.getParams(roomId);
		String path=room.getTag();
		if(path!=null){
			File f=new File(path);
			if(!f.exists()){ //图片不存在
				mainLayout.setBackgroundResource(getRoomBgColor(roomId));
				if(controller.getParams(roomId).updateTag(null)) controller.saveSettings(4);
			}
			else loadBackground(path); //加载背景图片
		}
		else mainLayout.setBackgroundResource(getRoomBgColor(roomId));
		//
		View v=sceneView; //重绘视图
		// The first build inflates a fresh scroller at page 0; a refresh reuses sceneView and
		// calls abortScroll on the existing scroller before its pages are rewritten.
		if(!refresh){ 
			v=inflater.inflate(R.layout.scroll_layout_normal, null);
			roomScroll=(ScrollLayout) v.findViewById(R.id.scroll_room_view); //设置视图
			roomScroll.setCurrentPage(0);
		}
		else roomScroll.abortScroll();
		//创建/更新屏内视图
		for(int i=0;i<4;i++){
			View vv=null;
			switch(i){			
				case 1:	//窗帘和空调视图				
					if(!refresh)vv=buildCurtainView(height,false);
					else buildCurtainView(height,true);
					break;
				case 2:	//电视和风扇视图
					if(!refresh)vv=buildTvFanView(height,false);
					else buildTvFanView(height,true);
					break;
				case 3:	//DVD控制视图	
					if(!refresh)vv=buildDvdView(height,false);
					else buildDvdView(height,true);
					break;
				default: //照明视图
					if(!refresh)vv=buildLightView(height,false);
					else buildLightView(height,true);
					break;
			}
			if(vv!=null) roomScroll.addView(vv);
		}		
		//滚动视图
		if(!refresh){
			roomScroll.setPageListener(new SceneCallback(this));	
			LinearLayout.LayoutParams pp=(LinearLayout.LayoutParams) roomScroll.getLayoutParams();
			pp.height=height-dotsHeight;
			roomScroll.setLayoutParams(pp);
		
			//指示点			
			LinearLayout ll=(LinearLayout) v.findViewById(R.id.slide_dot_linearlayout);
			LinearLayout.LayoutParams pl=(LinearLayout.LayoutParams) ll.getLayoutParams();
			pl.bottomMargin=dotsHeight/3;
			ll.setLayoutParams(pl);			
			fillDots(ll,0);		
		}
		else{
			// A refresh always returns to the first page and redraws the dots with dot 0
			// highlighted, so a new room never opens on the page shown for the previous room.
			if(roomScroll.getCurrentPage()!=0){
				roomScroll.setCurrentPage(0);
				roomScroll.snapToPage();
				fillDots((LinearLayout)sceneView.findViewById(R.id.slide_dot_linearlayout), 0);	
			}
		}	
		return v;
	}	
	
	/**
	 * 刷新尾栏中房间所在页的图标
	 * @param room 房间号
	 */
	void refreshTailMatrix(byte room){
		// Each bottom bar page holds four rooms: room 6 gives (6-1)/4=1, so page baseViewId+1 is
		// redrawn; a page that does not exist is ignored.
		int id=(room-1)/4+baseViewId;
		GridView grid=(GridView) tailMatrix.findViewById(id);
		if(grid!=null) ((SceneGridAdapter)grid.getAdapter()).notifyDataSetChanged();
	}
	
	/**
	 * 设置标题栏
	 * @param rr 资源数据库
	 * @param ll 视图
	 * @param height 标题栏高度
	 * @param title 标题
	 * @param leftListener 左边按钮处理
	 * @param rightListener 右边按钮处理
	 */
	public static void setupTitle(Resources rr,View ll,int height,String title,View.OnClickListener leftListener,View.OnClickListener rightListener){
		// Paddings come from the back-arrow bitmap: height 100 with a 30×40 bitmap gives
		// maxw=100+10=110 and target height 80, so dh=(80-40)>>1=20 and dw=(110-30)>>1=40. Without
		// that gap dh stays 1 and dw stays w/3.
		Bitmap bm=MainActivity.decodeResourceScaled(rr,R.drawable.titleback);
		int h=bm.getHeight(), w=bm.getWidth();
		int maxw=height+w/3;
		height=height*80/100;
		int dh=1,dw=w/3;
		if(h<height)dh=(height-h)>>1;
		if(w<maxw)dw=(maxw-w)>>1;
		
		TextView tt=(TextView)ll.findViewById(R.id.title_textview);
		tt.setText(title);
		
		ImageButton imgb=(ImageButton)ll.findViewById(R.id.title_back_imgb);
		imgb.setImageResource(R.drawable.titleback);
		imgb.setPadding(dw,dh,dw,dh);
		imgb.setOnClickListener(leftListener);
		
		// The right picture button is wired only when a listener is given; otherwise it is removed
		// from the sub-title layout. Both buttons share the same padding.
		if(rightListener!=null){
			imgb=(ImageButton)ll.findViewById(R.id.title_picture_button);
			imgb.setPadding(dw,dh,dw,dh);
			imgb.setOnClickListener(rightListener);
		}
		else{
			LinearLayout sub=(LinearLayout)ll.findViewById(R.id.sub_title_linearlayout);
			sub.removeView(ll.findViewById(R.id.title_picture_button));
		}
	}	
	
	/**
	 * 主窗口背景图片显示
	 * @param scr 图片
	 */
	private void applyBackground(Bitmap scr){
		Bitmap dst=null;
		// A null image leaves the background unchanged.
		if(scr==null) return;
		Resources r=getResources();
		int color=r.getColor(getRoomBgColor(roomId));		
		//图片调整
		if(scr.getWidth()>screenWidth||scr.getHeight()>screenHeight)
			dst=MainActivity.scaleBitmap(scr,screenWidth,screenHeight);				
		else dst=MainActivity.centerBitmapOnCanvas(scr,color,screenWidth,screenHeight);				
		// The source is recycled on every path past this point, so callers must not use the bitmap
		// they passed in afterwards.
		scr.recycle();
		if(dst==null) return;		
		//设置壁纸
		if(background!=null){
			background.recycle();				
		}
		// The SDK string is parsed and compared with JELLY_BEAN to choose between setBackground
		// and the deprecated setBackgroundDrawable.
		if(Integer.parseInt(Build.VERSION.SDK)==Build.VERSION_CODES.JELLY_BEAN)
			mainLayout.setBackground(new BitmapDrawable(r,dst));
		else mainLayout.setBackgroundDrawable(new BitmapDrawable(r,dst));
		background=dst;
	}
	
	/**
	 * 填充指示点
	 * @param ll 父容器
	 * @param current 高亮的点
	 */
	void fillDots(LinearLayout ll,int current){
		//每次都重新填充，若需要可以优化
		Bitmap bm=MainActivity.decodeResourceScaled(getResources(),R.drawable.slide_dot_unsel);
		// The unselected dot bitmap is decoded only for its width, which is used as the padding on
		// both sides of each dot.
		int wd=bm.getWidth();
		// A null container means the dot row already attached under mainLayout.
		if(ll==null) ll=(LinearLayout) mainLayout.findViewById(R.id.slide_dot_linearlayout);		
		ll.removeAllViews();			
		// Always four dots, matching the four pages built by buildRoomView, and only the dot at
		// current is highlighted.
		for(int i=0;i<4;i++){
			ImageView iv=new ImageView(this);
			if(i==current) iv.setImageResource(R.drawable.slide_dot_sel);
			else iv.setImageResource(R.drawable.slide_dot_unsel);
			iv.setPadding(wd, 0, wd, 0);									
			ll.addView(iv);
		}		
	}
	
	/**
	 * 发送设备控制命令
	 * @param id 设备的资源ID
	 * @param view 触发的视图
	 * @param code -2--按资源ID查找代码，-3--固定代码，其他--设备代码
	 * @param value 设备值
	 */
	void sendDeviceCommand(int id,View view,byte code,byte value){
		// cmd is a two-byte buffer that is handed to findValue before it is sent; the row used is
		// roomId-1.
		byte[] cmd=new byte[2];
		// With code -2 the device index comes from the view id, and the command goes out only when
		// findValue's stored value differs from value, so repeating the current level sends
		// nothing.
		if(code==-2){ //值有变化时才发送
			byte index=MainActivity.getDeviceIndex(id);
			if(DeviceCodeTable.findValue((byte)(roomId-1),index,cmd)!=value)
				connection.sendCommand(id,null,cmd,value);
		}
		else if(code==-3){
			// With code -3 a fixed first byte of 8 is sent, the second byte stays 0, and the
			// triggering view is passed along.
			cmd[0]=8;
			connection.sendCommand(id,view,cmd,value);
		}
		else{
			// Any other code is used directly as the device index; findValue's return is ignored
			// and the command is always sent.
			DeviceCodeTable.findValue((byte)(roomId-1),code,cmd);
			connection.sendCommand(id,null,cmd,value);
		}
	}
	
	/**
	 * 根据设备状态更新界面
	 * @param id 设备的资源ID
	 * @param status 设备状态
	 */
	void updateDeviceView(int id,byte[] status){
		// status[0] selects the device kind (1 gives light icons, 3 gives socket icons), and
		// status[2]==1 picks the working or "on" icon. status[1] is passed on to setValue.
		ImageView imgv=null;
		int resId=0;
		boolean changed=false;
		View vv=mainLayout.findViewById(id);
		// A view id not found in the current layout leaves changed false, so nothing is stored or
		// redrawn for it.
		if(vv!=null){
			// Light and socket items are LinearLayouts wrapping an image; a status kind other than
			// 1 or 3 changes nothing.
			if(vv instanceof LinearLayout){ //灯光和插座
				View iv=vv.findViewById(R.id.device_imgview);
				if(iv!=null){
					imgv=(ImageView)iv;
					if(status[0]==1){
						resId=status[2]==1?R.drawable.light_on:R.drawable.light_off;
						changed=true;
					}
					else if(status[0]==3){
						resId=status[2]==1?R.drawable.socket_on:R.drawable.socket_off;
						changed=true;
					}
				}
			}
			else{
				// Seek bars are not ImageViews, so imgv stays null for them and only the stored
				// value is updated.
				if(id!=R.id.seekBar1&&id!=R.id.seekBar2) imgv=(ImageView)vv;
				switch(id){
					case R.id.imageButton_ac_power:
						resId=status[2]==1?R.drawable.ac_onoff_on:R.drawable.ac_onoff;
						changed=true;
						break;
					case R.id.imageButton_curtain1_open:
					case R.id.imageButton_curtain1_close:
					case R.id.imageButton_curtain2_open:
					case R.id.imageButton_curtain2_close:
						resId=status[2]==1?R.drawable.curtain_open_work:R.drawable.curtain_open;
						changed=true;
						break;
					case R.id.dvd_onoff_imgv:
						resId=status[2]==1?R.drawable.dvd_onoff_on:R.drawable.dvd_onoff;
						changed=true;
						break;
					case R.id.seekBar1:
					case R.id.seekBar2:
						Log.d("EHOME","seek:"+(int)status[2]);
						changed=true;
						resId=0;
						break;
					case R.id.tv_onoff_imagebutton:
						resId=status[2]==1?R.drawable.tv_onoff_on:R.drawable.tv_onoff;
						changed=true;
						break;
					case R.id.fan_open_imagebutton:
						resId=status[2]==1?R.drawable.fan_open_work:R.drawable.fan_open;
						changed=true;
						break;
					// Any other id returns at once without storing the status.
					default:
						return;
				}
			}
		}
		if(changed){
			// Only when setValue returns true are flags 5 set and the settings list marked stale;
			// onKeyUp returns these flags as the result code.
			if(DeviceCodeTable.setValue(status[0],status[1],status[2])){
				controller.setFlags(5);
				needsRefresh=true;
			}
			if(imgv!=null){
				//窗帘关闭时更新打开按钮的图标
				if(id==R.id.imageButton_curtain1_close||id==R.id.imageButton_curtain2_close){
					int openId=id==R.id.imageButton_curtain1_close?R.id.imageButton_curtain1_open
							:R.id.imageButton_curtain2_open;
					imgv=(ImageView)mainLayout.findViewById(openId);
				}
				imgv.setImageResource(resId);
			}
		}
	}
	
	/**
	 * 加载背景图片
	 * 采用了比较本地图片大小的方式来实现图片的缩放，从而优化内存的使用
	 * @param path 背景图片全路径
	 */
	private void loadBackground(final String path) {
		// A null path does nothing.
		if(path==null) return;
		Bitmap bitmap = null;
		// 先解析图片大小
		BitmapFactory.Options options = new BitmapFactory.Options();
		int degree=0;
		//获取图片旋转角
		String ext=HomeConfig.extractExtension(path);
		// EXIF orientation is read only when the extension ends in JPG in any case; a missing tag
		// defaults to -1 and leaves degree at 0.
		if(ext!=null&&ext.toUpperCase().endsWith("JPG"))
		{
			ExifInterface exifInterface;
			try{
				exifInterface= new ExifInterface(path);
				int orientation=exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,-1);
				if(orientation==ExifInterface.ORIENTATION_ROTATE_90) degree=90;
				else if(orientation==ExifInterface.ORIENTATION_ROTATE_180) degree=180;
				else if(orientation==ExifInterface.ORIENTATION_ROTATE_270) degree=270;
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
		//获取图片尺寸
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Only images with a side over 1280 px are subsampled with computeSampleSize; smaller
		// files are decoded at full size.
		if (options.outWidth > 1280 || options.outHeight > 1280)
		{
			options.inSampleSize = MainActivity.computeSampleSize(options);
			Log.d("EHOME","inSampleSize:"+options.inSampleSize);
			// 载入图片
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, options);
		}
		else{
			bitmap = BitmapFactory.decodeFile(path);
		}
		//旋转图片
		if(degree!=0&&bitmap!=null){
			Matrix m = new Matrix();		
			// Rotating about the image centre and creating a filtered copy; the unrotated bitmap
			// is recycled, and an OutOfMemoryError leaves the current background in place.
			m.setRotate(degree,((float)bitmap.getWidth()/2),((float)bitmap.getHeight()/2));
			try{
				Bitmap bm = Bitmap.createBitmap(bitmap, 0,0,bitmap.getWidth() , bitmap.getHeight(), m, true);
				bitmap.recycle();
				applyBackground(bm);
			}catch (OutOfMemoryError ex){ex.printStackTrace();}
		}
		else applyBackground(bitmap);
	}	
	
	/**
	 * 获取当前房间的设备名
	 */
	final String[] getDeviceNames()
	{
		// Returns null when roomId-1 is past the end of rooms; callers index the result directly.
		return roomId-1<rooms.length?rooms[roomId-1].getValues():null; 
	}
	
	/**
	 * 获取房间背景色
	 * @param room 房间号
	 * @return 颜色资源ID
	 */
	static int getRoomBgColor(int room){
		// Ten colours for rooms 1–10 in order; any room above 10 gets the first colour. Room 0 or
		// less gives a negative index and throws.
		int col[]={
				R.color.color_parlour_bg,R.color.color_bedroom_bg,
				R.color.color_bedroomt_bg,R.color.color_study_bg,
				R.color.color_kitchen_bg,R.color.color_dinner_bg,
				R.color.color_washroom_bg,R.color.color_bath_bg,
				R.color.color_apotheca_bg,R.color.color_other_bg};		
		return room-1<col.length?col[room-1]:col[0];
	}	
	
	/**
	 * 创建窗帘和空调界面
	 * @param height 窗口高度
	 * @param refresh 是否重绘
	 * @return 窗帘和空调界面
	 */
	@SuppressWarnings("deprecation")
	private View buildCurtainView(int height,boolean refresh)
	{
		// A refresh writes into sceneView; a first build inflates a new page and also computes
		// every size below.
		View ll=refresh?sceneView:inflater.inflate(R.layout.ac_curtain_layout,null);		
		int acSize[]={0,0};
		int curtainSize[]={0,0};
		int btnSize[]={0,0};
		int mrgSize[]={0,0,0};
		
		if(!refresh){
			// The air conditioner panel is 85% of screen width minus 8 px and 44% of the page
			// height, and each curtain panel is as wide and 20% high.
			acSize[0]=screenWidth*85/100-8;acSize[1]=height*44/100;
			curtainSize[0]=acSize[0];curtainSize[1]=height*20/100;

			Bitmap bm=MainActivity.decodeResourceScaled(getResources(), R.drawable.ac_18d);
			btnSize[0]=bm.getWidth()+4;btnSize[1]=bm.getHeight()+4;
			// Minimum label height is 20% of the panel plus 2dp. Vertical gap: height 800 and dots
			// 30 give (800-352-320-30)/4=24 px above each panel.
			mrgSize[1]=acSize[1]*20/100+dp(2F);
			mrgSize[0]=(height-acSize[1]-curtainSize[1]*2-dotsHeight)/4;
		}
		//参数值49表示设备已启用
		int[] ids={R.id.ac_bg_relativeLayout, R.id.curtain_1_linearlayout,R.id.curtain_2_linearlayout};
		// Index 0 is the air conditioner RelativeLayout and 1–2 are the curtain LinearLayouts;
		// each gets the enabled or disabled background and is centred with (screenWidth-width)>>1.
		for(int i=0;i<ids.length;i++){
			if(i==0){
				RelativeLayout rl=(RelativeLayout) ll.findViewById(ids[i]);
				if(controller.getParamValue(MainActivity.getDeviceIndex(ids[i]))==49) 
					rl.setBackgroundResource(R.drawable.contener_fill_bg);
				else rl.setBackgroundResource(R.drawable.contener_diable_fill_bg);
				if(!refresh){
					LinearLayout.LayoutParams ls=(LinearLayout.LayoutParams) rl.getLayoutParams();
					ls.height=acSize[1];			
					ls.width=acSize[0];
					ls.topMargin=mrgSize[0];
					ls.leftMargin=(screenWidth-acSize[0])>>1;
					rl.setLayoutParams(ls);					
				}
			}
			else{
				LinearLayout linearLayout=(LinearLayout)ll.findViewById(ids[i]);
				if(controller.getParamValue(MainActivity.getDeviceIndex(ids[i]))==49) 
					linearLayout.setBackgroundResource(R.drawable.contener_fill_bg);
				else linearLayout.setBackgroundResource(R.drawable.contener_diable_fill_bg);
				if(!refresh){
					LinearLayout.LayoutParams pp=(LinearLayout.LayoutParams) linearLayout.getLayoutParams();
					pp.height=curtainSize[1];
					pp.width=curtainSize[0];
					pp.topMargin=mrgSize[0];
					pp.leftMargin=(screenWidth-curtainSize[0])>>1;
					linearLayout.setLayoutParams(pp);					
				}				
			}			
		}
		if(!refresh){
			TextView t=(TextView)ll.findViewById(R.id.label_device_name_txtview);			
			// Measuring with UNSPECIFIED gives the label's natural height; the larger of that and
			// the minimum is used.
			int h1=View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
			int h2=View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
			t.measure(h1,h2);
			int mrg=t.getMeasuredHeight();
			mrg=mrg>mrgSize[1]?mrg:mrgSize[1];
			RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) t.getLayoutParams();
			lp.height=mrg;
			t.setLayoutParams(lp);
			
			int[] imageIds={R.id.imageButton_ac_18,R.id.imageButton_ac_22,R.id.imageButton_ac_25,R.id.imageButton_ac_28,
				R.id.imageButton_ac_power,R.id.label_device_name_txtview};
			// Four temperature buttons across leave five gaps, e.g. (600-4·100)/5=40; two button
			// rows under the label leave three vertical gaps.
			int mrgx=(acSize[0]-btnSize[0]*4)/5;
			int mrgy=(acSize[1]-mrg-btnSize[1]*2)/3;
			for(int i=0;i<imageIds.length;i++){
				View vv=ll.findViewById(imageIds[i]);
				RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) vv.getLayoutParams();
				// The first temperature button takes both side margins and the top margin, the
				// next three only a right margin, and the power button and label only the top
				// margin.
				if(i==0){layoutParams.rightMargin=mrgx;layoutParams.leftMargin=mrgx;layoutParams.topMargin=mrgy;}
				else if(i<=3)layoutParams.rightMargin=mrgx;
				else layoutParams.topMargin=mrgy;				
				vv.setLayoutParams(layoutParams);	
			}
			
			Bitmap bm=MainActivity.decodeResourceScaled(getResources(), R.drawable.curtain_open);
			// Three curtain buttons of bitmap width plus 4 share 76% of the panel width with four
			// gaps; every button gets a left margin and the last of each row a right margin too.
			int cmx=curtainSize[0]*76/100;
			cmx=(cmx-(bm.getWidth()+4)*3)/4;
			int[] imgId={R.id.imageButton_curtain1_open,R.id.imageButton_curtain1_stop,R.id.imageButton_curtain1_close,
					R.id.imageButton_curtain2_open,R.id.imageButton_curtain2_stop,R.id.imageButton_curtain2_close};
			for(int i=0;i<imgId.length;i++){
				View vv=ll.findViewById(imgId[i]);
				LinearLayout.LayoutParams lp1=(LinearLayout.LayoutParams) vv.getLayoutParams();
				lp1.leftMargin=cmx;
				if(i==2||i==5) lp1.rightMargin=cmx;
				vv.setLayoutParams(lp1);				
			}
		}
		
		// The first fourteen ids are buttons and the last two are curtain name labels.
		int[] ids9={R.id.imageButton_ac_18,R.id.imageButton_ac_22,R.id.imageButton_ac_25,R.id.imageButton_ac_28,
		R.id.imageButton_ac_power,R.id.imageButton_ac_amwind,R.id.imageButton_ac_mwind,R.id.imageButton_ac_mode,
		R.id.imageButton_curtain1_open,R.id.imageButton_curtain1_stop,R.id.imageButton_curtain1_close,
		R.id.imageButton_curtain2_open,R.id.imageButton_curtain2_stop,R.id.imageButton_curtain2_close,
		R.id.curtain_1_textview,R.id.curtain_2_textview};
		String[] names=getDeviceNames();
		for(int i=0;i<ids9.length;i++){			
			if(i<ids9.length-2){
				ImageButton iv=(ImageButton) ll.findViewById(ids9[i]);
				// Buttons at positions 8–10 follow curtain 1's enable flag, 11–13 curtain 2's, and
				// the rest the air conditioner panel's flag.
				int id=i>=8&&i<=10?R.id.curtain_1_textview:R.id.ac_bg_relativeLayout;
				if(i>10) id=R.id.curtain_2_textview;				
				if(ids9[i]==R.id.imageButton_ac_power)
				{					
					// Only the power and curtain-open buttons show state, and only a stored value
					// of exactly 1 counts as on.
					if(getDeviceState(R.id.imageButton_ac_power)==1) iv.setImageResource(R.drawable.ac_onoff_on);
					else iv.setImageResource(R.drawable.ac_onoff);
				}				
				else if(ids9[i]==R.id.imageButton_curtain1_open||ids9[i]==R.id.imageButton_curtain2_open){
					if(getDeviceState(ids9[i])==1) iv.setImageResource(R.drawable.curtain_open_work);
					else iv.setImageResource(R.drawable.curtain_open);
				}
				if(controller.getParamValue(MainActivity.getDeviceIndex(id))==49){
					iv.setOnTouchListener(deviceTouchListener);
					iv.setOnClickListener(deviceClickListener);
					iv.setVisibility(View.VISIBLE);
				}
				else{
					iv.setOnTouchListener(null);
					iv.setOnClickListener(null);
					iv.setVisibility(View.INVISIBLE);
				}
			}
			else{
				TextView iv=(TextView) ll.findViewById(ids9[i]);
				// Label text comes from the room's name array at the device index of the label id.
				iv.setText(names[MainActivity.getDeviceIndex(ids9[i])]);
				if(controller.getParamValue(MainActivity.getDeviceIndex(ids9[i]))==49){
					iv.setOnTouchListener(deviceTouchListener);
					iv.setOnLongClickListener(deviceLongClickListener);
				}
				else{
					iv.setOnTouchListener(null);
					iv.setOnLongClickListener(null);
				}				
			}
		}
		// ts and ids are parallel: each panel's title is shown only when the panel at the same
		// position is enabled.
		int[] ts={R.id.label_device_name_txtview,R.id.curtain_1_textview,R.id.curtain_2_textview};
		for(int i=0;i<ts.length;i++){
			TextView tx=(TextView)ll.findViewById(ts[i]);
			if(controller.getParamValue(MainActivity.getDeviceIndex(ids[i]))==49) 
				tx.setVisibility(View.VISIBLE);
			else tx.setVisibility(View.INVISIBLE);
		}	
		return ll;
	}	

	//设置更新
	final void refreshSettingList(){
		// The settings list must be attached under mainLayout; otherwise the lookup finds no view
		// and the call fails.
		ListView listview=(ListView) mainLayout.findViewById(R.id.setting_main_listview);
	    SceneGridAdapter adapter = (SceneGridAdapter)listview.getAdapter();
		adapter.notifyDataSetChanged();				
	}
	
	/**
	 * 打开设置界面
	 * @param room 房间号
	 */
	void startSettingActivity(int room){
		// Request code 1 is handled in onActivityResult. The sub-title height is 0 if the title
		// has not been laid out yet.
		Intent intent=new Intent(this,SettingActivity.class);
		LinearLayout sub=(LinearLayout)mainLayout.findViewById(R.id.sub_title_linearlayout);
		intent.putExtra("param",new int[]{screenWidth,screenHeight,sub.getHeight()});
		intent.putExtra("roomid",room);
		intent.putExtra("allparam",rooms);
		startActivityForResult(intent,1);
	}
	
	/**
	 * 创建DVD界面
	 * @param height 窗口高度
	 * @param refresh 是否重绘
	 * @return DVD界面View
	 */	
	private View buildDvdView(int height,boolean refresh){
		// Pad sizes are computed only on a first build; a refresh only updates visibility,
		// listeners and icons.
		int wh[]={0,0};
		int szs[]={0,0,0,0,0};
		View ll=refresh?sceneView:inflater.inflate(R.layout.dvd_control_pad_layout,null);
		if(!refresh){
			// The pad is 85% of screen width minus 4dp and 84% of the page height, and its label
			// is 14% of the pad height.
			wh[0]=screenWidth*85/100-dp(4F);
			wh[1]=height*84/100;
			szs[4]=wh[1]*14/100;

			Bitmap bm=MainActivity.decodeResourceScaled(getResources(),R.drawable.dvd_onoff);
			int h=bm.getHeight(),w=bm.getWidth();
			bm=MainActivity.decodeResourceScaled(getResources(),R.drawable.dvd_1);
			int h1=bm.getHeight(),w1=bm.getWidth();
			// szs[0] is the gap between three digit columns and the power column (W=600, w1=100,
			// w=120 gives 36); szs[1] splits the height left after the label, four digit rows and
			// the power row into six gaps (H=800 gives (800-112-400-120)/6=28).
			szs[0]=(wh[0]-w1*3-w)/5;
			szs[1]=(wh[1]-szs[4]-h1*4-h)/6;
			// szs[2] and szs[3] are the left and top margins for the rows and columns of
			// power-sized buttons, from the same span and height.
			szs[2]=(w1*3+w+szs[0]*3-w*5)/4;
			szs[3]=(wh[1]-szs[4]-szs[1]*2-h*6)/5;
		}
		TextView t=(TextView)ll.findViewById(R.id.dvd_label_textview);
		RelativeLayout rl=(RelativeLayout)ll.findViewById(R.id.dvd_pad_relativelayout);
		// One flag enables or disables the whole DVD pad, including every button below.
		int state=controller.getParamValue(MainActivity.getDeviceIndex(R.id.dvd_pad_relativelayout));
		if(state==49){
			t.setVisibility(View.VISIBLE);			
			rl.setBackgroundResource(R.drawable.contener_fill_bg);
		}
		else{
			t.setVisibility(View.INVISIBLE);
			rl.setBackgroundResource(R.drawable.contener_diable_fill_bg);
		}

		if(!refresh){
			LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) rl.getLayoutParams();
			lp.height=wh[1];
			lp.width=wh[0];
			lp.leftMargin=szs[0];
			lp.rightMargin=szs[0];
			// The pad is centred vertically in the page height less the dot row.
			lp.topMargin=(height-wh[1]-dotsHeight)/2;
			lp.bottomMargin=lp.topMargin;
			rl.setLayoutParams(lp);

			RelativeLayout.LayoutParams rp=(RelativeLayout.LayoutParams) t.getLayoutParams();
			rp.height=dp(2F)+szs[4];
			rp.topMargin=szs[1];
			t.setLayoutParams(rp);
			//每组以负数标明边距类型，以-2结束
			int ids[]={
					-1,R.id.dvd_1_imgv,R.id.dvd_2_imgv,R.id.dvd_3_imgv,R.id.dvd_onoff_imgv,-2,
					-4,R.id.dvd_next_imgv,R.id.dvd_prev_imgv,R.id.dvd_play_imgv,R.id.dvd_fastnext_imgv,-2,
					-3,R.id.dvd_1_imgv,R.id.dvd_4_imgv,R.id.dvd_7_imgv,R.id.dvd_input_imgv,-2,
					-5,R.id.dvd_fastprev_imgv,R.id.dvd_volumedw_imgv,R.id.dvd_menulist_imgv,R.id.dvd_mute_imgv,R.id.dvd_volumeup_imgv,-2};
			// Each group in ids is a negative tag naming the margin, then view ids, then -2. The
			// for step moves past -2 onto the next tag: -1 sets a left margin of szs[0], -4 a left
			// margin of szs[2], -3 a top margin of szs[1] and -5 a top margin of szs[3]. dvd_1
			// appears in two groups and gets both margins, and every group must end with -2 or the
			// scan runs past the array.
			for(int i=0,it=-1;i<ids.length;i++){
				it=ids[i];i++;
				while(ids[i]!=-2){
					ImageButton btn=(ImageButton)ll.findViewById(ids[i]);
					RelativeLayout.LayoutParams rlp=(RelativeLayout.LayoutParams) btn.getLayoutParams();
					switch(it){
						case -5:rlp.topMargin=szs[3];break;
						case -1:rlp.leftMargin=szs[0];break;
						case -4:rlp.leftMargin=szs[2];break;
						case -3:rlp.topMargin=szs[1];break;
					}
					btn.setLayoutParams(rlp);
					i++;
				}
			}
		}
		int[] imgtIds={R.id.dvd_1_imgv,R.id.dvd_2_imgv,R.id.dvd_3_imgv,R.id.dvd_4_imgv,R.id.dvd_5_imgv,	
				R.id.dvd_6_imgv,R.id.dvd_7_imgv,R.id.dvd_8_imgv,R.id.dvd_9_imgv,R.id.dvd_0_imgv,
				R.id.dvd_cancel_imgv,R.id.dvd_fastnext_imgv,R.id.dvd_fastprev_imgv,R.id.dvd_input_imgv,
				R.id.dvd_menulist_imgv,R.id.dvd_mute_imgv,R.id.dvd_next_imgv,
				R.id.dvd_onoff_imgv,R.id.dvd_play_imgv,R.id.dvd_prev_imgv,R.id.dvd_volumedw_imgv,
				R.id.dvd_volumeup_imgv};
		for(int j=0;j<imgtIds.length;j++){
			ImageButton imgv=(ImageButton)ll.findViewById(imgtIds[j]);			
			// Only the power button shows state; a stored value of 1 shows the "on" image.
			if(imgtIds[j]==R.id.dvd_onoff_imgv){
				if(getDeviceState(R.id.dvd_onoff_imgv)==1) imgv.setImageResource(R.drawable.dvd_onoff_on);
				else imgv.setImageResource(R.drawable.dvd_onoff);
			}
			if(state==49){
				imgv.setOnTouchListener(deviceTouchListener);
				imgv.setOnClickListener(deviceClickListener);
				imgv.setVisibility(View.VISIBLE);
			}
			else{
				imgv.setOnTouchListener(null);
				imgv.setOnClickListener(null);
				imgv.setVisibility(View.INVISIBLE);
			}
		}
		return ll;
	}
	
	final void showToast(int id){
		// A short toast with a string resource, centred on the screen.
		Toast t=Toast.makeText(this,id,Toast.LENGTH_SHORT);
		t.setGravity(Gravity.CENTER,0,0);
		t.show();     		
    }
	
	/**
	 * 切换房间
	 * @param room 目标房间号
	 */
	void switchRoom(int room){
		// Only ids 1–12 other than the current one are accepted. Rooms 1–10 must have status 49,
		// ids 11 and 12 skip that check, and every switch needs a server connection.
		if(roomId!=room&&room<=12&&room>0){
			if(room<11&&controller.getParams(room).getStatus()!=49) showToast(R.string.room_not_allowed);
			else if(!serverConnected) showToast(R.string.server_not_found);
			else{
				//在房间和场景/设置之间切换时重建标题栏
				if(roomId<11&&room>=11||roomId>=11&&room<11){
					mainLayout.removeViewAt(0);
					mainLayout.addView(createTitleView(room),0);
				}
				else if(roomId!=room){
					roomId=room;
					((TextView)mainLayout.findViewById(R.id.title_textview)).setText(getRoomTitle(room));
				}
				// The old content at index 2 is removed and roomId and the controller index are
				// updated before building, since every builder reads roomId for names, states and
				// the background.
				mainLayout.removeViewAt(2);
				roomId=room;
				controller.setIndex((byte)(room-1));
				switch(room){
					case 11: //场景
						gridView=createSceneView(contentHeight);
						mainLayout.addView(gridView,2);
						break;
					case 12: //设置
						settingView=createSettingView(contentHeight);
						mainLayout.addView(settingView,2);
						// The list refresh runs after the settings view is added, because
						// refreshSettingList searches mainLayout.
						if(needsRefresh){
							needsRefresh=false;
							refreshSettingList();
						}
						break;
					default: //房间
						// The room view is inflated once; later switches redraw it in place for
						// the new room.
						if(sceneView==null) sceneView=buildRoomView(contentHeight,false);
						else buildRoomView(contentHeight,true);
						mainLayout.addView(sceneView,2);
						break;
				}
			}
		}
	}
	
	/**
	 * 查找设备状态值
	 * @param id 设备的资源ID
	 * @return 设备的状态值
	 */
	private byte getDeviceState(int id){
		// Scene and settings ids have no devices, so they report 0; rooms use findValue with no
		// command buffer.
		byte val=0;
		if(roomId<11){
			byte d=MainActivity.getDeviceIndex(id);
			val=DeviceCodeTable.findValue((byte)(roomId-1), d, null);		
		}
		return val;
	}

	/**
	 * 创建风扇和电视界面
	 * @param height 窗口高度
	 * @param refresh 是否重绘
	 * @return 风扇和电视界面
	 */	
	private View buildTvFanView(int height,boolean refresh){
		// ll stays null until the first build inflates the layout inside the sizing block; a
		// refresh uses sceneView.
		int wh[]={0,0,0,0};
		int fanMargin=0;
		View ll=refresh?sceneView:null;
		if(!refresh){
			// The TV panel is 72% of the page height and 85% of screen width minus 4dp, its label
			// 8% of the panel, and the fan panel 20% of the page height.
			wh[1]=height*72/100;
			wh[0]=screenWidth*85/100-dp(4F);
			wh[2]=wh[1]*8/100;wh[3]=height*20/100;

			Bitmap bm=MainActivity.decodeResourceScaled(getResources(),R.drawable.dvd_0);
			int h=bm.getHeight(),w=bm.getWidth();
			// Four button columns leave five gaps and the label plus five button rows leave six.
			int mx=(wh[0]-w*4)/5;
			int my=(wh[1]-wh[2]-h*5)/6;
			ll=inflater.inflate(R.layout.tv_fan_control_layout,null);
			TextView timgv=(TextView)ll.findViewById(R.id.tv_label_textview);
			RelativeLayout.LayoutParams relativeLayoutParams=(RelativeLayout.LayoutParams)timgv.getLayoutParams();
			relativeLayoutParams.height=wh[2]+dp(2F);
			relativeLayoutParams.topMargin=my;
			timgv.setLayoutParams(relativeLayoutParams);
			int[] ids = {-1,R.id.tv_1_imagebutton,R.id.tv_3_imagebutton,R.id.tv_2_imagebutton,R.id.tv_onoff_imagebutton,-2,
					-3,R.id.tv_1_imagebutton,R.id.tv_4_imagebutton,R.id.tv_7_imagebutton,R.id.tv_input_imagebutton,R.id.tv_pdw_imagebutton,-2};
			// Same tagged layout as the DVD pad: -1 sets a left margin of mx and -3 a top margin
			// of my, and tv_1 gets both.
			for(int i=0,it=-1;i<ids.length;i++){
				it=ids[i];i++;
				while(ids[i]!=-2){
					ImageButton btn=(ImageButton)ll.findViewById(ids[i]);
					RelativeLayout.LayoutParams rlp=(RelativeLayout.LayoutParams) btn.getLayoutParams();
					switch(it){
						case -1:rlp.leftMargin=mx;break;
						case -3:rlp.topMargin=my;break;
					}
					btn.setLayoutParams(rlp);
					i++;
				}				
			}
			bm=MainActivity.decodeResourceScaled(getResources(),R.drawable.fan_open);		
			// Three fan buttons share 76% of the panel width with four gaps.
			fanMargin=wh[0]*76/100;
			fanMargin=(fanMargin-bm.getWidth()*3)/4;					
		}
		TextView t=(TextView)ll.findViewById(R.id.fan_label_textview);		
		int state=controller.getParamValue(MainActivity.getDeviceIndex(R.id.fan_views_linearlayout));
		if(state==49) t.setVisibility(View.VISIBLE);
		else t.setVisibility(View.INVISIBLE);
		int fanIds[]={R.id.fan_speedup_imagebutton,R.id.fan_speeddw_imagebutton,R.id.fan_open_imagebutton};
		for(int j=0;j<fanIds.length;j++){
			ImageButton btn=(ImageButton)ll.findViewById(fanIds[j]);			
			if(fanIds[j]==R.id.fan_open_imagebutton){
				// Any nonzero fan state shows the working icon, while the TV power icon needs
				// exactly 1.
				if(getDeviceState(R.id.fan_open_imagebutton)!=0) 
						btn.setImageResource(R.drawable.fan_open_work);
				else btn.setImageResource(R.drawable.fan_open);
			}			
			if(state==49){
				btn.setOnTouchListener(deviceTouchListener);
				btn.setOnClickListener(deviceClickListener);
				btn.setVisibility(View.VISIBLE);
			}
			else{
				btn.setOnTouchListener(null);
				btn.setOnClickListener(null);
				btn.setVisibility(View.INVISIBLE);
			}
			if(!refresh){
				LinearLayout.LayoutParams rlp=(LinearLayout.LayoutParams)btn.getLayoutParams();
				rlp.leftMargin=fanMargin;
				// The last fan button also gets a right margin equal to its left margin.
				if(j==fanIds.length-1)rlp.rightMargin=rlp.leftMargin;
				btn.setLayoutParams(rlp);
			}				
		}
		int tvState=controller.getParamValue(MainActivity.getDeviceIndex(R.id.tv_views_relative_layout));
		TextView ts=(TextView)ll.findViewById(R.id.tv_label_textview);
		RelativeLayout rl =(RelativeLayout)ll.findViewById(R.id.tv_views_relative_layout);
		if(tvState==49){
			ts.setVisibility(View.VISIBLE);
			rl.setBackgroundResource(R.drawable.contener_fill_bg);
		}
		else{
			ts.setVisibility(View.INVISIBLE);
			rl.setBackgroundResource(R.drawable.contener_diable_fill_bg);
		}
		if(!refresh){
			// Three equal gaps: above the TV panel, between the panels and below the fan. Height
			// 800, panels 576 and 160, dots 30 give (800-160-576-30)/3=11.
			int mry=(height-wh[3]-wh[1]-dotsHeight)/3;
			LinearLayout.LayoutParams llp=(LinearLayout.LayoutParams) rl.getLayoutParams();
			llp.height=wh[1];
			llp.width=wh[0];
			llp.topMargin=mry;
			rl.setLayoutParams(llp);
			LinearLayout ll1=(LinearLayout) ll.findViewById(R.id.fan_views_linearlayout);
			llp=(LinearLayout.LayoutParams) ll1.getLayoutParams();
			llp.height=wh[3];
			llp.width=wh[0];
			llp.topMargin=mry;
			llp.bottomMargin=mry;
			ll1.setLayoutParams(llp);
		}
		LinearLayout ll2=(LinearLayout) ll.findViewById(R.id.fan_views_linearlayout);
		if(state==49) ll2.setBackgroundResource(R.drawable.contener_fill_bg);
		else ll2.setBackgroundResource(R.drawable.contener_diable_fill_bg);
		int [] ids1={R.id.tv_1_imagebutton,R.id.tv_2_imagebutton,R.id.tv_3_imagebutton,R.id.tv_4_imagebutton,R.id.tv_5_imagebutton,R.id.tv_6_imagebutton,
        R.id.tv_7_imagebutton,R.id.tv_8_imagebutton,R.id.tv_9_imagebutton,R.id.tv_0_imagebutton,R.id.tv_cancel_imagebutton,
        R.id.tv_input_imagebutton,R.id.tv_menulist_imagebutton,R.id.tv_mute_imagebutton,R.id.tv_onoff_imagebutton,R.id.tv_pause_imagebutton,
        R.id.tv_pdw_imagebutton,R.id.tv_pup_imagebutton,R.id.tv_volumedw_imagebutton,R.id.tv_volumeup_imagebutton};
		// Every TV button follows the single TV panel flag.
		for(int j=0;j<ids1.length;j++){
			ImageButton imgv=(ImageButton) ll.findViewById(ids1[j]);			
			if(ids1[j]==R.id.tv_onoff_imagebutton){
				if(getDeviceState(R.id.tv_onoff_imagebutton)==1) imgv.setImageResource(R.drawable.tv_onoff_on);
				else imgv.setImageResource(R.drawable.tv_onoff);
			}
			if(tvState==49){
				imgv.setOnTouchListener(deviceTouchListener);
				imgv.setOnClickListener(deviceClickListener);
				imgv.setVisibility(View.VISIBLE);
			}
			else{
				imgv.setOnTouchListener(null);
				imgv.setOnClickListener(null);
				imgv.setVisibility(View.INVISIBLE);
			}
		}
		return ll;
	}
	
	/**
	 * 创建插座和灯光界面
	 * @param height 窗口高度
	 * @param refresh 是否重绘
	 * @return 插座和灯光界面
	 */	
	private View buildLightView(int height,boolean refresh){
		// Row width is 85% of screen width minus 4dp, widened below when four measured light items
		// plus 6dp do not fit.
		int scr_width=screenWidth*85/100-dp(4F);
		View ll=sceneView; //重绘视图
		if(!refresh) ll=inflater.inflate(R.layout.lighter_socket_layout, null);
		TextView textView=null;
		ImageView imgv=null;
		LinearLayout linearLayout=null;
		int maxw=0,maxw1=0,maxh=0,maxh1=0;
		int mrx=0,mry=0,dimMargin=0,blockWidth=0,seekWidth=0;
		int wh0=View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int wh1=View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		String at[]=getDeviceNames();
		int idts[]={R.id.light_linearlayout1,R.id.light_linearlayout2,R.id.light_linearlayout3,R.id.light_linearlayout4,
				R.id.socket_1_linearlayout,R.id.socket_2_linearlayout,R.id.socket_3_linearlayout,R.id.socket_4_linearlayout};
		// The first four ids are lights and the last four sockets; any nonzero state shows the
		// "on" icon.
		for(int j=0;j<idts.length;j++){
			linearLayout=(LinearLayout) ll.findViewById(idts[j]);
			textView=(TextView) linearLayout.findViewById(R.id.device_textview);
			imgv=(ImageView)linearLayout.findViewById(R.id.device_imgview);
			textView.setText(at[MainActivity.getDeviceIndex(idts[j])]);
			byte state=getDeviceState(idts[j]);
			if(j<=3){
				if(state!=0) imgv.setImageResource(R.drawable.light_on);
				else imgv.setImageResource(R.drawable.light_off);
			}
			else{
				if(state!=0) imgv.setImageResource(R.drawable.socket_on);
				else imgv.setImageResource(R.drawable.socket_off);
			}
			// Enabled lights get a filled item background and sockets stay transparent. Disabled
			// items are hidden and lose all three listeners.
			if(controller.getParamValue(MainActivity.getDeviceIndex(idts[j]))==49){
				if(j<=3){
					linearLayout.setBackgroundResource(R.drawable.light_item_fill_bg);
					imgv.setBackgroundResource(R.drawable.light_item_enable_bg);
				}
				else{
                    imgv.setBackgroundResource(R.color.transparent);
					linearLayout.setBackgroundResource(R.color.transparent);
				}
				imgv.setVisibility(View.VISIBLE);
				textView.setVisibility(View.VISIBLE);
				linearLayout.setOnTouchListener(deviceTouchListener);
				linearLayout.setOnClickListener(deviceClickListener);
				linearLayout.setOnLongClickListener(deviceLongClickListener);
			}
			else{
				linearLayout.setBackgroundResource(R.drawable.light_item_disable_fill);
				if(j<=3) imgv.setBackgroundResource(R.drawable.light_item_enable_bg);
				else imgv.setBackgroundResource(R.color.transparent);
				imgv.setVisibility(View.INVISIBLE);
				textView.setVisibility(View.INVISIBLE);		
				linearLayout.setOnTouchListener(null);
				linearLayout.setOnClickListener(null);
				linearLayout.setOnLongClickListener(null);
			}
		}
		int[] ids={R.id.dimmer_1_label_textview,R.id.dimmer_2_label_textview};
		for(int i=0;i<ids.length;i++){
			textView=(TextView) ll.findViewById(ids[i]);
			textView.setText(at[MainActivity.getDeviceIndex(ids[i])]);
			if(controller.getParamValue(MainActivity.getDeviceIndex(ids[i]))==49){
				textView.setVisibility(View.VISIBLE);
				textView.setOnTouchListener(deviceTouchListener);
				textView.setOnLongClickListener(deviceLongClickListener);
			}
			else{
				textView.setVisibility(View.INVISIBLE);
				textView.setOnTouchListener(null);
				textView.setOnLongClickListener(null);
			}
		}
		if(!refresh){
			linearLayout=(LinearLayout)ll.findViewById(R.id.light_linearlayout1);
			// The first light and first socket item are measured unconstrained, and their sizes
			// stand for every item in the same row.
			linearLayout.measure(wh0, wh1);
			maxh=linearLayout.getMeasuredHeight();
			maxw=linearLayout.getMeasuredWidth();
			if(scr_width<maxw*4+dp(6F)) scr_width=maxw*4+dp(6F);
			linearLayout=(LinearLayout)ll.findViewById(R.id.socket_1_linearlayout);
			linearLayout.measure(wh0, wh1);
			maxh1=linearLayout.getMeasuredHeight();
			maxw1=linearLayout.getMeasuredWidth();
			dimMargin=scr_width*17/100;
			// Each dimmer row has two buttons of bitmap width plus 4dp, and the seek bar gets the
			// rest of 79% of the row width less 2dp.
			Bitmap bm=MainActivity.decodeResourceScaled(getResources(),R.drawable.dimmer_full_on);
			int btnw=bm.getWidth()+dp(4F);
			blockWidth=scr_width*79/100;
			seekWidth=blockWidth-btnw*2-dp(2F);
			// Three rows of light-item height (lights and two dimmers) plus the socket row leave
			// five gaps: height 800, dots 30, items 150 and 120 give (800-30-450-120)/5=40.
			mry=(height-dotsHeight-maxh*3-maxh1)/5;
			mrx=(screenWidth-scr_width)>>1;
			//灯光和插座项的间距
			for(int j=0;j<idts.length;j++){
				linearLayout=(LinearLayout)ll.findViewById(idts[j]);
				LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) linearLayout.getLayoutParams();
				// The first item in each row has no left margin; the others share three gaps, e.g.
				// (600-4·120)/3=40.
				if(j==0||j==4) lp.leftMargin=0;
				else {
					if(j<=3) lp.leftMargin=(scr_width-maxw*4)/3;
					else lp.leftMargin=(scr_width-maxw1*4)/3;
                }
				linearLayout.setLayoutParams(lp);
			}
		}
		int[] layoutIds={R.id.light_linearlayout,R.id.dimmer_1_linearlayout,R.id.dimmer_2_linearlayout,R.id.socket_linearlayout};
		for(int i=0;i<layoutIds.length;i++){
			linearLayout=(LinearLayout)ll.findViewById(layoutIds[i]);
			// The dimmer rows take their enable flag from their label's device index.
			if(i==1||i==2){
				int lid=i==2?R.id.dimmer_2_label_textview:R.id.dimmer_1_label_textview;
				if(controller.getParamValue(MainActivity.getDeviceIndex(lid))==49)
					linearLayout.setBackgroundResource(R.drawable.contener_fill_bg);
				else linearLayout.setBackgroundResource(R.drawable.contener_diable_fill_bg);
			}
			if(!refresh){
				LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) linearLayout.getLayoutParams();
				lp.topMargin=mry;
				lp.leftMargin=mrx;lp.rightMargin=mrx;
				lp.width=scr_width;
				// The light and two dimmer rows use the light item height; the socket row uses the
				// socket item height.
				if(i<3) lp.height=maxh;
				else lp.height=maxh1;
				linearLayout.setLayoutParams(lp);
			}
		}
		int[] dimDevicesIds={R.id.seekBar1,R.id.seekBar2};
		for(int j=0;j<dimDevicesIds.length;j++){
			SeekBar seekBar=(SeekBar) ll.findViewById(dimDevicesIds[j]);
			int sid=j==1?R.id.dimmer_2_label_textview:R.id.dimmer_1_label_textview;
			byte state=getDeviceState(dimDevicesIds[j]);
			// With a maximum of 100 the stored byte is the progress and also the percentage shown,
			// e.g. 40 gives "40%".
			seekBar.setMax(100);
			seekBar.setProgress(state);
			textView=j==0?(TextView)ll.findViewById(R.id.dimmer_1_percent_textview):
				(TextView)ll.findViewById(R.id.dimmer_2_percent_textview);
			textView.setText(String.format("%d%%",state*100/seekBar.getMax()));
			if(controller.getParamValue(MainActivity.getDeviceIndex(sid))==49){
				seekBar.setEnabled(true);
				seekBar.setVisibility(View.VISIBLE);
				seekBar.setOnSeekBarChangeListener(seekBarListener);
			}
			else{				
				seekBar.setEnabled(false);
				seekBar.setVisibility(View.INVISIBLE);
				seekBar.setOnSeekBarChangeListener(null);
			}
			if(!refresh){
				LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) seekBar.getLayoutParams();
				lp.width=seekWidth-dp(4F);
				lp.leftMargin=dp(2F);
				lp.rightMargin=dp(2F);
				seekBar.setLayoutParams(lp);
			}				
		}
		int[] dimLinearIds={R.id.dimmer_seek_block_1_linearlayout,R.id.dimmer_seek_block_2_linearlayout};
		for(int j=0;j<dimLinearIds.length;j++){
			linearLayout=(LinearLayout) ll.findViewById(dimLinearIds[j]);
			int sid=j==1?R.id.dimmer_2_label_textview:R.id.dimmer_1_label_textview;
			if(controller.getParamValue(MainActivity.getDeviceIndex(sid))==49)
				linearLayout.setVisibility(View.VISIBLE);
			else linearLayout.setVisibility(View.INVISIBLE);
			if(!refresh){
				linearLayout.measure(wh0,wh1);		    	
				LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) linearLayout.getLayoutParams();
				int hig=linearLayout.getMeasuredHeight();				
				lp.width=blockWidth;lp.height=hig;
				// Each seek block is centred in the row width minus the dimmer margin.
				lp.leftMargin=(scr_width-blockWidth-dimMargin)/2;
				lp.rightMargin=lp.leftMargin;
				linearLayout.setLayoutParams(lp);
			}
		}
		return ll;
	}
	/**
	 * 获取房间标题
	 */
	final String getRoomTitle(int room){
		// Ids past the rooms array get the scene title for 11 and the settings title for anything
		// else.
		if(room-1<rooms.length) return rooms[room-1].getTitle();		
		return (room==11?getResources().getString(R.string.main_menu_scene):
				getResources().getString(R.string.main_menu_settings));
	}
	
	/**
	 * 创建标题栏
	 * @param room 房间号：11-场景，12-设置
	 * @return 标题栏View
	 */
	final View createTitleView(int room){
		View ll=inflater.inflate(R.layout.title_layout, null);
		setupTitle(getResources(),ll,titleHeight,getRoomTitle(room),backClickListener,pictureClickListener);
		// setupTitle always wires the picture button, so for the scene and settings menus it is
		// removed afterwards.
		if(room>=11){
			LinearLayout sub=(LinearLayout)ll.findViewById(R.id.sub_title_linearlayout);
			sub.removeView(ll.findViewById(R.id.title_picture_button));
		}
		return ll;
	}
	
	/**
	 * 创建场景主菜单
	 * @param height 窗口高度
	 * @return 场景主菜单View
	 */
	final View createSceneView(int height){
		// The scene background colour is set on every call, including when the cached view is
		// returned.
		mainLayout.setBackgroundResource(R.color.color_scenebg);
		View v=null;
		if(gridView==null){
			height=height-dotsHeight/3;
			v=inflater.inflate(R.layout.scene_gridview_layout,null);
			GridView scene=(GridView) v.findViewById(R.id.scene_gridview);
			int imgIds[]={R.drawable.scene_meetting,R.drawable.scene_party,R.drawable.scene_photo,R.drawable.scene_dinner,
					R.drawable.scene_study,R.drawable.scene_sleep,R.drawable.scene_allon,R.drawable.scene_alloff};
			int txtIds[]={R.string.scene_meeting,R.string.scene_party,R.string.scene_photo,R.string.scene_dinner,R.string.scene_study,
					R.string.scene_sleep,R.string.scene_allon,R.string.scene_alloff};
			ArrayList<HashMap<String, Object>> sceneData = new ArrayList<HashMap<String, Object>>();
			Resources r=getResources();
			for(int j=0;j<imgIds.length;j++){
				HashMap<String, Object> item = new HashMap<String, Object>();
	            item.put("image", imgIds[j]);
	            item.put("text", r.getString(txtIds[j]));
	            sceneData.add(item);
			}			
			scene.setNumColumns(2);
			scene.setCacheColorHint(0);
			scene.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			scene.setOnItemClickListener(gridItemClickListener);
			// Each of the four grid rows is height/4 high and any remainder is split as top and
			// bottom padding: 803 gives rows of 200 and (803-800)>>1=1 px each side, since
			// subtraction binds before the shift.
			int []list={height/4,1};
			scene.setAdapter(new SceneGridAdapter(this, inflater, sceneData,list));
			if(list[0]*4<height){
				list[1]=height-list[0]*4>>1;
				scene.setPadding(0, list[1], 0, list[1]);
			}
		}
		else v=gridView;
		return v;
	}
	
	/**
	 * 创建设置的主菜单
	 * @param height 窗口高度
	 * @return 设置的主菜单View
	 */
	final View createSettingView(int height){		
		mainLayout.setBackgroundResource(R.color.color_bg);
		View v=null;
		if(settingView==null){		
			v=inflater.inflate(R.layout.setting_main_layout,null);
			ListView listView=(ListView)v.findViewById(R.id.setting_main_listview);
			int []itemIds={
					R.drawable.list_menu_item_parlour,R.drawable.list_menu_item_bedroom,
					R.drawable.list_menu_item_bedroom1,R.drawable.list_menu_item_study,
				R.drawable.list_menu_item_kitchen,R.drawable.list_menu_item_dinner,
				R.drawable.list_menu_item_washroom,R.drawable.list_menu_item_bathroom,
				R.drawable.list_menu_item_apotheca,R.drawable.list_menu_item_otheroom};
			Bitmap bitmap=MainActivity.decodeResourceScaled(getResources(),R.drawable.list_menu_item_apotheca);
			int itemHeight=bitmap.getHeight();
			int []param={0,2};
			// When all ten rows fit, each row gets vertical padding (height/10 - itemHeight)>>1:
			// 1000 and 80 give (100-80)>>1=10; otherwise the padding stays 0.
			if(height>=itemIds.length*itemHeight){
				param[0]=height/itemIds.length;
				param[0]=param[0]-itemHeight>>1;
			}
			ArrayList<HashMap<String, Object>> setData = new ArrayList<HashMap<String, Object>>();
			// Reads rooms[0] to rooms[9], so ten room entries are required; "check" carries the
			// room's status.
			for(int j=0;j<itemIds.length;j++){
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("image", itemIds[j]);
				item.put("text", rooms[j].getTitle());
				item.put("check", rooms[j].getStatus());
				setData.add(item);
			}
			listView.setAdapter(new SceneGridAdapter(this, inflater, setData, param));
			listView.setCacheColorHint(0);
			listView.setSelector(new ColorDrawable(0));//去掉点击时的背景  
			listView.setAlwaysDrawnWithCacheEnabled(true); //绘制列表项使能  
			listView.setSelection(0);		

			LinearLayout.LayoutParams llp=(LinearLayout.LayoutParams)listView.getLayoutParams();
			llp.height=height-dotsHeight/3;
			listView.setLayoutParams(llp);		
		}
		else v=settingView;
		return v;
	}
	
	/**
	 * 处理子窗口返回的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		if(requestCode==1){
			// Only the low 12 bits of the result code choose the update; request code 1 comes from
			// startSettingActivity.
			switch(resultCode&0xFFF){ //主菜单处的界面更新
				case 2: //调用了设置界面主要是名称更新
					Log.d("EHOME","onActivityResult1");
					controller.loadSettings(true); //更新名称
					break;
				case 3:  //调用了设备更名界面
					Log.d("EHOME","onActivityResult2");
					controller.loadSettings(true); //更新名称
					refreshSettingList(); //更新设置主菜单设备列表					
					// The room whose device was renamed decides which bottom bar page is redrawn.
					byte id=data.getByteExtra("roomid", (byte)0);
					refreshTailMatrix(id);
					break;
			}
		}
		else if(requestCode==8&&resultCode==Activity.RESULT_OK&&data!=null){
			loadBackground(controller.handleImageResult(data,roomId,4));			
		}
		else if(requestCode==9&&resultCode==Activity.RESULT_OK){
			loadBackground(controller.saveMenuBackground(roomId,4));
		}
	}	

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.d("EHOME","konCreate");
		super.onCreate(savedInstanceState);		
		background=null;
		
		Intent intent=getIntent();
		int[] params=intent.getIntArrayExtra("param");
		// params holds: 0 screen width, 1 screen height, 3 room id, 4 bottom item width, 5 bottom
		// bar height, 6 a further height taken from the content area, 7 title height.
		roomId=params[3];
		titleHeight=params[7];
		Parcelable room[]=intent.getParcelableArrayExtra("allparam");
		rooms=new EhomeParams[room.length];
		// The Parcelable array is cast element by element, because the returned array object
		// cannot be cast to EhomeParams[].
		for(int i=0;i<room.length;i++) rooms[i]=(EhomeParams)room[i];
		serverConnected=intent.getBooleanExtra("server",false);
		String ipAddress=intent.getStringExtra("ip");
		
		// The controller starts at room index roomId-1 and loads stored settings before any view
		// reads parameter values.
		controller=new HomeConfig(this,rooms,(byte)(roomId-1));
		controller.loadSettings(false);
		controller.setItemListener(statusListener);
		controller.setConfirmListener(updateListener);
		
		ArrayList<HashMap<String, Object>> menuList=(ArrayList<HashMap<String, Object>>)intent.getSerializableExtra("res");
		// rinfor[0] is the number of state rows, rinfor[1] their length and rinfor[2] is passed to
		// DeviceCodeTable. Each row is replaced by the "rstatus" extra with the row number
		// appended.
		int si[]=new int[2];byte b1[]=intent.getByteArrayExtra("rinfor");si[0]=b1[0];si[1]=b1[1];
		byte[][] allDevicesState=new byte[si[0]][si[1]];
		for(int i=0;i<b1[0];i++){ //取出各房间的设备状态
			allDevicesState[i]=intent.getByteArrayExtra(String.format("%s%d", "rstatus",i));
		}
		
		protocol=new DeviceCodeTable(allDevicesState,b1[2]);
		
		// The content view must be set before mainLayout can be found, and the inflater before any
		// builder runs.
		setContentView(R.layout.scene_control_layout);	
		inflater=LayoutInflater.from(this);
		
		screenWidth=params[0];
		screenHeight=params[1];
		bottomBarHeight=params[5];

		contentHeight=screenHeight-params[6]-titleHeight-bottomBarHeight;
		Bitmap bm=MainActivity.decodeResourceScaled(getResources(),R.drawable.slide_dot_unsel);
		int h=bm.getHeight();
		dotsHeight=h*3;		
				
		mainLayout=(LinearLayout)findViewById(R.id.scene_main_linearlayout);		
		View v=createTitleView(roomId);	//标题		
		mainLayout.addView(v,0);
		LinearLayout.LayoutParams rp=(LinearLayout.LayoutParams) v.getLayoutParams();
		rp.height=titleHeight;
		v.setLayoutParams(rp);				
		//内嵌视图
		int po=roomId>=5&&roomId<=8?1:(roomId>=9&&roomId<=12?2:0);
		// Each content view is stored in its cache field so switchRoom can reuse it.
		switch (roomId) {
			case 11: //场景
				v=createSceneView(contentHeight);
				gridView=v;
				break;
			case 12: //设置
				settingView=v=createSettingView(contentHeight);
				break;
			default:
				sceneView=v=buildRoomView(contentHeight,false); //房间视图			
				break;
		}
		mainLayout.addView(v,2);
		// Four icons of width params[4] leave five gaps: 720 and 150 give (720-600)/5=24, and a
		// negative result becomes 0.
		int mrgx=(screenWidth-params[4]*4)/5,wh=params[4];
		
		int listNum=menuList.size(); //图标数量
		View loutView=LayoutInflater.from(this).inflate(R.layout.pagetail_matrix_layout,null);
		tailMatrix=(ScrollLayout) loutView.findViewById(R.id.scroll_view_tail_matrix);
		tailMatrix.setCurrentPage(po);
		//尾栏矩阵		
		int round = listNum / 4;			
		double remainder = Math.ceil(listNum % 4);
		if (remainder > 0) round++;
		if(mrgx<0) mrgx=0;		
		GridView[] adapterView = new GridView[round];		
		int []list={0,3,wh}; //各页共用同一参数数组
		for(int i=0;i<round;i++){
			adapterView[i]=new GridView(this);    
			adapterView[i].setNumColumns(4);
			// The page id lets refreshTailMatrix find this page later.
			adapterView[i].setId(baseViewId+i);
			adapterView[i].setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			adapterView[i].setHorizontalSpacing(mrgx);
			adapterView[i].setVerticalSpacing(0);
			adapterView[i].setPadding(mrgx, 0, mrgx, 0);		
			adapterView[i].setSelector(R.drawable.tail_matrix_item_selector);			
			ArrayList<HashMap<String, Object>> contentItems=new ArrayList<HashMap<String, Object>>();
			// Each page holds the next four menu items, and the last page may hold fewer.
			for(int j=0;j<4;j++){
				if(i*4+j<listNum)
					contentItems.add(menuList.get(i*4+j));
	        }
			// list[0] is set to the page index just before each page's adapter is constructed.
			list[0]=i;
			SceneGridAdapter mapAdapter=new SceneGridAdapter(this, inflater, contentItems, list);
			adapterView[i].setAdapter(mapAdapter);
			adapterView[i].setOnItemClickListener(tailItemClickListener);
			tailMatrix.addView(adapterView[i]);
		}		
		tailMatrix.setBackgroundResource(R.color.color_titlebg);
		// The bottom bar goes at index 3, after the content view at index 2.
		mainLayout.addView(loutView,3);
		if(connection==null)
		{	//建立网络连接
            // Network replies reach this activity through handler.
            connection = new EhomeConnection(handler, MainActivity.getNetworkType(this),false,ipAddress);
	    }
	}
	
	@Override
	protected void onDestroy(){
		// Releases the background bitmap, stops bottom bar scrolling and disconnects; connection
		// is created in onCreate, so it is expected to be non-null here.
		if(background!=null) background.recycle();
		super.onDestroy();
		if(tailMatrix!=null) tailMatrix.finishScroll();
		connection.disconnect(true);
		needsRefresh=false;
		Log.d("EHOME","konDestroy");
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean val=false;
		// Back returns the controller's flags as the result code, such as the 5 set when a device
		// value changes, and closes the screen; other keys use the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){ //back键
			int ss=controller.getFlags();
			setResult(ss);
			this.finish(); //关闭当前窗口，回到主界面
			val=true;
		}
		else val=super.onKeyUp(keyCode, event);
		return val;
	}

	@Override
	protected void onPause(){
		// The remaining lifecycle callbacks only call through to the superclass and log.
		super.onPause();
		Log.d("EHOME","konPause");
	}

	@Override
	protected void onRestart(){
		Log.d("EHOME","konRestart");
		super.onRestart();
	}

	@Override
	protected void onResume(){
		Log.d("EHOME","konResume");
		super.onResume();
	}
}
